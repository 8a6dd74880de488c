/*
 * Lets the user pick a directory and writes the indexed standards files there through the tool's
 * StandardsManager.
 */
package org.ixtetec.casaa.gui.command;

import java.io.File;

import javax.swing.JFileChooser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.casaa.standards.StandardsManager;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ApplicationCommand;

public class ExportIndexedStandardsCommand extends AbstractCommand implements ApplicationCommand {
    private static Log log = LogFactory.getLog(ExportIndexedStandardsCommand.class);

    private AssignmentTool assignmentTool;

    /**
     * Keyboard mnemonic for the chooser's approve button, which is relabelled "ok".
     */
    private static final char APPROVE_MNEMONIC = 'o';

    public ExportIndexedStandardsCommand(AssignmentTool assignmentTool) {
        this.assignmentTool = assignmentTool;
    }

    /**
     * The chooser starts at the manager's standards location and allows directories only.
     * Cancelling writes nothing; a missing manager is only logged and execute returns normally
     * without throwing a CommandException.
     */
    public void execute() throws CommandException {
        StandardsManager sManager = assignmentTool.getManager();
        if (sManager != null) {
            JFileChooser fc = new JFileChooser(sManager.getStandardsLocation());
            fc.setDialogTitle("Export Indexed Standards.");
            fc.setApproveButtonMnemonic(APPROVE_MNEMONIC);
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fc.setApproveButtonText("ok");
            int returnVal = fc.showOpenDialog(assignmentTool.getMainFrame());

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                sManager.writeIndexedStandardsFiles(file.getAbsolutePath());
            }
        } else {
            log.error("No StandardsManager found.");
        }
    }

}
