/*
 * Runs a relevance evaluation from the GUI. It takes the relevance manager from the singleton or,
 * if that is null, from the assignment tool, then asks through two input dialogs for a source and
 * for how many assignments to use. The list is cut to its first n entries and passed with a run
 * message to an evaluator over the tool's index directory. The cursor is reset and the search
 * display cleared afterwards. Any failure is logged and rethrown as a CommandException.
 */
package org.ixtetec.casaa.gui.command;

import java.awt.Cursor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.casaa.relevance.RelevanceManager;
import org.ixtetec.casaa.search.evaluation.ConfigurableEvaluator;
import org.ixtetec.casaa.search.evaluation.Evaluator;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ApplicationCommand;
import org.ixtetec.utils.strings.StringHelper;

public class EvaluateCommand extends AbstractCommand implements ApplicationCommand {

    private static Log log = LogFactory.getLog(EvaluateCommand.class);

    private AssignmentTool assignmentTool;

    private RelevanceManager rManager;

    public static final String ALL = "All";

    /**
     * Shared by all instances; getRunTimeMessage changes the calendar's time before each format.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

    /**
     * Same pattern as the one given to sdf.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public EvaluateCommand(AssignmentTool assignmentTool) {
        this.assignmentTool = assignmentTool;
    }

    public void execute() throws CommandException {
        // Created outside the try, so an exception here is not logged or wrapped by the handler
        // below.
        Evaluator evaluator = new ConfigurableEvaluator(assignmentTool.getIndexDir());
        try {
            rManager = RelevanceManager.getInstance();
            if (rManager == null) {
                rManager = assignmentTool.getRelevanceManager();
            }
            // Default header is user and timestamp; choosing a single source replaces it entirely
            // with the source name.
            String sourceMessage = getRunTimeMessage() + StringHelper.LINE_SEP;
            if (rManager != null) {
                Collection relAssignments = rManager.getRelevanceAssignments();
                Set sources = rManager.getSources();
                // Without source information no choice can be offered, so evaluation stops with an
                // exception.
                if (sources != null) {
                    String inputMsg = "Please select a source(Hit return to use all): " + StringHelper.LINE_SEP
                            + sources.toString();
                    // Returns null on cancel; ALL is preselected, so pressing return keeps every
                    // assignment.
                    String input = JOptionPane.showInputDialog(inputMsg, ALL);
                    if (input != null) {
                        // Any other text is used as a source name with no check against the listed
                        // sources.
                        if (!input.equals(ALL)) {
                            relAssignments = rManager.getRelevanceAssignments(input);
                            sourceMessage = "Source: " + input;
                        }
                    } else {
                        // Cancel skips the count dialog and evaluation, but still reaches the
                        // error log below.
                        relAssignments = null;
                    }
                } else {
                    log.error("No source information in database for relevance assignments. Cannot evaluate.");
                    throw new CommandException(
                            "No source information in database for relevance assignments. Cannot evaluate.");
                }
                if (relAssignments != null) {
                    int size = relAssignments.size();
                    String inputMsg = "Please enter first 'n' (out of " + size
                            + ") relevant assignments to use for evaluation. To use all hit return.";
                    String input = JOptionPane.showInputDialog(inputMsg, ALL);
                    // Input that is not a number leaves the count at size.
                    int evaluateCount = size;
                    if (input != null) {
                        try {
                            evaluateCount = Integer.parseInt(input);
                        } catch (NumberFormatException nfe) {
                            // if parsing fails we rely on the full list
                        }
                        List useAssignments = new ArrayList(relAssignments);
                        // Removes from the end so earlier indices stay valid; with size 10 and
                        // input 3, indices 9 down to 3 go and 3 remain, while 20 removes nothing
                        // and 0 empties the list.
                        for (int i = size - 1; i >= evaluateCount; i--) {
                            useAssignments.remove(i);
                        }
                        String runMessage = sourceMessage + StringHelper.LINE_SEP + "Evaluating "
                                + useAssignments.size() + " lessonplans." + StringHelper.LINE_SEP;
                        log.debug("Evaluating " + useAssignments.size() + " lessonplans.");
                        // The wait cursor stays on until the reset after evaluation or in the
                        // catch block.
                        assignmentTool.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        evaluator.setRelevanceAssignments(useAssignments);
                        evaluator.evaluate(true, runMessage);
                    }
                } else {
                    log.error("Failed to get relevant assignments from relevance manager.");
                }
            } else {
                log.error("Failed to instantiate relevance manager.");
                throw new CommandException("Failed to instantiate relevance manager. Failed to evaluate.");
            }
            // Also reached when either dialog was cancelled, so the search display is cleared then
            // too.
            assignmentTool.getMainFrame().setCursor(Cursor.getDefaultCursor());
            assignmentTool.clearSearchDisplay();
        } catch (Exception e) {
            assignmentTool.getMainFrame().setCursor(Cursor.getDefaultCursor());
            log.error("Failed to evaluate.", e);
            // Avoids wrapping a CommandException a second time, so the earlier message is kept.
            throw e instanceof CommandException ? (CommandException) e
                    : new CommandException("Failed to evaluate. " + e.getMessage());
        }

    }

    /**
     * Gives "user: yyyy-MM-dd HH:mm:ss" in the default time zone, using the user.name system
     * property.
     */
    private String getRunTimeMessage() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        return System.getProperty("user.name") + ": " + sdf.format(calendar.getTime());
    }

}
