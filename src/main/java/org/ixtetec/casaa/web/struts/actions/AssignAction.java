package org.ixtetec.casaa.web.struts.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorForm;
import org.ixtetec.casaa.search.MetadataConstraints;
import org.ixtetec.casaa.search.results.ResultSet;

/**
 * An Action to assign Standards given a query and zero or more standards.
 * 
 */
public class AssignAction extends AbstractAssignAction
{
    private static Log log = LogFactory.getLog(AssignAction.class);

    /**
     * Constructor
     */
    public AssignAction() throws Exception
    {
    }
    
    /**
     * Executes the Action
     */
    public ActionForward execute(
            ActionMapping actionMapping,
            ActionForm actionForm,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws Exception
    {
        ActionForward forward=null;

        ResultSet resultSet = new ResultSet();

        DynaValidatorForm dForm = (DynaValidatorForm)actionForm;
        String query = (String)dForm.get("query");
        
        // Suggesting standards is switched off.
        boolean suggestStandards=false;

        // Create a new MetadataConstraints object
        MetadataConstraints constraints = new MetadataConstraints();

        // Make sure we have a valid query.
        if (query != null)
        {
            log.info("Query: " + query);
            if (suggestStandards)
            {
                forward = suggestStandards(
                        query, dForm, constraints, resultSet, 
                        httpServletRequest, actionMapping);
            }
            else
            {
                log.error("AssignAction should not be used.");
            }
        }
        else
        {
            log.info("Failed to obtain ServiceFactory.");
            forward = actionMapping.findForward("failure");
        }
        
        return forward;
    }

    /**
     * Retrieves the suggested standards for the query and places them in the session.
     * @param query
     * @param dForm
     * @param constraints
     * @param resultSet 
     * @param httpServletRequest 
     * @param actionMapping 
     * @return the "results" forward, or "failure" if there is no service.
     * @throws Exception
     */
    private ActionForward suggestStandards(
            String query,
            DynaValidatorForm dForm,
            MetadataConstraints constraints,
            ResultSet resultSet, 
            HttpServletRequest httpServletRequest, 
            ActionMapping actionMapping) throws Exception
    {
        ActionForward forward;
        if (service != null)
        {
            log.info("Retrieving relevant standards from AssignmentService for query - " + query);
            try
            {
                setConstraints(dForm, constraints);
                service.suggestStandards(query, constraints, resultSet);
            }
            catch(Exception e)
            {
                log.info("Caught IOException trying to assign standards.", e);
                throw e;
            }

            int size = resultSet.getSize();
            log.info("Retrieved " + size + " standards.");

            // Place the ResultSet in the session
            httpServletRequest.getSession().setAttribute("resultSet", resultSet);

            forward = actionMapping.findForward("results");
        }
        else
        {
            log.info("Failed to obtain AssignmentService from ServiceFactory.");
            forward = actionMapping.findForward("failure");
        }
        return forward;
    }
}
