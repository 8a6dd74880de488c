/*
 * Clears the assignment tool's search display when run.
 */
package org.ixtetec.casaa.gui.command;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.Command;
import org.ixtetec.utils.command.CommandException;

public class ClearCommand extends AbstractCommand implements Command {

	private static Log log = LogFactory.getLog(ClearCommand.class);

	private AssignmentTool assignmentTool;


	public ClearCommand(AssignmentTool assignmentTool) {
		this.assignmentTool = assignmentTool;		
	}


	/**
	 * No null check here, unlike CancelRelevanceTableCommand: a null tool gives a
	 * NullPointerException rather than a CommandException.
	 */
	public void execute() throws CommandException {

		assignmentTool.clearSearchDisplay();
		
		
	}

}
