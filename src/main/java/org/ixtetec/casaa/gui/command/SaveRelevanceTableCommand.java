package org.ixtetec.casaa.gui.command;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ApplicationCommand;

/**
 * This class represents the command send when the user annotates standards as
 * relevant to the current lesson plan and wants to store his/her choices to be
 * saved later.
 * 
 */
public class SaveRelevanceTableCommand extends AbstractCommand implements
        ApplicationCommand {

    private static Log log = LogFactory.getLog(SaveRelevanceTableCommand.class);

    private AssignmentTool assignmentTool;

    /**
     * Constructor
     */
    public SaveRelevanceTableCommand(AssignmentTool assignmentTool) {
        this.assignmentTool = assignmentTool;
    }

    /**
     * Stores the user's relevance choices to memory, so that they can be saved
     * to a file later.
     * 
     * @throws CommandException
     *             Any exception that occurs
     */
    public void execute() throws CommandException {
        if (assignmentTool != null) {
            assignmentTool.saveSelectedRelevanceAssignments();
        } else {
            log.error("AssignmentTool cannot be null.");
            throw new CommandException("AssignmentTool cannot be null.");
        }
    }

}
