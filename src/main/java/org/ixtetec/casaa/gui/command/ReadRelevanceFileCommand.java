/*
 * Imports relevance assignments from a file the user picks, in three modal steps. An
 * Overwrite/Append/Cancel dialog sets whether the relevance manager erases earlier assignments, a
 * second dialog picks the file format, and a file chooser picks the file. The absolute path, the
 * format and the assignment tool are then handed to the relevance manager, which does the loading.
 */
package org.ixtetec.casaa.gui.command;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.casaa.relevance.RelevanceFileType;
import org.ixtetec.casaa.relevance.RelevanceManager;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ApplicationCommand;
import org.ixtetec.utils.strings.StringHelper;

public class ReadRelevanceFileCommand extends AbstractCommand implements ApplicationCommand
{
	
	private static Log log = LogFactory.getLog(ReadRelevanceFileCommand.class);
	
	private AssignmentTool assignmentTool;
	
	private static final String FILE_CHOOSER_DIALOG_TITLE = "Select relevance file";
        
    private static final char APPROVE_MNEMONIC = 'o';
    
    private static final String OPTION_DIALOG_TITLE = "Overwrite previous relevance assignments imported ?";
	
    /**
     * Message for the first dialog, split over two lines joined with StringHelper.LINE_SEP.
     */
    private String overwriteOptionMessage = new StringBuffer().append("Overwrite previously existing relevance assignments for lessonplans to be found in file( to be imported) ?").append(StringHelper.LINE_SEP)
    							.append(" Append adds any new standards to existing ").toString();
    
    private String fileTypeOptionMessage = "Type of relevance file ?";
    
    private static final String FILE_TYPE_OPTION_DIALOG_TITLE = "Relevance File Type.";
    
	public ReadRelevanceFileCommand(AssignmentTool assignmentTool) {
		this.assignmentTool = assignmentTool;
	}
	
	public void execute() throws CommandException {
		boolean erasePreviousAssignments = true;
		RelevanceManager rManager = this.assignmentTool.getRelevanceManager();
		String[] options = {"Overwrite", "Append", "Cancel"};
		// With custom button labels, showOptionDialog returns the index of the pressed button:
		// Overwrite gives 0 (YES_OPTION), Append gives 1 and Cancel gives 2 (CANCEL_OPTION).
		// Append is the preselected button.
		int option = JOptionPane.showOptionDialog(this.assignmentTool.getMainFrame(), overwriteOptionMessage, OPTION_DIALOG_TITLE,
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,options[1]);
		// The erase flag is set before the cancel check, so only Overwrite sets it true and every
		// other answer sets it false.
		rManager.setErasePreivousRelevantAssignments(option == JOptionPane.YES_OPTION);
		if (option == JOptionPane.YES_OPTION) {
            erasePreviousAssignments = true;
		}
		if (option != JOptionPane.CANCEL_OPTION) { 
			String[] fileTypes = {"DLESE Records", "Teach Engg", "Tool Assignments"};
			// The return is again a button index: DLESE Records is 0, Teach Engg is 1, which
			// equals NO_OPTION, and Tool Assignments is 2, which equals CANCEL_OPTION.
			int fileType = JOptionPane.showOptionDialog(this.assignmentTool.getMainFrame(), fileTypeOptionMessage, FILE_TYPE_OPTION_DIALOG_TITLE,
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, fileTypes,fileTypes[0]);
			// Any other result, such as the -1 returned when the dialog is closed, keeps the DLESE
			// type.
			RelevanceFileType relFileType = RelevanceFileType.DLESE_RELEVANCE_FILE;
			if (fileType == JOptionPane.NO_OPTION) {
				relFileType = RelevanceFileType.TEACH_ENGG_FILE;
			}
			else if (fileType == JOptionPane.CANCEL_OPTION) {
				relFileType = RelevanceFileType.TOOL_ASSIGNMENTS_FILE;
			}
			File file = getRelevanceFile();
			// If no file is approved in the chooser, the command ends without loading, although
			// the erase flag has already been set on the manager.
			if (file == null) {
				return;
			}
			log.info("Loading relevance assignments from file - " + file.getAbsolutePath());
			rManager.loadRelevanceAssignmentsFromFile(file.getAbsolutePath(), relFileType, this.assignmentTool);
		}
	}

	private File getRelevanceFile() {
		// The chooser starts in the lesson plans directory and allows directories as well as
		// files. It returns the selection only when the user approves, and null otherwise.
		JFileChooser fc = new JFileChooser(this.assignmentTool.getLessonPlansDirectory());
		fc.setDialogTitle(FILE_CHOOSER_DIALOG_TITLE);
        fc.setApproveButtonMnemonic(APPROVE_MNEMONIC);
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setMultiSelectionEnabled(false);
        fc.setApproveButtonText("ok");
        int returnVal = fc.showOpenDialog(this.assignmentTool.getMainFrame());
        File file = null;
        if (returnVal == JFileChooser.APPROVE_OPTION) {
        	file = fc.getSelectedFile();
        }
        return file;
	}

}
