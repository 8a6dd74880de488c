/*
 * Central holder of shared literal values: string keys and forward names that other classes store
 * or look up data under, display length limits, and the separators used when splitting keyword,
 * URL and association strings. Nothing here runs except class initialization, which also computes
 * DEFAULT_USER from RelevanceFileType, so the first use of any member here triggers that lookup.
 */
package org.ixtetec.casaa;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.relevance.RelevanceFileType;
import org.ixtetec.users.User;

public class Constants {

    private static Log log = LogFactory.getLog(Constants.class);

    public static String ASSIGN_ACTION = "assign";
    public static final String SUCCESS = "success";
    public static final String RESULTS = "results";
    public static final String FAILURE = "failure";

    public static final String LOGIN_FORWARD = "login";

    public static final String NEW_SEARCH_FORWARD = "newSearch";
    /**
     * Has the same value as RESULTS, so both constants resolve to the string "results".
     */
    public static final String RESULTS_FORWARD = "results";
    public static final String TREE_FORWARD = "tree";
    public static final String RELEVANCE_FORWARD = "relevance";

    public static final String ASSIGNMENT_SERVICE_NAME= "assignment";
    public static final String SUGGESTED_STANDARDS = "standards";
    public static final String SUGGESTED_STANDARDS_SIZE = "standardsSize";
    public static final String LEARNING_RESOURCE_URL = "learningResourceURL";
    public static final String LEARNING_RESOURCE_CONTENT = "learningResourceContent";
    public static final String COMPLETE_LEARNING_RESOURCE_CONTENT = "completeLearningResourceContent";
    public static final String RESULT_SET = "resultSet";
    public static final String NO_RELEVANT_STANDARDS = "getAssign";
    public static final String USER_KEY = "user";
    public static final String USER_SERVICE_KEY = "userService";

    public static final int STANDARDS_TEXT_DISPLAY_LENGTH = 500;

    public static final String REL_STANDARDS_VAR = "relStandards";
    public static final String REL_STANDARDS_SIZE_VAR = "relStandardsSize";

    public static final int TREE_TEXT_LENGTH = 60;

    public static final String NSES_AUTHOR = "National Science Education Standards (NSES)";

    public static final String QUERY_VAR = "query";
    public static final char KEYWORDS_SEPARATOR = '+';

    /**
     * Delimiter for several URLs given in one search string; AssignStandardsCommand.getURLList
     * tokenizes on it, so "a;b" yields two URLs and repeated delimiters add no empty entries.
     */
    public static final String URL_DELIM = ";";

    public static final String ASSOCIATION_SEPARATOR = ":";

    public static final String STANDARDS_SUGGESTION_SERVICE  = "suggestion.service";
    /**
     * Evaluated once when this class loads, not on each access, so it holds whatever user
     * TOOL_ASSIGNMENTS_FILE returned at that moment; if that call throws, Constants itself fails
     * to initialize.
     */
    public static final User DEFAULT_USER = RelevanceFileType.TOOL_ASSIGNMENTS_FILE.getUser();

    public static final String SETUP_PAGE = "setup";
    public static final String SETUP_SEARCH_FORWARD = "search";
    public static final String CONSTRAINTS = "constraints";
    public static final String IS_GUEST_USER = "isGuestUser";
    public static final String IS_ADMIN_USER = "isAdminUser";
    public static final String STATUS_MESSAGE = "statusMessage";
    public static final String HELP_MESSAGE = "helpMessage";
    public static final String REGISTER_FORWARD = "register";
    public static final String USE_MY_ASSIGNMENTS = "useMyAssignments";
}
