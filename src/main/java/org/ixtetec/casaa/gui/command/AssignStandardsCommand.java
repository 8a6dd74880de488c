/*
 * Runs a standards search for the text, file path or semicolon-separated URL list in the
 * AssignmentTool search field and shows the results. execute validates input, clears the previous
 * results, relevance list and lesson plan, then picks a path by the tool's mode: a file read by
 * the searcher, plain text, or URLs resolved to a stored lesson plan. For lesson plans a stored
 * l2l query is parsed and reused; otherwise the text is searched and its generated query saved
 * back, so later searches on the same URLs skip text analysis. updateResultsDisplay then fills and
 * selects the results table.
 */
package org.ixtetec.casaa.gui.command;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.Constants;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.lessonplans.LessonPlanManager;
import org.ixtetec.casaa.search.StandardsSearcher;
import org.ixtetec.casaa.search.results.StandardResult;
import org.ixtetec.l2l.def.CNLPQuery;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ApplicationCommand;
import org.ixtetec.utils.files.FileHelper;
import org.ixtetec.utils.xml.JAXBHelper;

/**
 * Assign standards for the selected input file, url or text.
 */
public class AssignStandardsCommand extends AbstractCommand implements ApplicationCommand {

    private static Log log = LogFactory.getLog(AssignStandardsCommand.class);

    /**
     * Set at the start of every execute; the helper methods read it, so assignStandardsForFile and
     * the URL helpers need execute to have run first or the field is still null.
     */
    private StandardsSearcher searcher;
    private AssignmentTool assignmentTool;
    private static final String NO_SEARCH_TEXT_ERR_MSG = "Please enter text to search.";
    public static final int BUFFER_SIZE = 4096;
    /**
     * Assigned only in getURLContent; the URL path in assignStandardsForUrl uses a local variable
     * of the same name instead.
     */
    private LessonPlanManager lpManager;

    public AssignStandardsCommand(AssignmentTool assignmentTool) {
        this.assignmentTool = assignmentTool;
    }

    public void execute() throws CommandException {
        // Checked before anything is cleared, so a premature click leaves the current display
        // intact.
        if(assignmentTool.isWaitingOnStandards()){
            throw new CommandException("Standards Loading is not complete. Please wait.");
        }
        searcher = assignmentTool.getSearcher(true);
        StandardResult[] results = null;
        String searchText = assignmentTool.getSearchField().getText();
        int startGrade = assignmentTool.getStartGrade();
        int endGrade = assignmentTool.getEndGrade();
        String reqdAuthor = assignmentTool.getAuthor();
        String reqdTopic = assignmentTool.getTopic();
        // Every search path below receives this same true value.
        boolean useFeedback = true;
        // Blank or whitespace-only input fails here, before the tables are cleared, so the
        // previous results stay visible.
        if (searchText == null || "".equalsIgnoreCase(searchText.trim())) {
                throw new CommandException(NO_SEARCH_TEXT_ERR_MSG);
        } else {
            searchText = searchText.trim();
            // Pane, both tables and the current lesson plan are reset before searching, so no
            // earlier plan stays attached if this search fails; only the URL path sets a new plan.
            assignmentTool.setStandardPaneText("");
            try {
                assignmentTool.clearResultsTable();
                assignmentTool.clearRelevanceTable();
                assignmentTool.setCurrentLessonPlan(null);
                // In file mode the field text is treated as a path; the connection check guards
                // the file and text paths, while the URL path goes straight to the lesson-plan
                // lookup.
                if (assignmentTool.useFile()) {  //file
                    if (!searcher.isConnected()) {
                        throw new CommandException("Searcher is waiting on TextTagger server. Please wait.");
                    }
                    File queryFile = new File(searchText);
                    results = assignStandardsForFile(queryFile, startGrade, endGrade,
                            reqdAuthor, reqdTopic, useFeedback);
                } else if (assignmentTool.useURL()) {
                    results = assignStandardsForUrl(searchText, startGrade, endGrade,
                            reqdAuthor, reqdTopic, useFeedback);
                } else {
                    if (!searcher.isConnected()) {
                        throw new CommandException("Searcher is waiting on TextTagger server. Please wait.");
                    }
                    results = searcher.getStandardResults(searchText, startGrade, endGrade,
                            reqdAuthor, reqdTopic, useFeedback);
                    // For plain text the shown text is the query itself; the file and URL paths
                    // set their own display text inside their helpers.
                    assignmentTool.setSearchText(searchText);
                }

            } catch (Exception e) {
                log.error("Failed to get search results.", e);
                throw new CommandException("Failed to search for relevant standards. " + e.getMessage());
            }
            // Called outside the try block, so its "No results" CommandException reaches the
            // caller unwrapped rather than with the "Failed to search" prefix.
            updateResultsDisplay(results, searchText);
        }
    }

    /**
     * Splits the input on URL_DELIM and asks the LessonPlanManager for the plan covering those
     * URLs. When the list is empty or no plan is found the problem is only logged and null is
     * returned, which updateResultsDisplay then reports as no results.
     */
    private StandardResult[] assignStandardsForUrl(String searchText,
                                                   int startGrade,
                                                   int endGrade,
                                                   String reqdAuthor,
                                                   String reqdTopic,
                                                   boolean useFeedback) throws Exception {
        StandardResult[] results = null;

        String url = searchText;
        // Starts as the raw URL string and is replaced by the lesson plan text once a plan is
        // found, so the search field ends up showing the plan content.
        String displaySearchText = url;

        LessonPlanManager lpManager = assignmentTool.getLessonPlanManager();
        try {
            List urlList = getURLList(searchText);
            if(urlList != null && !urlList.isEmpty()){
                LessonPlan lessonPlan = lpManager.getLessonPlan(urlList);
                if(lessonPlan != null){
                    // Set before querying, so the plan stays the tool's current plan even if the
                    // search below throws.
                    assignmentTool.setCurrentLessonPlan(lessonPlan);
                    displaySearchText = lessonPlan.getText();
                    if (lessonPlan != null) {
                        String l2l = lessonPlan.getL2l();
                        // A non-blank stored l2l is parsed with the JAXB context package
                        // org.ixtetec.l2l.def into a CNLPQuery and searched directly; a blank or
                        // missing one falls back to a text search that generates and stores a new
                        // l2l.
                        if (l2l != null && !l2l.trim().equalsIgnoreCase("")) { //if l2l is available, query casaa with l2l
                            CNLPQuery cnlpQuery = (CNLPQuery) JAXBHelper.getInstanceFromContent("org.ixtetec.l2l.def", l2l);
                            if (cnlpQuery != null) {
                                // This overload takes useFeedback second, unlike the text overload
                                // where it comes last.
                                results = searcher.getStandardResults(cnlpQuery, useFeedback, startGrade, endGrade, reqdAuthor, reqdTopic);
                            } else {
                                // Falls back to searching the plan text, which also overwrites the
                                // stored l2l that failed to parse.
                                log.debug("Failed to instantiate CNLPQuery from stored lessonplan l2l - " + l2l);
                                results = getResultsFromSearchText(displaySearchText, startGrade, endGrade, reqdAuthor, reqdTopic, useFeedback, lessonPlan, lpManager);
                            }
                        } else {  // gen l2l string and store.
                            results = getResultsFromSearchText(displaySearchText, startGrade, endGrade, reqdAuthor, reqdTopic, useFeedback, lessonPlan, lpManager);
                        }

                    } else {
                        log.error("Failed to create lessonplan from urls list - "+urlList);
                    }
                    assignmentTool.setSearchText(displaySearchText);
                }
                 else {
                    log.error("Failed to get lessonplan from LessonPlanManager for urls - "+urlList);
                 }
            } else {
                log.error("Failed to get Url list for search string - "+searchText);
            }
        } catch (IOException ioe) {
            log.error("Failed to get URL content - " + searchText + ". Caught exception - ", ioe);
            throw new CommandException("Failed to get content from URL - " + url);
        }
        return results;
    }

    /**
     * Runs a text search, then asks the searcher for the CNLPQuery it built for that search; the
     * call order matters, since getCNLPQuery is read right after getStandardResults. The query is
     * marshalled to an XML string, stored on the plan and saved through updateLessonPlan; failures
     * there are only logged and the results are still returned.
     */
    private StandardResult[] getResultsFromSearchText(final String displaySearchText,
                                                      final int startGrade,
                                                      final int endGrade,
                                                      final String reqdAuthor,
                                                      final String reqdTopic,
                                                      final boolean useFeedback,
                                                      final LessonPlan lessonPlan,
                                                      final LessonPlanManager lpManager) throws Exception {                                                         
        StandardResult[] results = searcher.getStandardResults(displaySearchText, startGrade, endGrade, reqdAuthor, reqdTopic, useFeedback);

        CNLPQuery cnlpQuery = searcher.getCNLPQuery();
        if (cnlpQuery != null) {
            String l2lString = JAXBHelper.stringValue("org.ixtetec.l2l.def", cnlpQuery);
            if (l2lString != null) {
                lessonPlan.setL2l(l2lString);
                lpManager.updateLessonPlan(lessonPlan);
            } else {
                log.error("Failed to get l2l string for query.");
            }
        } else {
            log.error("Failed to obtain CNLPQuery for current search from searcher.");
        }
        return results;
    }

    /**
     * The searcher reads the file itself; the file is then read again as a string for the search
     * field, and a failure in that second read propagates to execute even though the search
     * succeeded.
     */
    StandardResult[] assignStandardsForFile(File queryFile, int startGrade, int endGrade,
            String reqdAuthor, String reqdTopic, boolean useFeedback) throws Exception {
        StandardResult[] results = searcher.getStandardResults(queryFile, startGrade, endGrade,
                reqdAuthor, reqdTopic, useFeedback);
        String displaySearchText = FileHelper.fileToString(queryFile);
        assignmentTool.setSearchText(displaySearchText);
        return results;
    }

    /**
     * Null or empty results throw before touching the table, which execute has already cleared.
     * Otherwise the table is filled and shown, the selection interval (0, 0) selects just the
     * first row, and displayCurrentStandard shows that row's standard; the selection must follow
     * updateResultsTable so row 0 exists.
     */
    private void updateResultsDisplay(StandardResult[] results, String searchText) throws CommandException {
        if (results != null && results.length > 0) {
            log.info("Obtained " + results.length + " results for query. - " + searchText);
        } else {
            log.info("No results obtained for query - " + searchText);
            throw new CommandException("No results obtained for query.");
        }
        assignmentTool.updateResultsTable(results);
        assignmentTool.showResultsTable();
        assignmentTool.getResultsTable().getSelectionModel().setSelectionInterval(0, 0);
        assignmentTool.displayCurrentStandard();
    }

    /**
     * Registers a new lesson plan for the URLs, reads it back by the returned id and returns its
     * text. A null id returns null and leaves the current plan unchanged; a null plan returns null
     * and clears the current plan.
     */
    private String getURLContent(String searchText) throws IOException {
        lpManager = assignmentTool.getLessonPlanManager();
        String content = null;
        List urls = getURLList(searchText);
        String id = lpManager.addLessonPlan(urls);
        if (id != null) {
            LessonPlan lp = lpManager.getLessonPlan(id);
            if (lp != null) {
                content = lp.getText();
            } else {
                log.error("Failed to save LessonPlan to db - " + id);
            }
            assignmentTool.setCurrentLessonPlan(lp);
        } else {
            log.error("Failed to obtain lesson plan for urls - " + urls);
        }
        return content;
    }

    /**
     * Tokenizes on URL_DELIM and trims each token: "a; ;b" gives ["a", "", "b"], because the
     * whitespace-only token trims to empty, while "a;;b" gives ["a", "b"]; an empty string gives
     * an empty list, never null.
     */
    private List getURLList(String urlString) {
        List urls = new ArrayList();
        StringTokenizer st = new StringTokenizer(urlString, Constants.URL_DELIM);
        while (st.hasMoreTokens()) {
            urls.add(st.nextToken().trim());
        }
        return urls;
    }
}
