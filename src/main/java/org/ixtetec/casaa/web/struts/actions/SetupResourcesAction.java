/*
 * Backs the administrator setup screen, where each public method is one action chosen through the
 * key-to-method map that getKeyMethodMap hands the dispatching superclass. The constructor fills
 * that map from a property and fetches the assignment service, which every request handled by the
 * instance then shares. Loading and indexing standards, adding users and deleting users each check
 * for an admin user in the session first and send anyone else to "login". Results are reported in
 * the "statusMessage" request attribute, usually with the "setup" forward, and "failure" is the
 * fallback when something is missing.
 */
package org.ixtetec.casaa.web.struts.actions;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorForm;
import org.ixtetec.casaa.service.AssignmentService;
import org.ixtetec.casaa.standards.StandardsTreeModel;
import org.ixtetec.database.DatabaseException;
import org.ixtetec.users.User;
import org.ixtetec.users.UserService;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.services.ServiceException;
import org.ixtetec.utils.services.ServiceFactory;
import org.ixtetec.utils.strings.StringHelper;

/**
 * Struts builds the action once and then reuses it, so the service field is set a single time in
 * the constructor and shared by every request.
 */
public class SetupResourcesAction extends AbstractLookupDispatchAction {
	
	private static Log log = LogFactory.getFactory().getInstance(SetupResourcesAction.class);
	
	/**
	 * Property key that holds the key-to-method associations: the class name plus a fixed suffix,
	 * read once in the constructor.
	 */
	public static final String KEY_METHOD_MAP_ASSOCIATIONS_KEY = 
		SetupResourcesAction.class.getName() + ".keymethod.map.associations";
	private AssignmentService service;

	public SetupResourcesAction() {
		
		// fill keymethodmap
		String associations = PropertyHolder.getString(KEY_METHOD_MAP_ASSOCIATIONS_KEY);
		// A missing property is only logged, so the action is still built, but nothing from that
		// property goes into its map.
		if (associations != null) {
			loadKeymethodMap(associations);			
		} else {
			log.error("Failed to load assoications for key method map from properties.");
		}
		
		// set up service
		try {
			// Each of the three checked failures is logged and rethrown as IllegalStateException,
			// so construction never finishes with a service left unset by an exception.
			service = (AssignmentService) ServiceFactory.getInstance().getService("assignment");
		} catch (ServiceException e) {
			log.error("Failed to obtain AssignmentService.", e);
			throw new IllegalStateException("Failed to obtain AssignmentService.", e);
		} catch (IOException e) {
			log.error("Failed to obtain AssignmentService.", e);
			throw new IllegalStateException("Failed to obtain AssignmentService.", e);
		} catch (ClassNotFoundException e) {
			log.error("Service is not an instance of AssignmentService.", e);
			throw new IllegalStateException("Service is not an instance of AssignmentService.", e);
		}		
		
	}

	/* Loads the standards through the assignment service. */
	public ActionForward loadStandards(
		ActionMapping actionMapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {
											 
		// Stays "failure" when the service reports false; a failed admin check returns "login"
		// before the service is called.
		ActionForward forward = actionMapping.findForward("failure");
		if (!isAdmin(request)) {
			return actionMapping.findForward("login");
		}
				
		if (service.loadStandards()) {
			forward = actionMapping.findForward("setup");
			// this session's tree views were built before these standards: renew them
			request.getSession().setAttribute("tree.model", StandardsTreeModel.getInstance());
			request.getSession().removeAttribute("standardsTree");
		} 
		
		return forward;
	}
	
	/**
	 * Follows the same pattern as loadStandards, with admin only, "setup" on true and otherwise
	 * "failure", but it leaves session state untouched.
	 */
	public ActionForward indexStandards(
			ActionMapping actionMapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {
											 
			ActionForward forward = actionMapping.findForward("failure");
			if (!isAdmin(request)) {
				return actionMapping.findForward("login");
			}
			
			if (service.indexStandards()) {
				forward = actionMapping.findForward("setup");
			} 
			
			return forward;
		}
	
	/**
	 * Both reload and done go straight to the "search" forward, with no admin check and no change
	 * of state.
	 */
	public ActionForward reload(ActionMapping actionMapping,
									   ActionForm abstractForm,
									   HttpServletRequest request,
									   HttpServletResponse response)
							throws Exception {
				
		return actionMapping.findForward("search");
	}
	
	public ActionForward done(ActionMapping actionMapping,
									   ActionForm abstractForm,
									   HttpServletRequest request,
									   HttpServletResponse response)
							throws Exception {
				
		// go to search
		return actionMapping.findForward("search");
	}
	
	/**
	 * Creates a user from the username, password, firstname, lastname and email form fields,
	 * checking the session user itself instead of calling isAdmin; a missing user and a non-admin
	 * both get "login". Past that check, every reported outcome lands on "setup" with a
	 * statusMessage, except a missing user service, which keeps "failure" and sets no message.
	 * Example: an unknown username "amy" with password "pw" stores the digest of "pw", calls
	 * addUser, and reports "Added user - amy".
	 */
	public ActionForward addUser(ActionMapping actionMapping,
			   ActionForm abstractForm,
			   HttpServletRequest request,
			   HttpServletResponse response)
			throws Exception {
		
		ActionForward forward = actionMapping.findForward("failure");
		
		User currentUser = (User) request.getSession().getAttribute("user");
		if (currentUser != null) {
			UserService userService = (UserService) request.getSession().getServletContext().getAttribute("userService");
			if (currentUser.isAdmin()) {
				DynaValidatorForm dForm = (DynaValidatorForm) abstractForm;
				if (userService != null) {
					String newUserName = (String) dForm.get("username");
					if (newUserName != null) {
						// A duplicate name is refused before any User object is built.
						if (userService.getUser(newUserName) == null) {
							User user = new User();
							user.setUsername(newUserName);
							
							String password = (String) dForm.get("password");
							// Only null is refused here; an empty string passes and is digested
							// like any other password.
							if (password != null) {
								// The plain password is never set on the user; only the digest
								// from StringHelper is stored.
								String md5Password = StringHelper.digest(password);
								user.setPassword(md5Password);
								
								// The optional fields follow this pattern: a null value leaves
								// that setter uncalled.
								String firstName = (String) dForm.get("firstname");
								if (firstName != null) {
									user.setFirstName(firstName);
								}
								
								String lastName = (String) dForm.get("lastname");
								if (lastName != null) {
									user.setLastName(lastName);
								}
								
								String email = (String) dForm.get("email");
								if (email != null) {
									user.setEmail(email);
								}
								
								// A DatabaseException is reported in statusMessage and still ends
								// on "setup"; other exceptions propagate out of the method.
								try {
									userService.addUser(user);
									log.info("Added user - " + user);
									request.setAttribute("statusMessage", "Added user - " + user.getUsername());
									
								} catch (DatabaseException e) {
									log.error("Failed to add user - " + user, e);
									request.setAttribute("statusMessage", "Failed to add User with username " + newUserName +
																			". Encountered database errors. Please try again.");
								}					
							} else {
								log.error("Password cannot be null.");
								request.setAttribute("statusMessage", "Password cannot be empty.");
							}
							forward = actionMapping.findForward("setup");
						} else {					
							log.error("User exists with name - " + newUserName);
							request.setAttribute("statusMessage", "User with username " + newUserName + 
														" already exists. Please choose a different name.");
							forward = actionMapping.findForward("setup");
						}
					} else {
						log.error("No user name specified.");
						request.setAttribute("statusMessage", "Please choose a unique username.");
						forward = actionMapping.findForward("setup");
					}		
				}		
			} else {	
				log.error("Current user does not have admin rights - " + currentUser);
				forward = actionMapping.findForward("login");
			}
		} else {
			log.error("No current user defined. Cannot perform addition of new user.");
			forward = actionMapping.findForward("login");
		}
		
		return forward;
	}
	
	/**
	 * Removes the named user after the admin check. A user service missing from the servlet
	 * context, a null username or an unknown name each set a statusMessage and keep the "failure"
	 * forward; only an actual removal goes to "setup".
	 */
	public ActionForward deleteUser(ActionMapping actionMapping,
									   ActionForm abstractForm,
									   HttpServletRequest request,
									   HttpServletResponse response)
							throws Exception {
				
		ActionForward forward = actionMapping.findForward("failure");
		if (!isAdmin(request)) {
			return actionMapping.findForward("login");
		}
		UserService userService = (UserService) request.getSession().getServletContext().getAttribute("userService");
		DynaValidatorForm dForm = (DynaValidatorForm) abstractForm;
		if (userService != null) {
			String userName = (String) dForm.get("username");
			if (userName != null) {
				User user = userService.getUser(userName);
				if (user != null) {
					// The user's assignments are deleted through the assignment service before the
					// user service removes the user itself.
					service.deleteAssignments(user);
					userService.removeUser(user);
					request.setAttribute("statusMessage", "Removed user - " + userName);
					forward = actionMapping.findForward("setup");
				} else {
					String msg = "Cannot find user with name - " + userName;
					log.error(msg);
					request.setAttribute("statusMessage", msg);
				}
			}
			else {
				String msg = "Please specify a username";
				log.error(msg);
				request.setAttribute("statusMessage", msg);
			}
		} else {
			String msg = "No user service present.";
			log.error(msg);
			request.setAttribute("statusMessage", msg);
		}
		
		return forward;
	}
	
	/* Whether the session's user is an administrator; logs it when not. */
	private boolean isAdmin(HttpServletRequest request) {
		// A missing user and a user without admin rights are treated alike; for the missing case
		// the log shows "null".
		User currentUser = (User) request.getSession().getAttribute("user");
		if (currentUser == null || !currentUser.isAdmin()) {
			log.error("Current user does not have admin rights - " + currentUser);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the map that loadKeymethodMap filled in the constructor; if the property was absent,
	 * it holds whatever the superclass set up.
	 */
	protected Map getKeyMethodMap() {
		return keyMethodMap;
	}

}
