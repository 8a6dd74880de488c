package org.ixtetec.casaa.gui.command;

import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.help.HelpCommand;

public class AssignmentToolHelpCommand extends AbstractCommand implements HelpCommand {

	private static Log log = LogFactory.getLog(AssignmentToolHelpCommand.class);

	private static String helpContents;

	private JScrollPane scrollableTextPane;

	private AssignmentTool assignmentTool;

	public AssignmentToolHelpCommand(AssignmentTool assignmentTool) {
		this.assignmentTool = assignmentTool;
		JTextPane textPane = new JTextPane();
		scrollableTextPane = new JScrollPane(textPane);
		scrollableTextPane.setPreferredSize(new Dimension(1000, 500));
		// A load failure is only logged; the command is still built and execute shows whatever the
		// pane holds.
		try {
			String url = "file:///" + assignmentTool.getHelpFile().getAbsolutePath();
			log.debug("Setting help page - " + url);
			textPane.setPage(url);
		} catch (IOException e) {
			log.error("Failed to set url - " + textPane.getPage(), e);
		}
	}

	public void execute() throws CommandException {
		JFrame mainFrame = assignmentTool.getMainFrame();
		JOptionPane.showMessageDialog(mainFrame, scrollableTextPane);
	}

}
