/*
 * Closes the relevance popup on the assignment tool by asking it to hide the popup, and fails
 * loudly when no tool was supplied.
 */
package org.ixtetec.casaa.gui.command;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.Command;
import org.ixtetec.utils.command.CommandException;

public class CancelRelevanceTableCommand extends AbstractCommand implements
        Command {

    private static Log log = LogFactory
            .getLog(CancelRelevanceTableCommand.class);

    private AssignmentTool assignmentTool;

    public CancelRelevanceTableCommand(AssignmentTool assignmentTool) {
        this.assignmentTool = assignmentTool;

    }

    /**
     * A null tool is both logged and raised as a CommandException, so the caller sees the failure
     * instead of a silent no-op.
     */
    public void execute() throws CommandException {
        if (assignmentTool != null) {
            assignmentTool.showRelevancePopup(false);
        } else {
            log.error("AssignmentTool cannot be null.");
            throw new CommandException("AssignmentTool cannot be null.");
        }
    }

}
