/*
 * Runs a "more like this" search from the standards the user has marked relevant. The search
 * inputs all come from the AssignmentTool: the searcher, its current query, the grade range, the
 * author and topic filters and the selected standards. They go to the searcher with feedback
 * turned on, and the results are shown in the tool's results table. If the tool returns no
 * searcher, nothing happens. An empty selection, a failed search or an empty result array each end
 * in a CommandException.
 */
package org.ixtetec.casaa.gui.command;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.search.Query;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.casaa.search.FeedbackSearcher;
import org.ixtetec.casaa.search.results.StandardResult;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.Command;
import org.ixtetec.utils.command.CommandException;

public class FeedbackSearchCommand extends AbstractCommand implements Command
{

	private static Log log = LogFactory.getLog(FeedbackSearchCommand.class);

	private AssignmentTool assignmentTool;

	public FeedbackSearchCommand(AssignmentTool assignmentTool) {
		this.assignmentTool = assignmentTool;
	}

	public void execute() throws CommandException {
		// A null searcher makes the whole command a silent no-op, with no exception and no table
		// changes.
		FeedbackSearcher searcher = assignmentTool.getSearcher(false);
		if (searcher != null) {
			StandardResult[] results = null;
			Query originalQuery = searcher.getQuery();
			int startGrade = assignmentTool.getStartGrade();
			int endGrade = assignmentTool.getEndGrade();
			String reqdAuthor = assignmentTool.getAuthor();
			String reqdTopic = assignmentTool.getTopic();
			boolean useFeedback = true; 
			Set standards = assignmentTool.getSelectedStandards();
			// Feedback needs at least one selected standard, and this check comes before the
			// tables are cleared, so an empty selection leaves the current results on screen.
			if (standards == null || standards.isEmpty()) {
				log.error("Select relevant standards from result set to perform \"More like this\" search.");
				throw new CommandException("Select relevant standards from result set to perform \"More like this\" search.");
			}
			// Any exception from the search is logged and swallowed here; results then stays null,
			// and the check below turns that into a CommandException.
			try {
				// Both tables are cleared before searching, so they stay empty if the search fails
				// or finds nothing.
				assignmentTool.clearRelevanceTable();
				assignmentTool.clearResultsTable();
				results = searcher.getStandardResults(standards,
						originalQuery, startGrade, endGrade, reqdAuthor, reqdTopic, useFeedback);
			}
			catch (Exception e) {
				log.error("Failed to get search for standards using feedback relevant standards.", e);
			}
			if (results == null) {
				log.error("Failed to get results for feedback query - " + searcher.getCombinedQuery());
				throw new CommandException("No results obtained for search.");
			}
			updateResultsDisplay(results, assignmentTool.getSearchText());
		}
	}

	/**
	 * Fills and shows the results table, selects row 0 and then calls displayCurrentStandard, so
	 * the first result is the selected row when the current standard is displayed.
	 */
	private void updateResultsDisplay(StandardResult[] results, String searchText)
			throws CommandException {
		// A zero-length array passes the null check in execute, so an empty result becomes an
		// error here instead.
		if (results != null && results.length > 0) {
			log.info("Obtained " + results.length + " results for query. - " + searchText);
			assignmentTool.updateResultsTable(results);
			assignmentTool.showResultsTable();
			assignmentTool.getResultsTable().getSelectionModel().setSelectionInterval(0,0);
			assignmentTool.displayCurrentStandard();
		}
		else {
			log.info("No results obtained for query - " + searchText);
			throw new CommandException("No results obtained for query.");
		} 
	}

}
