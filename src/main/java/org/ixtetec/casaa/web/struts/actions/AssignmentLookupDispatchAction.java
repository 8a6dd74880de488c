/*
 * Handles web requests that suggest educational standards for a lesson plan and let a signed-in
 * user record which standards are relevant to it, with all lookups, saves and searches delegated
 * to an AssignmentService obtained once at construction. The suggest and edit actions start each
 * flow by storing a fresh ResultSet in the session, built from a URL query, an uploaded file or
 * keywords alone. The add, edit, delete and more-like-these actions then read that ResultSet and
 * the session "user", so they depend on one of those two running first. After any change, the
 * user's relevance assignment is reloaded, the ResultSet is pruned against it, and the session
 * attributes "relStandards" and "relStandardsSize" are rewritten for the views.
 */
package org.ixtetec.casaa.web.struts.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.apache.struts.validator.DynaValidatorForm;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.relevance.RelevanceAssignment;
import org.ixtetec.casaa.search.MetadataConstraints;
import org.ixtetec.casaa.search.results.ResultSet;
import org.ixtetec.casaa.service.AssignmentService;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.casaa.web.DisplayStandard;
import org.ixtetec.users.User;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.services.ServiceException;
import org.ixtetec.utils.services.ServiceFactory;

public class AssignmentLookupDispatchAction extends AbstractLookupDispatchAction {
    /**
     * Property name under which the key-to-method associations are configured: the fully qualified
     * class name followed by ".keymethod.map.associations".
     */
    public static final String KEY_METHOD_MAP_ASSOCIATIONS_KEY = AssignmentLookupDispatchAction.class.getName()
            + ".keymethod.map.associations";

    /**
     * Shared by all instances; messages go to the log of this class.
     */
    private static Log log = LogFactory.getLog(AssignmentLookupDispatchAction.class);

    /**
     * Set once by init and used by every action; init throws rather than leave the object usable
     * when the lookup itself throws.
     */
    private AssignmentService service;

    /**
     * Construction fails with an IllegalStateException if the service cannot be loaded, so a
     * constructed instance always went through the service lookup and the map loading.
     */
    public AssignmentLookupDispatchAction() {
        super();
        init();
    }

    /**
     * Looks up the service registered as "assignment", then loads the key-method map; each lookup
     * failure is logged and rethrown as an IllegalStateException that keeps the original cause.
     */
    private void init() {
        try {
            service = (AssignmentService) ServiceFactory.getInstance().getService("assignment");
        } catch (ServiceException e) {
            log.error("Failed to obtain AssignmentService.", e);
            e.printStackTrace();
            throw new IllegalStateException("Failed to obtain AssignmentService.", e);
        } catch (IOException e) {
            log.error("Failed to obtain AssignmentService.", e);
            e.printStackTrace();
            throw new IllegalStateException("Failed to obtain AssignmentService.", e);
        } catch (ClassNotFoundException e) {
            log.error("Loaded service is not an instance of AssignmentService.", e);
            e.printStackTrace();
            throw new IllegalStateException("Loaded service is not an instance of AssignmentService.", e);
        }
        // The associations string comes from PropertyHolder under the key above and is parsed by
        // the inherited loadKeymethodMap, which fills the inherited keyMethodMap field.
        String associations = PropertyHolder.getProperty(KEY_METHOD_MAP_ASSOCIATIONS_KEY);
        loadKeymethodMap(associations);
        // Logs the loaded keys and values so the mapping actually in effect can be checked at
        // startup.
        log.error("KeyMethod Map - " + keyMethodMap.keySet() + " Values: " + keyMethodMap.values());
    }

    /**
     * Returns the inherited map filled during init; the same instance is returned on every call.
     */
    protected Map getKeyMethodMap() {
        return keyMethodMap;
    }

    /**
     * Adds the single standard chosen in the tree view (form field "selectedTreeStandard") to the
     * assignment for the lesson plan of the session ResultSet. The forward starts as "failure" and
     * becomes "tree" only after the save and the reload both run for a non-guest user; a missing
     * ResultSet, identifier or standard, or an exception from the save, leaves "failure".
     */
    public ActionForward addFromTreeToAssignment(ActionMapping actionMapping, ActionForm actionForm,
                                                 HttpServletRequest httpServletRequest,
                                                 HttpServletResponse httpServletResponse) throws IOException,
            ServletException {
        log.info("Adding selected standard to existing relevant assignment.");
        ActionForward forward = actionMapping.findForward("failure");
        DynaValidatorForm dForm = (DynaValidatorForm) actionForm;
        ResultSet resultSet = (ResultSet) httpServletRequest.getSession().getAttribute("resultSet");
        if (resultSet != null) {
            LessonPlan lessonPlan = resultSet.getLessonPlan();
            String identifier = (String) dForm.get("selectedTreeStandard");
            if (identifier != null) {
                Standard selectedStandard = service.getStandard(identifier);
                if (selectedStandard != null) {
                    // saveAssignments takes a set, so the one standard is wrapped in a
                    // single-element set.
                    Set standards = new HashSet();
                    standards.add(selectedStandard);
                    try {
                        User user = (User) httpServletRequest.getSession().getAttribute("user");
                        if (user != null && !isGuestUser(user)) {
                            service.saveAssignments(lessonPlan, standards, user);
                            // The reload comes after the save so the session "relStandards"
                            // include the new standard and the ResultSet is pruned against the
                            // updated assignment.
                            fetchRelevanceAssignments(lessonPlan, user, httpServletRequest);
                            forward = actionMapping.findForward("tree");
                        } else {
                            log.error("Failed to obtain valid user information.");
                            forward = actionMapping.findForward("failure");
                        }
                    } catch (Exception e) {
                        log.error("Failed to add selected standard to relevance assignment", e);
                        // TODO display error message and move back
                    }
                }
            }
        }
        return forward;
    }

    /**
     * Loads the user's relevance assignment for a lesson plan and hands it to
     * setupRelevanceAssignments. Any exception is logged only, so on failure the session
     * attributes keep whatever values they held before.
     */
    private void fetchRelevanceAssignments(LessonPlan lessonPlan, User user, HttpServletRequest httpServletRequest) {
        RelevanceAssignment relevanceAssignment = null;
        try {
            relevanceAssignment = service.getRelevanceAssignment(lessonPlan, user);
            setupRelevanceAssignments(relevanceAssignment, httpServletRequest);
        } catch (Exception e) {
            log.error("Failed to obtain RelevanceAssignment for user - " + user, e);
            //TODO FAIL gracefully
        }
    }

    /**
     * Same as the lesson-plan overload, but the assignment is looked up by a query string; used
     * where the lesson plan was chosen by URL (suggest, edit and the query-based
     * suggestStandards).
     */
    private void fetchRelevanceAssignments(String query, User user, HttpServletRequest httpServletRequest) {
        log.info("Reloading relevance assignment - " + query);
        // 3. get updated relevance assignment info and set relStandards and resultSet
        RelevanceAssignment relevanceAssignment = null;
        try {
            relevanceAssignment = service.getRelevanceAssignment(query, user);
            setupRelevanceAssignments(relevanceAssignment, httpServletRequest);
        } catch (Exception e) {
            log.error("Failed to obtain RelevanceAssignment for user - " + user, e);
            //TODO FAIL gracefully
        }
    }

    /**
     * Applies an assignment, or none, to the session. With a null assignment the standards stay
     * null, the ResultSet is pruned with null (nothing marked as assigned) and the session gets a
     * null "relStandards" and a size of 0.
     */
    private void setupRelevanceAssignments(RelevanceAssignment relevanceAssignment, HttpServletRequest httpServletRequest) {
        Set standards = null;
        if (relevanceAssignment != null) {
            standards = relevanceAssignment.getRelStandards();
        } else {
            log.info("No relevance assignment exists for setup.");
        }
        // The ResultSet is read from the session rather than passed in, so callers must have
        // stored it first; suggest and edit do this before they reach here.
        ResultSet resultSet = (ResultSet) httpServletRequest.getSession().getAttribute("resultSet");
        if (resultSet != null) {
            // 4. mark the results that are assigned (none without an assignment)
            service.pruneResultSet(resultSet, standards);
        } else {
            log.error("No result set available.");
            // TODO display error message and move back
        }

        // Runs even when no ResultSet is present, so "relStandards" and "relStandardsSize" are
        // updated on every call.
        setRelevantStandardsVars(httpServletRequest, standards);
    }

    /**
     * Writes the two session attributes the views read. For null standards it writes null and 0;
     * otherwise a set of display wrappers and the size of the input set, so three standards give a
     * size of 3.
     */
    private void setRelevantStandardsVars(HttpServletRequest httpServletRequest, Set standards) {
        Set displayStandards = null;
        Integer size = new Integer(0);
        if (standards != null) {
            displayStandards = constructDisplayStandards(standards);
            size = new Integer(standards.size());
        }
        // 5. update session 'relStandards' and 'relStandardsSize' variables
        httpServletRequest.getSession().setAttribute("relStandards", displayStandards);
        httpServletRequest.getSession().setAttribute("relStandardsSize", size);
    }


    /**
     * Wraps each Standard in a DisplayStandard whose text comes from the service, making one
     * getDisplayText call per standard; an empty input gives an empty set.
     */
    private Set constructDisplayStandards(Set standards) {
        Set displayStandards = new HashSet();
        Iterator iterator = standards.iterator();
        while (iterator.hasNext()) {
            Standard standard = (Standard) iterator.next();
            DisplayStandard dispStandard = new DisplayStandard(standard);
            dispStandard.setDisplayText(service.getDisplayText(standard));
            displayStandards.add(dispStandard);
        }
        return displayStandards;
    }


    /**
     * Adds every standard ticked in the result rows (form field "selectedRows") to the assignment
     * for the session ResultSet's lesson plan and forwards to "results" on success. Each failure
     * path, including no ResultSet, no resolvable rows, a guest or missing user, or an exception
     * from the save, keeps the "failure" forward.
     */
    public ActionForward addToAssignment(ActionMapping actionMapping, ActionForm actionForm,
                                         HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
            throws IOException, ServletException {
        ActionForward forward = actionMapping.findForward("failure");
        DynaValidatorForm dForm = (DynaValidatorForm) actionForm;

        ResultSet resultSet = (ResultSet) httpServletRequest.getSession().getAttribute("resultSet");
        if (resultSet != null) {
            LessonPlan lessonPlan = resultSet.getLessonPlan();
            // 1. obtain selected standards and update relevance assignment
            try {
                // The outer try catches anything thrown while the form rows are resolved to
                // standards, separately from failures of the save itself.
                Set selectedStandards = getSelectedStandards(service, dForm);
                // getSelectedStandards returns null when no rows were sent and an empty set when
                // none of the identifiers resolved; both are treated as nothing selected.
                if (selectedStandards != null && !selectedStandards.isEmpty()) {
                    try {
                        log.info("Saving assignments for lessonplan - " + lessonPlan.getUrls());
                        User user = (User) httpServletRequest.getSession().getAttribute("user");
                        if (user != null && !isGuestUser(user)) {
                            service.saveAssignments(lessonPlan, selectedStandards, user);
                            // 3. get updated relevance assignment info and set relStandards and resultSet
                            fetchRelevanceAssignments(lessonPlan, user, httpServletRequest);
                            forward = actionMapping.findForward("results");
                        } else {
                            log.error("Failed to obtain valid (non-guest) user information from session.");
                        }
                    } catch (Exception e) {
                        log.error("Failed to save assignments for lessonplan - " + lessonPlan, e);
                        // TODO display error message and move back
                    }
                } else {
                    log.error("No standards selected for adding to assignment.");
                    forward = actionMapping.findForward("failure");
                    // TODO display message and go back
                }
            } catch (Exception e) {
                log.error("Failed to save assignments from result set.", e);
                // TODO display message and go back
            }
        } else {
            log.error("No result set available to add assignments to.");
            // TODO display error message and move back
        }
        // getName is called on the chosen forward, so the mapping has to define the "failure" and
        // "results" forwards.
        log.info("Forward: " + forward.getName());
        return forward;
    }

    /**
     * Resolves each identifier in "selectedRows" to a Standard through the given service.
     * Identifiers that resolve to null are logged and skipped, so ["a", "b", "c"] with "b" unknown
     * yields the standards for "a" and "c". Returns null when the field is null or holds no
     * entries, and an empty set when none resolve.
     */
    private Set getSelectedStandards(AssignmentService service, DynaValidatorForm dForm) {
        Set selectedStandards = null;
        String[] selectedRows = (String[]) dForm.get("selectedRows");
        if (selectedRows != null && selectedRows.length > 0) {
            selectedStandards = new HashSet();
            for (int i = 0; i < selectedRows.length; i++) {
                String selectedStandardIdentifier = selectedRows[i];
                Standard standard = service.getStandard(selectedStandardIdentifier);
                if (standard != null) {
                    selectedStandards.add(standard);
                } else {
                    log.error("Failed to obtain standard for standard identifier - " + selectedStandardIdentifier);
                    // TODO display error message and move back

                }
            }
        } else {
            log.error("No rows selected to obtain standards.");
            // TODO display error message and move back
        }
        return selectedStandards;
    }

    /**
     * Removes the user's whole relevance assignment for the lesson plan in the session ResultSet
     * and forwards to "results"; the form "query" appears only in the error log.
     */
    public ActionForward deleteAssignment(ActionMapping actionMapping, ActionForm actionForm,
                                          HttpServletRequest httpServletRequest,
                                          HttpServletResponse httpServletResponse) throws IOException, ServletException {
        ActionForward forward = actionMapping.findForward("failure");
        DynaValidatorForm dForm = (DynaValidatorForm) actionForm;
        String query = (String) dForm.get("query");
        ResultSet resultSet = (ResultSet) httpServletRequest.getSession().getAttribute("resultSet");
        if (resultSet != null) {
            LessonPlan lessonPlan = resultSet.getLessonPlan();
            try {
                User user = (User) httpServletRequest.getSession().getAttribute("user");
                if (user != null && !isGuestUser(user)) {
                    log.info("Deleting relevance assignment for lessonplan - " + lessonPlan.getUrls());
                    service.deleteAssignment(lessonPlan, user);
                    // 3. prune results from resultSet (these will be empty -- just pro forma) and set session variables
                    fetchRelevanceAssignments(lessonPlan, user, httpServletRequest);
                    httpServletRequest.getSession().setAttribute("relStandards", new HashSet());
                    httpServletRequest.getSession().setAttribute("relStandardsSize", new Integer(0));
                    forward = actionMapping.findForward("results");
                } else {
                    log.error("Failed to obtain valid user information.");
                    forward = actionMapping.findForward("failure");
                }
            } catch (Exception e) {
                log.error("Failed to delete relevance assignment for query = " + query, e);
            }
        } else {
            log.error("No result set available to delete assignment for.");
            // TODO display error message and move back
        }
        return forward;
    }

    /**
     * Forwards straight to "results" without reading the form or changing the session.
     */
    public ActionForward done(ActionMapping actionMapping, ActionForm actionForm,
                              HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
            throws IOException, ServletException {
        // TODO clear any session data for editting assignments
        return actionMapping.findForward("results");
    }

    /**
     * Starts an editing session for one lesson plan and always forwards to "relevance" for a
     * non-guest user, even when no lesson plan is found. Any earlier ResultSet is replaced by an
     * empty one and the relevant-standard attributes are cleared first, so a lookup that finds
     * nothing shows no assigned standards.
     */
    public ActionForward edit(ActionMapping actionMapping, ActionForm actionForm,
                              HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
            throws IOException, ServletException {
        log.error("Editing standards.");
        ActionForward forward = null;
        DynaValidatorForm dForm = (DynaValidatorForm) actionForm;
        String queryType = (String) dForm.get("queryType");
        String query = "";

        User user = (User) httpServletRequest.getSession().getAttribute("user");
        if (user != null && !isGuestUser(user)) {
            // create new resultset
            ResultSet resultSet = new ResultSet();
            httpServletRequest.getSession().setAttribute("resultSet", resultSet);
            httpServletRequest.getSession().setAttribute("relStandardsSize", new Integer(0));
            httpServletRequest.getSession().setAttribute("relStandards", null);

            // A "URL" query type looks the lesson plan up by the query text; any other value,
            // including null, falls through to the uploaded-file lookup.
            if (queryType != null && "URL".equals(queryType)) {
                query = (String) dForm.get("query");

                // get lessonplan associated with URL and retrieve RelevanceAssignments based on that
                resultSet.setQueryText(query);
                if (service.hasLessonPlan(query)) {
                    LessonPlan lessonPlan = service.getLessonPlan(query);
                    if (lessonPlan != null) {
                        // set up resultSet
                        resultSet.setLessonPlan(lessonPlan);
                        // Constraints carrying only the user are attached so a later moreLikeThese
                        // has constraints to search with; the file branch below attaches none.
                        MetadataConstraints constraints = new MetadataConstraints();
                        constraints.setUser(user);
                        resultSet.setConstraints(constraints);

                        fetchRelevanceAssignments(query, user, httpServletRequest);
                    } else {
                        log.info("No lessonplan exists for quer - " + query);
                    }
                }
            } else {
                // obtain lessonplan and retrieve RelevanceAssignments based on that
                FormFile formFile = (FormFile) dForm.get("formFile");
                // Uploaded files are keyed by the username-prefixed file name from getFileURI.
                // When there is no file the list holds a single null, but the null check below
                // stops hasLessonPlan from being called with it.
                String fileName = formFile != null ? getFileURI(user, formFile) : null;
                List urls = new ArrayList(1);
                urls.add(fileName);
                if (fileName != null && service.hasLessonPlan(urls)) {
                    LessonPlan lessonPlan = service.getLessonPlan(urls);
                    resultSet.setLessonPlan(lessonPlan);
                    fetchRelevanceAssignments(lessonPlan, user, httpServletRequest);
                } else {
                    log.info("No lessonplan exists for uri - " + fileName);
                }
            }
            // display relevance screen
            forward = actionMapping.findForward("relevance");
        } else {
            log.error("No valid user information found.");
            forward = actionMapping.findForward("failure");
        }

        return forward;
    }

    /**
     * Sends the rows ticked in the form to editAssignment for the session lesson plan, then
     * reloads the assignment and forwards to "results". The selected set is passed as returned, so
     * it may be null or empty.
     */
    public ActionForward editAssignment(ActionMapping actionMapping, ActionForm actionForm,
                                        HttpServletRequest httpServletRequest,
                                        HttpServletResponse httpServletResponse) throws IOException,
            ServletException {
        log.info("Removing selected standards");
        ActionForward forward = actionMapping.findForward("failure");
        DynaValidatorForm dForm = (DynaValidatorForm) actionForm;
        String query = (String) dForm.get("query");
        ResultSet resultSet = (ResultSet) httpServletRequest.getSession().getAttribute("resultSet");
        if (resultSet != null) {
            LessonPlan lessonPlan = resultSet.getLessonPlan();
            User user = (User) httpServletRequest.getSession().getAttribute("user");
            if (user != null && !isGuestUser(user)) {
                try {
                    Set selectedStandards = getSelectedStandards(service, dForm);
                    service.editAssignment(lessonPlan, selectedStandards, user);
                    // 3. reload assignments and set session variables for displaying results
                    fetchRelevanceAssignments(lessonPlan, user, httpServletRequest);
                    forward = actionMapping.findForward("results");
                } catch (Exception e) {
                    log.error("Failed to delete assignment for query - " + query, e);
                }
            } else {
                log.error("No valid user information found.");
                forward = actionMapping.findForward("failure");
            }
        } else {
            log.error("No result set available to delete assignments from.");
            // TODO display error message and move back
        }
        return forward;

    }

    /**
     * Asks the service to incorporate the user's saved judgements, passing true. Afterwards the
     * forward is "results" when the form carries a query and "newSearch" when it is null; a guest
     * or missing user, or any exception, leaves "failure".
     */
    public ActionForward incorporateJudgements(ActionMapping actionMapping, ActionForm actionForm,
                                               HttpServletRequest httpServletRequest,
                                               HttpServletResponse httpServletResponse) throws IOException,
            ServletException {
        log.info("Learning from saved assignments.");
        ActionForward forward = actionMapping.findForward("failure");
        User user = (User) httpServletRequest.getSession().getAttribute("user");
        if (user != null && !isGuestUser(user)) {
            try {
                service.incorporateJudgements(user, true);
                // The form is read only after the service call succeeds, so a failing call never
                // reaches the forward choice.
                DynaValidatorForm dForm = (DynaValidatorForm) actionForm;
                String query = (String) dForm.get("query");
                if (query != null) {
                    forward = actionMapping.findForward("results");
                } else {
                    forward = actionMapping.findForward("newSearch");
                }
            } catch (Exception e) {
                log.error("Failed to learn from user judgements.");
                // TODO display error message and move back
            }
        } else {
            log.error("Failed to obtain valid user information.");
            //TODO relay error to user and move back
        }
        return forward;
    }

    /**
     * Repeats the suggestion for the lesson plan already in the session ResultSet, using its
     * stored constraints and the ticked rows as the seed standards. It works only after a URL- or
     * file-based suggest or edit, because a keyword-only search leaves no lesson plan in the
     * ResultSet.
     */
    public ActionForward moreLikeThese(ActionMapping actionMapping, ActionForm actionForm,
                                       HttpServletRequest httpServletRequest,
                                       HttpServletResponse httpServletResponse) throws IOException, ServletException {

        ActionForward forward = actionMapping.findForward("failure");
        User user = (User) httpServletRequest.getSession().getAttribute("user");
        if (user != null && !isGuestUser(user)) {
            ResultSet resultSet = (ResultSet) httpServletRequest.getSession().getAttribute("resultSet");
            if (resultSet != null) {
                DynaValidatorForm dForm = (DynaValidatorForm) actionForm;
                Set selectedStandards = getSelectedStandards(service, dForm);
                LessonPlan lessonPlan = resultSet.getLessonPlan();
                if (lessonPlan != null) {
                    MetadataConstraints constraints = resultSet.getConstraints();
                    log.info("Suggesting more like these standards for lessonPlan - " + lessonPlan.getUrls());
                    // The seed set may be null or empty and is passed through unchanged to the
                    // service.
                    forward = suggestStandards(lessonPlan, constraints, selectedStandards, httpServletRequest, actionMapping);
                } else {
                    log.error("Failed to obtain lessonplan from ResultSet. Cannot perform more like these operation.");
                    // TODO display error message and move back
                }
            } else {
                log.error("Failed to obtain ResultSet from session. Cannot perform more like these operation.");
                // TODO display error message and move back
            }
        } else {
            log.error("Failed to obtain valid user information.");
            //TODO relay error to user and move back
        }
        return forward;
    }

    /**
     * Every action that changes an assignment rejects a null user as well as one the service
     * reports as a guest.
     */
    private boolean isGuestUser(User user) {
        return service.isGuestUser(user);
    }

    /**
     * Entry point of a search, and the one action open to guest users. It replaces the session
     * ResultSet, builds constraints from keywords, the other form fields and the user, then
     * branches on the query source; failures keep "failure".
     */
    public ActionForward suggest(ActionMapping actionMapping, ActionForm actionForm,
                                 HttpServletRequest httpServletRequest,
                                 HttpServletResponse httpServletResponse) throws IOException, ServletException {

        ActionForward forward = actionMapping.findForward("failure");

        // validate user information and any other information necessary to search

        User user = (User) httpServletRequest.getSession().getAttribute("user");
        if (user != null) {
            log.error("Suggesting standards for user - " + user);
            DynaValidatorForm dForm = (DynaValidatorForm) actionForm;
            setGuestUser(httpServletRequest, user);

            ResultSet resultSet = new ResultSet();
            // The new ResultSet goes into the session before searching because the
            // suggestStandards overloads and setupRelevanceAssignments read it back from there.
            httpServletRequest.getSession(true).setAttribute("resultSet", resultSet);


            MetadataConstraints constraints = new MetadataConstraints();
            resultSet.setConstraints(constraints);

            String keywords = (String) dForm.get("keywords");
            if (keywords != null) {
                log.info("Keywords: " + keywords);
                constraints.setKeywords(keywords);
            }
            // Keywords are applied first, then the remaining form fields through the shared static
            // helper, and the user last, just before the display text is read.
            AbstractAssignAction.setConstraints(dForm, constraints);

            constraints.setUser(user);
            // The display text is taken here, once all constraints are set, and kept for the
            // results page.
            httpServletRequest.getSession().setAttribute("constraintsText", constraints.getDisplayText());

            String useMyAssignments = (String) dForm.get("useMyAssignments");
            // Only the exact value "useMyAssignments" turns on searching the user's feedback; null
            // or any other value turns it off.
            if ("useMyAssignments".equals(useMyAssignments)) {
                constraints.setSearchUserFeedback(true);
            } else {
                constraints.setSearchUserFeedback(false);
            }

            // validate whether using a lesson plan or not
            String query = "";
            String queryType = (String) dForm.get("queryType");
            // Three branches: a "URL" query searches by that URL; otherwise a non-empty uploaded
            // file is parsed into a lesson plan; otherwise the search uses the constraints alone
            // with an empty query.
            if (queryType != null && "URL".equals(queryType)) {
                query = (String) dForm.get("query");
                log.info("Searching using URL - " + query);
                forward = suggestStandards(query, dForm, constraints, httpServletRequest, actionMapping);
                // Loading the assignment by the same query marks the results and fills
                // "relStandards"; when rows were selected, the query-based suggestStandards has
                // already done one reload as well.
                fetchRelevanceAssignments(query, user, httpServletRequest);
            } else {
                FormFile formFile = (FormFile) dForm.get("formFile");
                // A present but zero-length upload counts as no file and falls to the keyword-only
                // branch.
                if (formFile != null && formFile.getFileSize() > 0) {
                    log.info("Searching using uploaded File: " + formFile.getFileName());
                    byte[] fileData = formFile.getFileData();
                    // The String(byte[]) constructor decodes the upload with the platform default
                    // charset.
                    String content = new String(fileData);
                    // The username-prefixed name built by getFileURI is the same key edit builds
                    // for an upload, so both look up lesson plans by the same scheme.
                    String fileName = getFileURI(user, formFile);
                    LessonPlan lessonPlan = service.getLessonPlan(fileName, content);
                    if (lessonPlan != null) {
                        resultSet.setLessonPlan(lessonPlan);

                        // TODO encapsulate constraints/uploadedStandards/irrelstandards/resultSet within the lessonplan???
                        forward = suggestStandards(lessonPlan, dForm, constraints, httpServletRequest, actionMapping);
                        fetchRelevanceAssignments(lessonPlan, user, httpServletRequest);
                    } else {
                        log.error("No lessonplan available for file - " + fileName);
                        forward = actionMapping.findForward("failure");
                    }
                } else {
                    // use metadata constraint
                    log.info("Searching using keywords only.");
                    forward = suggestStandards(query, dForm, constraints, httpServletRequest, actionMapping);
                    // Without a lesson plan there is no assignment to load, so the ResultSet is
                    // pruned with no standards and the session gets a null "relStandards" and a
                    // size of 0.
                    setupRelevanceAssignments(null, httpServletRequest);
                }
            }

        } else {
            log.error("No valid user information present. Cannot perform required operation.");
            //TODO relay error to user and move back
            forward = actionMapping.findForward("failure");
        }

        return forward;
    }


    /**
     * Records the guest check as the string "true" or "false" in the session attribute
     * "isGuestUser".
     */
    private void setGuestUser(HttpServletRequest httpServletRequest, User user) {
        if (!service.isGuestUser(user)) {
            log.info("Setting guest user to false");
            httpServletRequest.getSession().setAttribute("isGuestUser", "false");
        } else {
            log.info("Setting guest user to true");
            httpServletRequest.getSession().setAttribute("isGuestUser", "true");
        }
    }


    /**
     * Joins the username and the client-supplied upload name with "/", so user "user1" uploading
     * "plan.html" gives "user1/plan.html".
     */
    private String getFileURI(User user, FormFile formFile) {
        String path = formFile.getFileName();
        return user.getUsername() + "/" + path;
    }

    /**
     * Runs a lesson-plan-based suggestion into the session ResultSet, whose query text becomes the
     * string form of the plan's URLs, and forwards to "results" on success. Only IOException is
     * caught and logged; a missing service or ResultSet leaves "failure".
     */
    private ActionForward suggestStandards(LessonPlan lessonPlan, MetadataConstraints constraints, Set selectedStandards,
                                           HttpServletRequest httpServletRequest, ActionMapping actionMapping) {
        ActionForward forward = actionMapping.findForward("failure");
        if (service != null) {
            ResultSet resultSet = (ResultSet) httpServletRequest.getSession().getAttribute("resultSet");
            if (resultSet != null) {
                resultSet.setQueryText(lessonPlan.getUrls().toString());
                try {
                    service.suggestStandards(lessonPlan, constraints, selectedStandards, true, resultSet);
                    forward = actionMapping.findForward("results");
                } catch (IOException ioe) {
                    log.error("Failed to suggest standards for lessonplan - " + lessonPlan, ioe);
                    // TODO display error message and fail gracefully
                }
            } else {
                log.error("ResultSet cannot be null.");
                // TODO display error message and fail gracefully
            }
        } else {
            log.error("No AssignmentService available to suggest standards.");
        }
        return forward;
    }

    /**
     * Resolves the ticked rows to seed standards and delegates to the lesson-plan overload above.
     */
    private ActionForward suggestStandards(LessonPlan lessonPlan, DynaValidatorForm dForm, MetadataConstraints constraints,
                                           HttpServletRequest httpServletRequest, ActionMapping actionMapping) {
        Set selectedStandards = getSelectedStandards(service, dForm);
        return suggestStandards(lessonPlan, constraints, selectedStandards, httpServletRequest, actionMapping);
    }

    /**
     * Runs a query-based suggestion into the session ResultSet. A null query is stored as null
     * text but sent to the service as "". With seed rows the service is given them and the
     * assignment is reloaded, with any failure logged; without seeds an empty set is passed.
     * Reaches "results" whenever a ResultSet exists.
     */
    private ActionForward suggestStandards(String query, DynaValidatorForm dForm, MetadataConstraints constraints,
                                           HttpServletRequest httpServletRequest, ActionMapping actionMapping)
            throws IOException {
        ActionForward forward = actionMapping.findForward("failure");
        if (service != null) {
            log.info("Retrieving relevant standards from AssignmentService for query - " + query);
            ResultSet resultSet = (ResultSet) httpServletRequest.getSession().getAttribute("resultSet");
            if (resultSet != null) {
                // The text is stored before the null query is replaced, so the ResultSet keeps a
                // null query as null.
                resultSet.setQueryText(query);
                if (query == null) {
                    query = "";
                }
                try {
                    Set selectedStandards = getSelectedStandards(service, dForm);
                    // With seeds, every exception from the search or the reload is caught by the
                    // inner handler, so only an IOException from the unseeded call below reaches
                    // the outer catch.
                    if (selectedStandards != null && !selectedStandards.isEmpty()) {
                        try {
                            service.suggestStandards(query, constraints, selectedStandards, resultSet);
                            fetchRelevanceAssignments(query, constraints.getUser(), httpServletRequest);
                        } catch (Exception e) {
                            log.error("Failed to suggest standards based on selected result rows.", e);
                            //TODO catch it better (displayerror message and fail gracefully).
                        }
                    } else {
                        service.suggestStandards(query, constraints, new HashSet(), resultSet);
                    }
                } catch (IOException e) {
                    log.error("Caught IOException trying to assign standards.", e);
                    // Rethrown after logging, so the calling action receives it; suggest declares
                    // IOException.
                    throw e;
                }
                // Logs the result count even after a failure caught in the seeded branch, and the
                // forward is still set to "results".
                int size = resultSet.getSize();
                log.info("Retrieved " + size + " standards.");
                forward = actionMapping.findForward("results");
            } else {
                log.error("ResultSet cannot be null.");
                // TODO display error message and fail gracefully
            }

        } else {
            log.info("Failed to obtain AssignmentService from ServiceFactory.");
            //TODO display error message and fail gracefully
            forward = actionMapping.findForward("failure");
        }
        return forward;
    }
}
