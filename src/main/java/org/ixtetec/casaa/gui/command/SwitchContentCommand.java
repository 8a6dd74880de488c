package org.ixtetec.casaa.gui.command;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ApplicationCommand;

/**
 * Switch the right hand panel content between search results and standards tree.
 * 
 */
public class SwitchContentCommand extends AbstractCommand implements
        ApplicationCommand {

    private static Log log = LogFactory.getLog(SwitchContentCommand.class);

    private AssignmentTool assignmentTool;

    public SwitchContentCommand(AssignmentTool assignmentTool) {
        this.assignmentTool = assignmentTool;
    }

    /**
     * Switch the standards tree/search results view on the AssignmentTool
     * 
     * @throws CommandException
     *             Any exception that occurs
     */
    public void execute() throws CommandException {
        if (assignmentTool != null) {
            // show the results table when results are selected, otherwise
            // the standards tree.
            if (assignmentTool.showResults()) {
                assignmentTool.showResultsTable();
            } else {
                assignmentTool.showStandardsTree();
            }
        }
    }
}
