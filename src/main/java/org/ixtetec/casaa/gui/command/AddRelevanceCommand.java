/*
 * Copies the user's currently selected standards into the relevance table of the AssignmentTool,
 * taking them from the browse tree when the results view is not showing and from the results table
 * otherwise. An empty or missing selection only shows a prompt; otherwise addToRelevanceTable does
 * the work and a dialog reports the count.
 */
package org.ixtetec.casaa.gui.command;

import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.Command;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.strings.StringHelper;

/**
 * Adds selected standards from results table or Browse tree to the relevanceTable in AssignmentTool.
 */
public class AddRelevanceCommand extends AbstractCommand implements Command {
    private static Log log = LogFactory.getLog(AddRelevanceCommand.class);

    private AssignmentTool assignmentTool;

    public AddRelevanceCommand(AssignmentTool assignmentTool) {

        this.assignmentTool = assignmentTool;
    }

    public void execute() throws CommandException {
        Set standards;
        if(!assignmentTool.showResults()){
            standards = assignmentTool.getSelectedStandardsFromTree();
        } else{
            standards = assignmentTool.getSelectedStandards();
        }
        if(standards == null || standards.isEmpty()){
            JOptionPane.showMessageDialog(assignmentTool.getMainFrame(),
                "Please select relevant standards from results table or from the browse view to add relevance");
            return;                                    
        }
        // The size is read from the selection before adding, so the dialog reports how many
        // standards were selected, e.g. 3 selected rows give "Added 3 standards".
        int added = standards.size(); 
        assignmentTool.addToRelevanceTable(standards,true);
        JOptionPane.showMessageDialog(assignmentTool.getMainFrame(), "Added " +
                    added + " standards to current lessonplan. " + StringHelper.LINE_SEP  +
                    "Review Selected standards list and click Save.");
    }
}
