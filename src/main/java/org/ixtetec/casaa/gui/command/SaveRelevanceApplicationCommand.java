package org.ixtetec.casaa.gui.command;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ApplicationCommand;

/**
 * This class represents the command sent when the user wants to save his
 * relevance choices.
 * 
 */
public class SaveRelevanceApplicationCommand implements ApplicationCommand {

	private static Log log = LogFactory
			.getLog(SaveRelevanceApplicationCommand.class);

	/* Displays the results of the query in a table. */
	private JTable resultsTable;

	/**
	 * Constructor. @param resultsTable JTable object containing the standards
	 * returned by the standards search operation.
	 */
	public SaveRelevanceApplicationCommand(JTable resultsTable) {
		this.resultsTable = resultsTable;
	}

	/**
	 * Collects the standards the user marked as relevant in the results table
	 * and prints them to standard error.
	 * 
	 * @throws CommandException
	 *             Any exception that occurs
	 */
	public void execute() throws CommandException {

		List relevantStandards = new ArrayList();
		int rowCount = resultsTable.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			if (((Boolean) resultsTable.getValueAt(i, 3)).booleanValue()) {
				System.err.println("Relevant Standard: "
						+ (String) resultsTable.getValueAt(i, 1));
				relevantStandards.add(((String) resultsTable.getValueAt(i, 1))
						+ ":" + (String) resultsTable.getValueAt(i, 2));
			}
		}

	}

	public void reExecute() throws CommandException {
	}

	public void unExecute() throws CommandException {
	}

	public boolean canExecute() {
		return true;
	}

	public String canExecuteFailedMessage() {
		return "Unexpected error";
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
