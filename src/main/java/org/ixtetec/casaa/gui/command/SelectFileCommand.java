/*
 * Lets the user pick a lesson plan file or directory in a file chooser and writes its absolute
 * path into a search text field. An instance is built either from a field, start directory and
 * parent frame, or from an AssignmentTool. When the tool is set, its lesson plans directory and
 * search field are used instead of the other fields.
 */
package org.ixtetec.casaa.gui.command;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ApplicationCommand;

/**
 * Open a browser window displaying the file system and allowing the user to
 * select a lesson plan file.
 *
 */
public class SelectFileCommand extends AbstractCommand implements
        ApplicationCommand {

	private static Log log = LogFactory.getLog(SelectFileCommand.class);

	private JTextField searchField;

	private File currentDirectory;

	private JFrame mainFrame;

	private static final String FILE_CHOOSER_DIALOG_TITLE = "Choose Lesson Plan file.";

	private static final char APPROVE_MNEMONIC = 'o';

	private AssignmentTool assignmentTool;

	/**
	 * Leaves assignmentTool null, so execute uses these three values.
	 */
	public SelectFileCommand(JTextField sField, File cDirectory,
                              JFrame frame) {
		searchField = sField;
		currentDirectory = cDirectory;
		mainFrame = frame;
	}

        /**
         * Leaves searchField, currentDirectory and mainFrame null, so the dialog opens with no
         * parent frame.
         */
        public SelectFileCommand(AssignmentTool assignmentTool) {
		this.assignmentTool = assignmentTool;
	}

	/**
	 * Open dialog and put the path of the file the user chose into the
	 * search field.
	 *
	 * @throws CommandException
	 */
	public void execute() throws CommandException {

		// A null result from either source falls back to the working directory "." below.
		String lessonPlansDir = assignmentTool != null ? assignmentTool.getLessonPlansDirectory()
				: currentDirectory != null ? currentDirectory.getPath() : null;
		File file = null;
		if (lessonPlansDir != null) {

			file = new File(lessonPlansDir);

			// A path that does not exist or names a plain file also falls back to the working
			// directory.
			if (!file.isDirectory()) {
                                file = new File(".");
			}
		}
		else {
                        file = new File(".");
		}

		JFileChooser fc = new JFileChooser(file);

		fc.setDialogTitle(FILE_CHOOSER_DIALOG_TITLE);
		fc.setApproveButtonMnemonic(APPROVE_MNEMONIC);

		// Directories can be chosen as well as files, but only one at a time.
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fc.setMultiSelectionEnabled(false);
		fc.setApproveButtonText("ok");

		int returnVal = fc.showOpenDialog(mainFrame);

		// Cancelling or a dialog error leaves the search field unchanged.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			file = fc.getSelectedFile();
                        (assignmentTool != null ? assignmentTool.getSearchField() : searchField).setText(
				file.getAbsolutePath());
		}

	}
}
