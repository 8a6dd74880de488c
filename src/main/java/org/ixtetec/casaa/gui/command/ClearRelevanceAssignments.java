/*
 * Removes stored relevance assignments from the database through the tool's RelevanceManager and
 * reports the count both in a dialog over the main frame and in the debug log.
 */
package org.ixtetec.casaa.gui.command;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.casaa.relevance.RelevanceFileType;
import org.ixtetec.casaa.relevance.RelevanceManager;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ApplicationCommand;

public class ClearRelevanceAssignments extends AbstractCommand implements ApplicationCommand {

    private static Log log = LogFactory.getLog(ClearRelevanceAssignments.class);

    private AssignmentTool assignmentTool;

    public ClearRelevanceAssignments(AssignmentTool assignmentTool) {
        this.assignmentTool = assignmentTool;
    }

    public void execute() throws CommandException {
        // The single type value ALL_TYPES is what gets passed to the manager.
        RelevanceFileType rfType = RelevanceFileType.ALL_TYPES;

        RelevanceManager relManager = assignmentTool.getRelevanceManager();
        // Starts at 0 so that with no manager the dialog still appears and reports "Removed 0
        // relevance assignments from db."; with a manager the count returned by the clear call is
        // shown instead.
        int cleared = 0;
        if (relManager != null) {
            cleared = relManager.clearRelevanceAssignmentsFromDB(rfType);
        }
        JOptionPane.showMessageDialog(assignmentTool.getMainFrame(), "Removed "
                + cleared + " relevance assignments from db.");
        log.debug("Removed " + cleared + " relevance assignments from db.");
    }

}
