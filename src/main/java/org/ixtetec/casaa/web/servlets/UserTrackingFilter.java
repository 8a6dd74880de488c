/*
 * Guards every request by checking the HTTP session for a "user" attribute and deciding whether to
 * pass the request on or forward it elsewhere. The login path is checked first: a logged-in user
 * hitting it is forwarded to the main page, and anyone else continues to the login action.
 * Register, about and contact pages pass without a user. Any other request without a user in its
 * session is forwarded to the login page with a session-timeout error message. The only state is
 * the configurable path strings, set through the setters.
 */
package org.ixtetec.casaa.web.servlets;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.ixtetec.users.User;

/**
 * A Filter that tracks users, and forwards them to login if the
 * login session is invalid.
 * 
 */
public class UserTrackingFilter implements Filter
{
    private static Log log = LogFactory.getLog(UserTrackingFilter.class);
    /**
     * Matched with endsWith, so a servlet path such as "/getLogin.do" counts as the login request.
     */
    private String loginPath = "getLogin.do";
    /**
     * Request-dispatcher path used by forwardToLogin; a leading slash makes it relative to the web
     * application root.
     */
    private String forwardDestination = "/login.jsp";
    private String helpPath = "/help";
    
    private String registerPath = "Register";

    /**
     * Matching is case-sensitive, so "/Register.do" is caught by registerPath and "/register.do"
     * only by this lowercase variant.
     */
    private String registerAction = "register";

    private String aboutPath = "About";
    
    private String contactPath = "Contact";

    /**
     * Request-dispatcher path that forwardToMain uses for users who are already logged in.
     */
    private String forwardMain = "/getAssign.do";

    /**
     * @return Returns the forwardMain.
     */
    public String getForwardMain() {
        return forwardMain;
    }

    /**
     * @param forwardMain The forwardMain to set.
     */
    public void setForwardMain(String forwardMain) {
        this.forwardMain = forwardMain;
    }

    /**
     * 
     * @see javax.servlet.Filter#init(FilterConfig)
     */
    public void init(FilterConfig filterConfig) throws ServletException 
    {
    }

    
    /**
     * Checks the login session and forwards to login when no user is set.
     * 
     * @inheritDoc
     * @see javax.servlet.Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) 
        throws IOException, ServletException
    {
        try
        {
            HttpServletRequest httpReq = (HttpServletRequest)request;
            // Passing false keeps a visitor without a session from getting a new one, so that case
            // shows up here as null.
            HttpSession sess = httpReq.getSession(false);
            
            if (sess != null)
            {
                String servletPath = httpReq.getServletPath();
                
                log.info("Servlet Path = " + servletPath);
                
                // Tested before the public paths, so a login URL is always decided by whether a
                // user is present.
                if (servletPath.endsWith(loginPath))
                {
                    // A user who is already logged in goes to the main page.
                    User user = (User)sess.getAttribute("user");
                    if (user != null)
                    {
                        // Forwarded instead of passed down the chain, so the login action never
                        // runs for a logged-in user.
                        forwardToMain(httpReq, response);
                    }
                    else
                    {
                        chain.doFilter(request, response);
                    }
                }
                else if (isPublicPath(servletPath))
                {
                    chain.doFilter(request, response);
                }
                else
                {                
                    User user = (User)sess.getAttribute("user");
                    
                    if (user == null)
                    {
                        log.info("User is invalid, forward to login");
                        // The session is dropped before forwarding; forwardToLogin only touches
                        // request attributes, so it does not depend on the session.
                        sess.invalidate();
                        forwardToLogin(httpReq, response);
                    }
                    else
                    {
                        chain.doFilter(request, response);
                    }
                }
            }
            else if (isPublicPath(httpReq.getServletPath()))
            {
                chain.doFilter(request, response);
            }
            else
            {
                log.info("Null session. Forward to login.");
                forwardToLogin(httpReq, response);
            }
        }
        catch(Throwable e)
        {
            throw e;
        }
    }

    /**
     * Whether the path is one of the pages that need no login: register, about and contact.
     */
    private boolean isPublicPath(String servletPath)
    {
        // Any substring match counts, so "/About.do" or "/showContact.do" pass, while "/about.do"
        // does not.
        return servletPath.indexOf(registerPath) >= 0 || 
               servletPath.indexOf(aboutPath) >= 0 ||
               servletPath.indexOf(contactPath) >= 0 ||
               servletPath.indexOf(registerAction) >= 0;
    }

    /**
     * Forwards the page to the login page.
     * @param httpReq
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void forwardToLogin(HttpServletRequest httpReq, ServletResponse response)
        throws ServletException, IOException
    {
        
        ActionMessages errors = new ActionMessages();
        ActionMessage actionError = new ActionMessage("errors.sessionTimeout");

        errors.add(ActionMessages.GLOBAL_MESSAGE, actionError);
        // Stored as a request attribute under the Struts error key, so the login page can show the
        // message; the forward below reuses the same request, which keeps the attribute.
        httpReq.setAttribute(Action.ERROR_KEY, errors);
        
        httpReq.getRequestDispatcher(forwardDestination).forward(httpReq, response);        
    }

    private void forwardToMain(HttpServletRequest httpReq, ServletResponse response)
        throws ServletException, IOException
    {
        // The forward reuses the same request, so whatever attributes it already holds reach the
        // main page.
        httpReq.getRequestDispatcher(forwardMain).forward(httpReq, response);        
    }
    
    /**
     * Destroy the filter and its resources
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() 
    {
    }

    public String getLoginPath()
    {
        return loginPath;
    }

    public void setLoginPath(String string)
    {
        loginPath = string;
    }

    public String getForwardDestination()
    {
        return forwardDestination;
    }

    public void setForwardDestination(String string)
    {
        forwardDestination = string;
    }

    public String getHelpPath()
    {
        return helpPath;
    }

    public void setHelpPath(String string)
    {
        helpPath = string;
    }

}
