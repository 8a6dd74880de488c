package org.ixtetec.casaa.web.struts;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;
import org.ixtetec.casaa.service.AssignmentService;
import org.ixtetec.database.DatabaseException;
import org.ixtetec.users.User;
import org.ixtetec.users.UserService;
import org.ixtetec.users.hibernate.HibernateUserService;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.services.ServiceException;
import org.ixtetec.utils.services.ServiceFactory;
import org.ixtetec.utils.strings.StringHelper;

/**
 * A plugin that loads the AssignmentService into its 
 * static service local variable that is used by various
 * actions to access the service.
 * 
 * 
 */
public class InitializerPlugin implements PlugIn 
{
    private static Log log = LogFactory.getLog(InitializerPlugin.class);

    private ActionServlet servlet;
    
    
    public final static String ALL="ALL";
    private final static String ANY="ANY";
    
    
    private ServletContext servletContext;
    
    /**
     * A Map for associating keys to methods for an
     * LookupDispatchAction.
     */
    private static Map keyMethodMap = new HashMap();
    /**
     * The key in property file that contains the comma delimited list of 
     * associations of keys to the method to be invoked for an action class.
     */ 
    private static final String KEY_METHOD_MAP_ASSOCIATIONS_KEY = "keymethod.map.associations";
    /**
     * The List of users.
     */
    private static final String USERS_KEY = InitializerPlugin.class.getName() + ".test.users";
    
    /**
     * The maximum number of users to setup.
     */
    private int maxUsers;
    private static final String MAX_USERS = InitializerPlugin.class.getName() + ".max.users";

    private UserService userService;

    private static AssignmentService service;

    public static AssignmentService getService()
    {
        return service;
    }

    /**
     * 
     * @see org.apache.struts.action.PlugIn#destroy()
     */
    public void destroy() 
    {
        if (service != null)
        {
            service.release();
        }
    }

    
    /**
     * @see org.apache.struts.action.PlugIn#init(org.apache.struts.action.ActionServlet, 
     * org.apache.struts.config.ModuleConfig)
     */
    public void init(ActionServlet actionServlet, ModuleConfig moduleConfig) throws ServletException
    {
        servlet = actionServlet;

        PropertyHolder.loadProperties();
        
        //Add a data.dir property substitution. 
        PropertyHolder.addPropertySubstitution("data.dir", 
                                                PropertyHolder.getProperty("data.dir", "./data"));
        //Add a kb.dir property substitution. 
        PropertyHolder.addPropertySubstitution("kb.dir", 
                                                PropertyHolder.getProperty("kb.dir", "./kb"));

        maxUsers = PropertyHolder.getIntProperty(MAX_USERS, 0);
        
        try
        {
            servletContext = actionServlet.getServletContext();
            setupUsers();
            if (log.isInfoEnabled())
            {
                log.info("Loading ServiceFactory");
            }
            // Initialize the service factory 
            service = (AssignmentService)ServiceFactory.getInstance().getService("assignment");
            
            if (service != null)
            {
                log.info("Initialized AssignmentService.");
                servletContext.setAttribute("userService", userService);
                service.setUserService(userService);
            }
            else
            {
                log.error("Failed to start AssignmentService.");
            }
        }
        catch(IOException e)
        {
            log.error("Exception", e);
            throw new ServletException(e);
        }
        catch(ClassNotFoundException e)
        {
            log.error("Exception", e);
            throw new ServletException(e);
        }
        catch (ServiceException e)
        {
            log.error("Exception", e);
            throw new ServletException(e);
        }
        catch (DatabaseException e) {
            log.error("Exception", e);
            throw new ServletException(e);
        }
    }
    
    /**
     * Adds the configured test users and up to maxUsers generated users.
     */
    private void setupUsers() throws DatabaseException 
    {
        // Get concrete instance by default
        userService = new HibernateUserService();
        
        // Get the list of valid 'users:password' pairs.
        String users = PropertyHolder.getProperty(USERS_KEY);
        List pairs = StringHelper.tokenizeToList(users, ",");
        Iterator iterator = pairs.iterator();
        String pair;
        while (iterator.hasNext())
        {
            pair = (String)iterator.next();
            int index = pair.indexOf(":");
            if (index > 0)
            {
                String username = pair.substring(0, index);
                if (userService.getUser(username) == null)
                {
                    String password = pair.substring(index + 1);
                    User user = new User();
                    user.setUsername(username);
                    user.setPassword(StringHelper.digest(password));
                    user.setFirstName(username);
                    user.setLastName(username);
                    user.setEmail("test@test.com");
                    userService.addUser(user);
                }
            }
        }

        // Setup up to maxUsers username:password pairs of the form:
        // user1:pass1, user2:pass2, etc.
        for (int i=0; i < maxUsers; i++)
        {
            User user;
            user = new User();
            String username = "user" + (i + 1);
            if (userService.getUser(username) == null)
            {
                user.setUsername(username);
                user.setEmail("test@test.com");
                user.setFirstName("User");
                user.setLastName(String.valueOf(i));
                user.setPassword(StringHelper.digest("pass" + (i + 1)));
                userService.addUser(user);
            }
        }
        
        servletContext.setAttribute("userService", userService);
    }

    /**
     * The Map used by LookupDispatchAction.
     * @return the Map of keys to methods.
     */
    public static Map getKeyMethodMap() 
    {
        return keyMethodMap;
    }

}
