/*
 * Clears the relevance table on the assignment tool when run.
 */
package org.ixtetec.casaa.gui.command;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.Command;
import org.ixtetec.utils.command.CommandException;

public class ClearRelevanceTableCommand extends AbstractCommand implements
        Command {

    private static Log log = LogFactory
            .getLog(ClearRelevanceTableCommand.class);

    private AssignmentTool assignmentTool;

    public ClearRelevanceTableCommand(AssignmentTool assignmentTool) {
        this.assignmentTool = assignmentTool;
    }

    /**
     * The tool is used unchecked, so a null tool from the constructor fails here with a
     * NullPointerException.
     */
    public void execute() throws CommandException {
        assignmentTool.clearRelevanceTable();
    }

}
