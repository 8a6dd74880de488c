package org.ixtetec.casaa.relevance;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.database.DatabaseException;
import org.ixtetec.users.User;
import org.ixtetec.users.UserService;
import org.ixtetec.users.hibernate.HibernateUserService;

/**
 * Enumeration to represent different types of relevance files.
 * Each type holds a user object stored through the user service.
 */
public class RelevanceFileType
{
    /**
     * log is declared above the constants because static fields are initialised in order, and the
     * constructor logs through it.
     */
    private static Log log = LogFactory.getLog(RelevanceFileType.class);

    private static final String TEACH_ENGG = "TE";
    private static final String DLESE_BKP = "DL";
    private static final String DLESE_RECORDS = "DL_RECORDS";
    private static final String TOOL_ASSIGNMENTS = "Tool Assignments";
    private static final String ALL = "ALL";
    /**
     * These types are used to distinguish between base types of relevance files.
     */
    public static final RelevanceFileType TEACH_ENGG_FILE = new RelevanceFileType(TEACH_ENGG);
    /**
     * Building each constant runs the constructor, so loading this class looks up or creates one
     * user per type through the user service.
     */
    public static final RelevanceFileType DLESE_BKP_FILE = new RelevanceFileType(DLESE_BKP);
    public static final RelevanceFileType DLESE_RELEVANCE_FILE = new RelevanceFileType(DLESE_RECORDS);
    public static final RelevanceFileType ALL_TYPES = new RelevanceFileType(ALL);
    public static final RelevanceFileType TOOL_ASSIGNMENTS_FILE = new RelevanceFileType(TOOL_ASSIGNMENTS);

    // For hibernate type

    public static UserService userService;
    private User user = new User();
    /**
     * This name is unique across all relevance files.
     * The constructor is private to restict creation of relevance file types.
     */
    private String fileType = ALL;

    public User getUser() {
        return user;
        }

    private RelevanceFileType(String fileType) {
        this.fileType = fileType;
        user = new User();
        user.setUsername(fileType);
        user.setPassword("");
        user.setFirstName(fileType);
        user.setLastName(fileType);
        user.setEmail("");
        // add the user only if no user with this username exists yet
        try {
            // userService has no initializer, so the value set here by the first constant is kept.
            // Adding "= null" to its declaration would reset it after all the constants are built.
            if (userService == null) {
                userService = new HibernateUserService();
                }
            if (userService != null) {
                if (userService.getUser(user.getUsername()) == null) {
                    userService.addUser(user);
                    } else {
                    // An existing user replaces the fresh object, so getUser returns the stored
                    // one.
                    user = userService.getUser(user.getUsername());
                    log.error("User " + user.getUsername() + " exists.");
                    }
                } else {
                log.error("Failed to add user - " + user);
                }
            } catch (DatabaseException dex) {
            // On failure the type is still created, holding the unsaved user.
            log.error("Failed to add static user type - " + fileType, dex);
            }
        }

    public String getFileType() {
        return fileType;
        }

    public String toString() {
        return "RelevanceFileType{" +
               "fileType='" + fileType + "'" +
               "}";
        }
    }
