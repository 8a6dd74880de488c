/*
 * Removes all lesson plans through the tool's LessonPlanManager and then tells the user in a
 * dialog over the main frame.
 */
package org.ixtetec.casaa.gui.command;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.casaa.lessonplans.LessonPlanManager;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ApplicationCommand;

public class ClearLessonPlansCommand extends AbstractCommand implements ApplicationCommand {

    private static Log log = LogFactory.getLog(ClearLessonPlansCommand.class);

    private AssignmentTool assignmentTool;

    public ClearLessonPlansCommand(AssignmentTool assignmentTool) {
        this.assignmentTool = assignmentTool;
    }

    /**
     * Deletion runs at once with no confirmation prompt; the message dialog only appears after
     * deleteLessonPlans returns, so a failure there leaves the user without the dialog.
     */
    public void execute() throws CommandException {
        LessonPlanManager lpManager = assignmentTool.getLessonPlanManager();
        lpManager.deleteLessonPlans();
        JOptionPane.showMessageDialog(assignmentTool.getMainFrame(), "Deleted lessonplans from database.");
    }

}
