package org.ixtetec.casaa.gui.command;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.search.Query;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.casaa.search.StandardsSearcher;
import org.ixtetec.l2l.def.CNLPQuery;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ApplicationCommand;
import org.ixtetec.utils.xml.JAXBHelper;

/**
 *  Switch the content (search text or L2L def) displayed in the query JTextArea.
 *
 */
public class SwitchSearchTextCommand extends AbstractCommand implements
        ApplicationCommand {

    private static Log log = LogFactory.getLog(SwitchSearchTextCommand.class);

    private AssignmentTool assignmentTool;

    private static final String L2L_PACKAGE = "org.ixtetec.l2l.def"; //$NON-NLS-1$

    public SwitchSearchTextCommand(AssignmentTool assignmentTool) {
        this.assignmentTool = assignmentTool;
    }

    /**
     * Switch the text to be searched between displaying raw lesson plan text
     * and displaying L2L syntax.
     * 
     * @throws CommandException
     *             Any exception that occurs
     */
    public void execute() throws CommandException {
        StandardsSearcher searcher = assignmentTool.getSearcher(false);
        String searchTextType = assignmentTool.getSearchTextType();
        // Stays empty when the needed object is missing, so the display is cleared rather than
        // keeping stale text.
        String searchText = ""; //$NON-NLS-1$

        // Any type other than SEARCH_TEXT or L2L_TEXT is handled as the Lucene query view.
        if (AssignmentTool.SEARCH_TEXT.equals(searchTextType)) {
            // Get search text
            searchText = searcher.getSearchText();
        } else if (AssignmentTool.L2L_TEXT.equals(searchTextType)) {
            // Get CNLPQuery object and produce XML string representing object.
            CNLPQuery cnlpQuery = searcher.getCNLPQuery();
            if (cnlpQuery != null) {
                // Marshals the query to XML using the JAXB context for L2L_PACKAGE.
                searchText = JAXBHelper.stringValue(L2L_PACKAGE, cnlpQuery);
            } else {
                log
                        .error("No CNLPQuery object available for previous search."); //$NON-NLS-1$
            }
        } else { // Query type
            // Get the query used for the search
            Query query = searcher.getQuery();
            if (query != null) {
                searchText = query.toString();
            } else {
                log
                        .error("No Lucene Query object available for previous search."); //$NON-NLS-1$
            }
        }
        // Runs on every branch, including after a logged error, in which case the empty string is
        // shown.
        assignmentTool.setSearchText(searchText);

    }

}
