/*
 * Struts action that picks the forward after a form submit: it reads the result set stored in the
 * HTTP session, asks AbstractAssignAction which of its rows the form selects, and forwards to
 * "results" only when that selection is non-empty.
 */
package org.ixtetec.casaa.web.struts.actions;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorForm;
import org.ixtetec.casaa.search.results.ResultSet;
import org.ixtetec.casaa.service.AssignmentService;
import org.ixtetec.casaa.web.struts.InitializerPlugin;

public class ShowRelevancePopupAction extends Action {

	private static Log log = LogFactory.getFactory().getInstance(ShowRelevancePopupAction.class);
	private AssignmentService service;
	
	public ShowRelevancePopupAction() {
		init();
	}
	
	private void init() {
		// The service is fetched once, when the action is constructed, and is then passed to every
		// row-selection lookup.
		service = InitializerPlugin.getService();
	}
	
	/** Forwards to the results when rows of the session's result set are selected. */
	public ActionForward execute(ActionMapping actionMapping,
									   ActionForm abstractForm,
									   HttpServletRequest request,
									   HttpServletResponse response)
							throws Exception {
				
		// Defaulting to "failure" means a missing result set and an empty selection both end
		// there.
		ActionForward forward = actionMapping.findForward("failure");
		
		DynaValidatorForm dForm = (DynaValidatorForm) abstractForm;
		
		// getSession(true) creates a session if none exists, so a new visitor gets a null
		// attribute and the error branch.
		ResultSet resultSet = (ResultSet) request.getSession(true).getAttribute("resultSet");
		if (resultSet != null) {
			Set selectedRows = AbstractAssignAction.getSelectedResultRows(service, resultSet, dForm);
			
			// A null set and an empty set are treated alike: both keep the failure forward.
			if (selectedRows != null && !selectedRows.isEmpty()) {				
				forward = actionMapping.findForward("results");
			}
		} else {
			log.error("No ResultSet available in session.");
		}

		return forward;
	}
}
