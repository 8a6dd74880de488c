/*
 * Turns a user's relevance assignments into per-standard term lists and hands them to that user's
 * feedback indexer. performFeedback first groups the assignments into a map from each standard to
 * the set of lesson plans assigned to it. It then walks each standard's child tree down to its
 * leaves, asking the one shared Feedback object for the terms of those lesson plans under each
 * leaf. The collected leaf-to-terms map goes to the indexer in a single call, together with the
 * overwrite flag.
 */
package org.ixtetec.casaa.index.feedback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.relevance.RelevanceAssignment;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.users.User;

public class UserFeedbackManager {
    //Logging Property
    private static Log log = LogFactory.getLog(org.ixtetec.casaa.index.feedback.UserFeedbackManager.class);

    //Bean reference for feedback processing
    private FeedbackManager feedbackManager;

    //Bean Reference for feedback
    private Feedback feedback;

    /**
     * The feedback object is taken once from the FeedbackManager and reused on every call, so all
     * feedback runs share its state; any exception from building the manager propagates to the
     * caller.
     */
    public UserFeedbackManager() throws Exception {
        feedbackManager = new FeedbackManager();
        feedback = feedbackManager.getFeedback();
    }

    /**
     * Synchronized because each leaf step sets the standard and lesson plans on the shared
     * feedback before reading its terms, so interleaved calls could read terms for the wrong
     * standard. Any exception while grouping or collecting is logged, and the indexer is then not
     * called, so nothing is indexed for that run.
     */
    public synchronized void performFeedback(User user, List relAssignments, boolean overwrite) {
        FeedbackIndexer indexer = FeedbackIndexerFactory.getFeedbackIndexer(user);

        //Run Feedback for each of the relevant standards.
        try {
            // Keyed by leaf standard and valued by that leaf's term list; filled by the
            // indexFeedback helpers and passed to the indexer even when it stays empty.
            Map standardsTermsLists = new HashMap();

            //Get the standards and their associated lessonplans.
            Map standardsAssignments = getStandardsAssignments(relAssignments);

            //Perform feedback for each of the relevant standards.
            if (standardsAssignments != null && !standardsAssignments.isEmpty()) {
                Set standards = standardsAssignments.keySet();
                for (Iterator iterator = standards.iterator(); iterator.hasNext();) {
                    Standard standard = (Standard) iterator.next();
                    Set lessonPlans = (Set) standardsAssignments.get(standard);
                    if (lessonPlans != null && !lessonPlans.isEmpty()) {
                        // A standard with children is not indexed itself; only the leaves below it
                        // receive the lesson plans assigned to the parent.
                        List children = standard.getChildren();
                        if (children != null && !children.isEmpty()) {
                            indexFeedback(children, lessonPlans, standardsTermsLists);
                        }
                        else {
                            indexFeedback(standard, lessonPlans, standardsTermsLists);
                        }
                    }
                    else {
                        log.error("Failed to get lessonplans for standard - " + standard.getIdentifier());
                    }
                }
            }

            indexer.indexFeedback(standardsTermsLists, overwrite);
        }
        catch (Exception e) {
            log.error("Failed to obtain standards assignments map.", e);
        }
    }

    /**
     * Depth-first descent: each child that has its own children is expanded further, and each leaf
     * goes to the single-standard overload with the lesson plans of the top-level standard it came
     * from.
     */
    private void indexFeedback(List children, Set lessonPlans, Map standardsTermsLists) {
        for (Iterator iterator = children.iterator(); iterator.hasNext();) {
            Standard child = (Standard) iterator.next();
            List grandChildren = child.getChildren();
            if (grandChildren != null && !grandChildren.isEmpty()) {
                indexFeedback(grandChildren, lessonPlans, standardsTermsLists);
            }
            else {
                indexFeedback(child, lessonPlans, standardsTermsLists);
            }
        }
    }

    private void indexFeedback(Standard standard, Set lessonPlans, Map standardsTermsLists) {
        if (isIndexable(standard)) {
            log.debug("Adding feedback for standard - "
                    + standard.getAuthor() + "-" + standard.getTopic() + ":"
                    + standard.getIdentifier());
            // Both setters must run before getTerms, since the terms are drawn from the standard
            // and lesson plans that feedback currently holds.
            feedback.setStandard(standard);
            feedback.setLessonPlans(lessonPlans);

            //Get the terms from the lesson plans
            List termList = feedback.getTerms();

            //Store the relevant terms for this standard
            List children = standard.getChildren();
            // Only childless standards are stored. If the same leaf is reached from two assigned
            // standards, the later put replaces the earlier term list.
            if (children == null || children.isEmpty()) {
                if (termList != null && !termList.isEmpty()) {
                    standardsTermsLists.put(standard, termList);
                }
                else {
                    log.error("No Terms obtained from lessonplans for standard - "
                            + standard.getIdentifier());
                }
            }
        }
    }

    /**
     * The standard will be indexable if it is the leaf standard item.
     */
    private boolean isIndexable(Standard standard) {
        // A standard whose depth is not LEAF is skipped without logging, even when it has no
        // children.
        return standard.getDepth().equals(Standard.LEAF);
    }

    /**
     * Groups assignments by standard: A with lesson plan p1 and standards {s1, s2}, plus B with p2
     * and {s1}, gives {s1: {p1, p2}, s2: {p1}}. Lesson plans are kept in a HashSet, so plans with
     * equal url lists collapse into one entry. A null list yields an empty map after an error is
     * logged.
     */
    private Map getStandardsAssignments(List relAssignments) throws Exception {
        Map standardsAssignments = new HashMap();
        if (relAssignments != null) {
            for (Iterator iterator = relAssignments.iterator(); iterator.hasNext();) {
                RelevanceAssignment relevanceAssignment = (RelevanceAssignment) iterator.next();
                Set standards = relevanceAssignment.getRelStandards();
                for (Iterator standardsIter = standards.iterator(); standardsIter.hasNext();) {
                    Standard standard = (Standard) standardsIter.next();
                    LessonPlan lessonPlan = relevanceAssignment.getLessonPlan();
                    // Assignments without a lesson plan add nothing to the map, but each of their
                    // standards is logged.
                    if (lessonPlan != null) {
                        if (standardsAssignments.containsKey(standard)) {
                            ((Set) standardsAssignments.get(standard)).add(lessonPlan);
                        }
                        else {
                            Set lpSet = new HashSet();
                            lpSet.add(lessonPlan);
                            standardsAssignments.put(standard, lpSet);
                        }
                    }
                    else {
                        log.error("No lessonplan found in relevant assignment for standard - " + standard);
                    }
                }
            }

        }
        else {
            log.error("No relevance assignments available for performing feedback.");
        }

        return standardsAssignments;
    }
}
