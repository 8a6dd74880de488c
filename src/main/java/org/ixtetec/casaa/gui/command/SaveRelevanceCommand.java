/*
 * Saves relevance assignments for the assignment tool's current lesson plan. If a lesson plan is
 * present, it copies the selected standards into the relevance table and calls
 * showRelevancePopup(true). With no lesson plan, it logs an error, calls showRelevancePopup(false)
 * and throws CommandException. Undo and redo are not offered.
 */
package org.ixtetec.casaa.gui.command;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.relevance.RelevanceManager;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.file.SaveCommand;

public class SaveRelevanceCommand implements SaveCommand {

	private static Log log = LogFactory.getLog(SaveRelevanceCommand.class);

	private AssignmentTool assignmentTool;
	private RelevanceManager rManager;

	public SaveRelevanceCommand(AssignmentTool assignmentTool) {
		this.assignmentTool = assignmentTool;
	}

	public void execute() throws CommandException {
		rManager = assignmentTool.getRelevanceManager();
		LessonPlan lp = assignmentTool.getCurrentLessonPlan();

		// A null lesson plan is the only failure case. In that case the popup is shown with false
		// before the exception is thrown, so it appears even though execute fails.
		if (lp != null) {
			assignmentTool.addSelectedStandardsToRelevanceTable();
			assignmentTool.showRelevancePopup(true);
		} else {
			log.error("Cannot store relevance assignments for non-url lessonplans.");
			assignmentTool.showRelevancePopup(false);

			throw new CommandException(
					"Cannot store relevance assignments for non-url lessonplans.");
		}
	}

	/**
	 * Undo and redo do nothing, and the matching can methods report false with a null message.
	 */
	public void reExecute() throws CommandException {
	}

	public void unExecute() throws CommandException {
	}

	public boolean canExecute() {
		return true;
	}

	public String canExecuteFailedMessage() {
		return "Save relevance assignments not implemented.";
	}

	public boolean canUnExecute() {
		return false;
	}

	public String canUnExecuteFailedMessage() {
		return null;
	}

	public boolean canReExecute() {
		return false;
	}

	public String canReExecuteFailedMessage() {
		return null;
	}
}
