package org.ixtetec.casaa.web.struts.actions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.validator.DynaValidatorForm;
import org.ixtetec.casaa.search.MetadataConstraints;
import org.ixtetec.casaa.search.results.ResultRow;
import org.ixtetec.casaa.search.results.ResultSet;
import org.ixtetec.casaa.service.AssignmentService;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.casaa.web.struts.InitializerPlugin;
import org.ixtetec.utils.strings.StringHelper;

public abstract class AbstractAssignAction 
{
    private static Log log = LogFactory.getLog(AbstractAssignAction.class);
    
    protected AssignmentService service;

    /**
     * Copies the selected author, topic and grades from the form into the constraints.
     */
    public static void setConstraints(
            DynaValidatorForm dForm,
            MetadataConstraints constraints) 
    {
        // These defaults are replaced by the form reads below. A constraint field keeps its
        // earlier value whenever the form entry is null.
        String author = InitializerPlugin.ALL;
        String topic = InitializerPlugin.ALL;
        String startGrade = String.valueOf(MetadataConstraints.ANY_GRADE);
        String endGrade = String.valueOf(MetadataConstraints.ANY_GRADE);

        // Set up metadata constraints
        // Select the author to constrain the search to.
        author = (String)dForm.get("selectedAuthor");
        if (author != null)
        {
            constraints.setAuthor(author);
        } else
        {
            log.error("No valid author selected.");
        }
        // Select the topic to constrain the search to.
        topic = (String)dForm.get("selectedTopic");
        if (topic != null)
        {
            constraints.setTopic(topic);
        } else
        {
            log.error("No valid topic selected.");
        }
        // Select the start grade to constrain the search to.
        startGrade = (String)dForm.get("selectedStartGrade");
        if (startGrade != null)
        {
            if (startGrade.equals("ANY"))
            {
                constraints.setStartGrade(MetadataConstraints.ANY_GRADE);
            } else
            {
                // ANY_GRADE is passed as the fallback, so a grade text that does not parse is
                // meant to end up like "ANY".
                constraints.setStartGrade(StringHelper.getInt(startGrade, MetadataConstraints.ANY_GRADE));
            }
        } else
        {
            log.error("No valid StartGrade selected.");
        }
        // Select the end grade to constrain the search to.
        endGrade = (String)dForm.get("selectedEndGrade");
        if (endGrade != null)
        {
            if (endGrade.equals("ANY"))
            {
                constraints.setEndGrade(MetadataConstraints.ANY_GRADE);
            } else
            {
                constraints.setEndGrade(StringHelper.getInt(endGrade, MetadataConstraints.ANY_GRADE));
            }
        } else
        {
            log.error("No valid EndGrade selected.");
        }
    }

    /**
     * Returns a String containing all tokens after the first '+' token.
     * Examples:
     * <ul>
     *     <li>'def + another def + yet another def' - Returns 'another def + yet another def'</li>
     *     <li>'def' - Returns null</li>
     * </ul>
     * 
     * @param query the query.
     * @return null if no tokens.
     */
    public static String parseKeywords(String query) {
        String keywords=null;
        
        if (query != null)
        {
            // We want to parse all tokens after the first one
            int index = query.indexOf('+');
            // The test is index > 0, not >= 0, so a leading '+' counts as no separator: "+abc"
            // returns null. The text after the '+' is not trimmed: "a + b" gives " b".
            if (index > 0)
            {
                keywords = query.substring(index + 1);
            }
        }
        
        return keywords;
    }

    /**
     * Returns a String containing the first token up to the first '+' token.
     * Examples:
     * <ul>
     *     <li>'def + another def + yet another def' - Returns 'def'</li>
     *     <li>'def' - Returns def</li>
     * </ul>
     * 
     * @param query the query.
     * @return the query itself if it has no '+' token, null if the query is null.
     */
    public static String parseQuery(String query) {
        String parsedQuery = query;
        
        if (query != null)
        {
            // We want the first token
            int index = query.indexOf('+');
            // The same index > 0 rule applies here, so "+abc" comes back whole. The text before
            // the '+' keeps its trailing space: "a + b" gives "a ".
            if (index > 0)
            {
                parsedQuery = query.substring(0, index);
            }
        }
        
        return parsedQuery;
    }

    
    /**
     * Looks up the Standards for the rows selected in the form.
     * @return null if no rows are selected.
     */
    public static Set getSelectedResultRows(
            AssignmentService service,
            ResultSet resultSet, 
            DynaValidatorForm dForm)
    {
        // The result stays null, not empty, when nothing is selected. A selection where every
        // index is invalid gives an empty set instead.
        Set selectedResultRows = null;
        String[] selectedRows = (String[])dForm.get("selectedRows");
        if (selectedRows != null && selectedRows.length > 0)
        {
            selectedResultRows = new HashSet();
            String selectedRow;
            List resultRows = resultSet.getResultRows();
            // The size is read once, and every selected index is checked against it.
            int size = resultRows.size();
            for (int i=0; i < selectedRows.length; i++)
            {
                selectedRow = selectedRows[i];
                log.info("Selected Row = " + selectedRow);
                // Text that is not a number maps to -1, so it is logged and skipped by the range
                // check, as is any index equal to or greater than size.
                int index = StringHelper.getInt(selectedRow, -1);
                if (index >= 0 && index < size)
                {
                    // Get the ResultRow at the selected index
                    ResultRow resultRow = (ResultRow)resultRows.get(index);
                    // Get the identifier.
                    String identifier = resultRow.getStandardIdentifier();
                    // Retrieve the Standard
                    Standard standard = service.getStandard(identifier);
                    // A row whose identifier has no Standard is logged and left out. The other
                    // rows are still collected.
                    if (standard != null)
                    {
                        selectedResultRows.add(standard);
                    }
                    else
                    {
                        log.error("Failed to obtain standard for standard identifier - " + identifier);
                    }
                }
                else
                {
                    log.error("Not a valid index for a selected row - " + index);
                }
            }
        }
        else
        {
            log.error("No rows selected.");
        }
        return selectedResultRows;
    }
    
    /**
     * Constructor
     */
    public AbstractAssignAction()
    {
        // The service is taken from InitializerPlugin at construction, so the plugin must have
        // created it before any action is built.
        init();
    }

    private void init()
    {
        // Get the previously created and loaded service.
        service = InitializerPlugin.getService();
    }

    /**
     * @param service
     */
    public AbstractAssignAction(AssignmentService service)
    {
        // This constructor uses the given service and never consults InitializerPlugin.
        this.service = service;
    }

}
