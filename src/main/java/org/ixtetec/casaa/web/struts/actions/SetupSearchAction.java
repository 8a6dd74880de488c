/*
 * Prepares the search screen. It fetches the assignment service, then puts authors, topics, grade
 * choices and standards roots into the session of the logged-in user. It clears any earlier
 * search, makes sure a standards tree model is present, and forwards to "success". A session
 * without a "user" attribute goes to "login", and any exception while getting or using the service
 * is logged and rethrown.
 */
package org.ixtetec.casaa.web.struts.actions;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;
import org.ixtetec.casaa.service.AssignmentService;
import org.ixtetec.casaa.standards.StandardsTreeModel;
import org.ixtetec.users.User;
import org.ixtetec.utils.services.ServiceFactory;

public class SetupSearchAction extends Action {
	
	private static Log log = LogFactory.getFactory().getInstance(SetupSearchAction.class);
	/**
	 * First entry of both grade lists, placed ahead of the numeric grades.
	 */
	public static final String ANY = "ANY";
	
	/** Forward to search screen. */
	public ActionForward execute(ActionMapping actionMapping,
									   ActionForm abstractForm,
									   HttpServletRequest request,
									   HttpServletResponse response)
							throws Exception {
				
		ActionForward forward = null;
		
		boolean hasError = false;

		ActionMessages errors = new ActionMessages();

		// if error messages exist, return to input page
		hasError = !errors.isEmpty();
		
		ServiceFactory serviceFactory = ServiceFactory.getInstance();
		
		if (serviceFactory != null) {
			
			AssignmentService service = null;
			try {
				// The service is looked up anew on each request; any exception here or in the
				// calls below is caught, logged and rethrown unchanged.
				service = (AssignmentService) serviceFactory.getService("assignment");
				
				// Get all authors and set as a session attribute
				List authors = service.getAuthors();
				
				// Get all topics and set as a session attribute
				List topics = service.getTopics();
				
				HttpSession session = request.getSession();
				
				if (session != null) {
					User user = (User) session.getAttribute("user");
					if (user != null) {
						// Only the non-guest case sets "isGuestUser"; a guest user leaves whatever
						// value the session already holds.
						if (!service.isGuestUser(user)){
							session.setAttribute("isGuestUser", "false");
						} 
						
						session.setAttribute("authors", authors);
						session.setAttribute("topics", topics);
						
						List startGrades = new ArrayList();
						List endGrades = new ArrayList();
						startGrades.add(ANY);
						endGrades.add(ANY);
						// Each list ends up as "ANY" followed by the Integers 0 through 12, so
						// each has 14 entries; the two lists are separate objects with the same
						// content.
						for (int i=0; i<13; i++) {				
							startGrades.add(new Integer(i));
							endGrades.add(new Integer(i));
						}
						
						session.setAttribute("startGrades", startGrades);
						session.setAttribute("endGrades", endGrades);
						
						List roots = service.getRoots();
						// A null roots list is only logged; the forward still goes to "success"
						// with no "roots" attribute set by this request.
						if (roots != null) {						
							session.setAttribute("roots", roots);
						} else {
							log.error("No roots obtained from service factory.");
						}
					} else {
						log.error("Failed to obtain valid user information. cannot set up search action.");
						forward = actionMapping.findForward("login");
					}
				} else {
					log.error("Not a valid session.");
					forward = actionMapping.findForward("login");
				}
			} catch (Exception e) {
				log.error("Caught ServiceException while getting AssignmentService from ServiceFactory.", e);
				throw e;
			} 
			
			// without a user the login forward is already set
			if (service != null && forward == null) {
				if (!hasError) {			
					HttpSession session = request.getSession();
					
					// Runs only on the success path, after the session lists are filled, so a
					// redirect to "login" leaves earlier search state in place.
					clearSearch(session);
					
					// set up tree model if not present yet
					if (session.getAttribute("tree.model") == null) {
						session.setAttribute("tree.model", StandardsTreeModel.getInstance());
					}
					
					forward = actionMapping.findForward("success");
				
				} else {					
					log.info("ServletRequest had errors - " + errors);
					forward = actionMapping.findForward("failure");			
				}
			} else if (forward == null) {
				log.info("Failed to obtain AssignmentService from ServiceFactory.");
				forward = actionMapping.findForward("failure");
			}			
		} else {
			log.info("Failed to obtain ServiceFactory.");
			forward = actionMapping.findForward("failure");
		}		
		
		return forward;
	}
	
	/**
	 * Resets the attributes an earlier search left behind. Setting an attribute to null removes
	 * it, while relStandardsSize is kept as the string "0".
	 */
	private void clearSearch(HttpSession session) {
		session.setAttribute("assignForm", null);
		session.setAttribute("query", null);
		session.setAttribute("resultSet", null);
		session.setAttribute("relStandardsSize", "0");
		session.setAttribute("relStandards", null);
	}
}
