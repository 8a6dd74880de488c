/*
 * Prompts the user for a value for each configured property key, stores every answered value in
 * PropertyHolder, and then reloads the tool's components. Keys also present in inputMap get a
 * directory chooser opened at the mapped path; all other keys get a plain text input dialog.
 */
package org.ixtetec.casaa.gui.command;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ApplicationCommand;
import org.ixtetec.utils.properties.PropertyHolder;

public class ConfigureCommand extends AbstractCommand implements
		ApplicationCommand {

	private static Log log = LogFactory.getLog(ConfigureCommand.class);

	private AssignmentTool assignmentTool;

	/**
	 * Maps each property key to the prompt text shown for it.
	 */
	private Map propsMap;

	/**
	 * Maps property keys to a starting directory; stays null with the two-argument constructor, so
	 * every key then gets a text prompt.
	 */
	private Map inputMap;

	private static final char APPROVE_MNEMONIC = 'o';

	public ConfigureCommand(AssignmentTool assignmentTool, Map keys) {
		this.assignmentTool = assignmentTool;
		propsMap = keys;
	}

	public ConfigureCommand(AssignmentTool assignmentTool, Map propsMap, Map inputMap) {
		this.assignmentTool = assignmentTool;
		this.propsMap = propsMap;
		this.inputMap = inputMap;
	}

	/**
	 * Prompts appear in the map's key iteration order. A null answer leaves that property
	 * unchanged, yet reloadTools runs even when every prompt was cancelled.
	 */
	public void execute() throws CommandException {
		Set keySet = propsMap.keySet();
		for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			String inputMsg = (String) propsMap.get(key);
			String input = getInput(key, inputMsg);
			if (input != null) {
				log.debug("Setting property: " + key + " to value: " + input);
				PropertyHolder.setProperty(key, input);
			}
		}
		assignmentTool.reloadTools();
	}

	/**
	 * Returns null on cancel. Example: a key mapped to "/data" opens a directory-only chooser
	 * there and returns the chosen folder's absolute path; an OK on an empty text dialog returns
	 * "" and that empty value is stored.
	 */
	private String getInput(String key, String inputMsg) {
		String input = null;
		if (inputMap != null) {
			if (inputMap.containsKey(key)) {
				JFileChooser fc = new JFileChooser((String) inputMap.get(key));
				fc.setDialogTitle(inputMsg);
				fc.setApproveButtonMnemonic(APPROVE_MNEMONIC);
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fc.setMultiSelectionEnabled(false);
				fc.setApproveButtonText("Ok");
				int returnVal = fc.showOpenDialog(assignmentTool.getMainFrame());
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					input = fc.getSelectedFile().getAbsolutePath();
				}
			} else {
				input = JOptionPane.showInputDialog(inputMsg);
			}
		} else {
			input = JOptionPane.showInputDialog(inputMsg);
		}
		return input;
	}

}
