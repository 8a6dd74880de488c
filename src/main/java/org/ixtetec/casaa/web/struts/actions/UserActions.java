/*
 * Serves self-registration, login and logout as Struts dispatch methods, each picked per request
 * by a parameter named in the action mapping. Registration and login use the UserService stored in
 * the servlet context under "userService". Login and logout manage the "user" session attribute
 * that the setup and search actions read. Messages for the page go into the "statusMessage" and
 * "helpMessage" request attributes.
 */
package org.ixtetec.casaa.web.struts.actions;

import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.validator.DynaValidatorForm;
import org.ixtetec.database.DatabaseException;
import org.ixtetec.users.Group;
import org.ixtetec.users.User;
import org.ixtetec.users.UserService;
import org.ixtetec.utils.strings.StringHelper;

public class UserActions extends DispatchAction {

	private static Log log = LogFactory.getFactory().getInstance(UserActions.class);
	
	/** Registers a new user in the guest group. */
	public ActionForward register(ActionMapping mapping,
									   ActionForm form,
									   HttpServletRequest request,
									   HttpServletResponse response)
							throws Exception {
		
		log.info("Registering ");
		// Starts on "register", so every refusal returns to the registration form; only a
		// successful addUser switches to "success". A missing user service keeps this forward and
		// sets no message.
		ActionForward forward = mapping.findForward("register");	
				
		DynaValidatorForm dForm = (DynaValidatorForm) form;
		
		String username = (String) dForm.get("username");
		
		UserService userService = (UserService) servlet.getServletContext().getAttribute("userService");
		if (userService != null) {
			if (userService.getUser(username) == null) {
				User user = new User();
				user.setUsername(username);
				
				String password = (String) dForm.get("password");
				
				// if password exists
				if (password != null && !"".equals(password.trim())) {
					String md5Password = StringHelper.digest(password);
					user.setPassword(md5Password);
					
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
					
					try {
						// give new user a guest Group
						Group group = userService.getGroup("guest");
						
						HashSet groups = new HashSet();
						groups.add(group);
						user.setGroups(groups);
						
						userService.addUser(user);
						log.info("Added user - " + user);
						forward = mapping.findForward("success");
						request.setAttribute("statusMessage", "Added user - " + user.getUsername());
					} catch (DatabaseException e) {
						log.error("Failed to add user - " + user, e);
						request.setAttribute("statusMessage", "Failed to add User with username " + username + 
																". Encountered database errors. Please try again.");
					}
				} else {
					request.setAttribute("statusMessage", "User cannot have empty password.");
					request.setAttribute("helpMessage", "Please enter a non-empty password.");
				}
			} else {					
				request.setAttribute("statusMessage", "User with " + username + " already exists. Please use a different name.");
				request.setAttribute("helpMessage", "Please contact support@cat.example if you need access to the CAT web interface.");
			}
		}		
		
		return forward;
	}
	
	/** Authenticates the user and stores it in the session. */
	public ActionForward login(ActionMapping mapping,
									   ActionForm form,
									   HttpServletRequest request,
									   HttpServletResponse response)
							throws Exception {
				
		ActionForward forward = null;
				
		DynaValidatorForm dForm = (DynaValidatorForm) form;
		
		String username = (String) dForm.get("username");
		String password = (String) dForm.get("password");
		
		boolean hasError = false;
		
		UserService userService = (UserService) servlet.getServletContext().getAttribute("userService");
		if (userService != null) {
			// An unknown username and a wrong password are told apart: the first gets "Invalid
			// username.", the second "Incorrect password.".
			if (userService.getUser(username) != null) {
				User user = userService.authenticate(username, password);
				if (user != null) {
					// a new session for the logged-in user, not the one from before the login
					if (request.getSession(false) != null) {
						request.getSession().invalidate();
					}
					request.getSession(true).setAttribute("user", user);
					
					//Check to see if user is admin and set attribute to be used 
					//in the search-form page
					String isAdminUser = "false";
					if (user.isAdmin()){
						isAdminUser = "true";
					}					
					// Stored as the string "true" or "false", not as a Boolean.
					request.getSession().setAttribute("isAdminUser", isAdminUser);
					
					// Both messages are blanked so the next page shows none after a successful
					// login.
					request.setAttribute("statusMessage", "");
					request.setAttribute("helpMessage", "");
					
				} else {					
					if (log.isDebugEnabled()) {
						log.debug("Could not authenticate user: " + username);
					}
					request.setAttribute("statusMessage", "Incorrect password.");
					request.setAttribute("helpMessage", "Please contact support@cat.example if you need to reset your password to the CAT web interface.");
					hasError = true;
				}
			} else {
				request.setAttribute("statusMessage", "Invalid username.");
				request.setAttribute("helpMessage", "Please contact support@cat.example if you need access to the CAT web interface.");
				hasError = true;
			}
		} else {
			log.error("No user service");
			request.setAttribute("statusMessage", "CAT service is temporarily unavaliable.");
			request.setAttribute("helpMessage", "Please contact support@cat.example if you need access to the CAT web interface.");
			hasError = true;
		}	
		
		// Any of the three error cases ends on "failure"; only an authenticated user stored in the
		// new session gets "success".
		if (!hasError) {							
			forward = mapping.findForward("success");
		} else {
			forward = mapping.findForward("failure");
		}
		
		return forward;
	}
	
	
	/**
	 * Logs out by clearing and invalidating the session, then forwarding to "success". getSession
	 * creates a session if none exists, so invalidate has one to act on even when no one was
	 * logged in.
	 */
	public ActionForward logout(ActionMapping mapping,
									   ActionForm form,
									   HttpServletRequest request,
									   HttpServletResponse response)
							throws Exception {

		ActionForward forward = null;
		
		boolean hasError = false;
		
		if (!hasError) {
			request.getSession().setAttribute("user", null); // remove in case session invalidation doesn't work
			request.getSession().invalidate();
			forward = mapping.findForward("success");
		} else {
			forward = mapping.findForward("failure");
		}
		
		return forward;
	}

	
}
