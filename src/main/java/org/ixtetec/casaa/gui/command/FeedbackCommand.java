/*
 * Application command that gets the feedback manager from the assignment tool and has it index
 * feedback while a wait cursor is shown. A missing manager and any failure during indexing are
 * both turned into a CommandException.
 */
package org.ixtetec.casaa.gui.command;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.casaa.index.feedback.FeedbackManager;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ApplicationCommand;

public class FeedbackCommand extends AbstractCommand implements
		ApplicationCommand {

	private AssignmentTool assignmentTool;

	private static Log log = LogFactory.getLog(FeedbackCommand.class);

	public FeedbackCommand(AssignmentTool assignmentTool) {
		this.assignmentTool = assignmentTool;
	}

	public void execute() throws CommandException {
		FeedbackManager fManager = assignmentTool.getFeedbackManager();
		if (fManager != null) {
			try {
				assignmentTool.setWaitCursor();
				fManager.indexFeedback(true);
				assignmentTool.resetCursor();
			}
			catch (Exception e) {
				// The full exception goes only to the log, while the thrown CommandException
				// carries a message without the cause.
				log.error("Failed to index feedback.", e);
				throw new CommandException("Failed to index feedback assignments.");
			}
		}
		else {
			// A null manager is reported as a failure rather than ignored, so callers always see
			// an exception when no indexing ran.
			throw new CommandException("Failed to get Feedback manager. Could not perform feedback.");
		}
	}
}
