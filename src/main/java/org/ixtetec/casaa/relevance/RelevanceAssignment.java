/*
 * Pairs a user's lesson plan with a set of standards judged relevant to it, and can write that
 * pairing out as one line of text. Equality and hashing compare the lesson plan, the standard set
 * and the user, but not the id. serializeString reads the lesson plan's URL list and each
 * standard's identifier, so lessonPlan and relStandards must both be set before it is called.
 */
package org.ixtetec.casaa.relevance;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.users.User;
import org.ixtetec.utils.strings.StringHelper;

public class RelevanceAssignment
{
    private static Log log = LogFactory.getLog(RelevanceAssignment.class);

    /**
     * Written before every standard identifier, so it also divides the URL block from the first
     * identifier.
     */
    public static final String SERIALIZE_SEPARATOR = "<-->";
    /**
     * Joins the lesson plan's URLs and is not written after the last one.
     */
    public static final char URL_SEPARATOR = ';';
    private LessonPlan lessonPlan;
    private Set relStandards;
    private String id;
    private User user;

    public RelevanceAssignment() {
        }

    public RelevanceAssignment(User user, LessonPlan lessonPlan,
                               Set relStandards) {
        this.user = user;
        this.lessonPlan = lessonPlan;
        this.relStandards = relStandards;
        }

    public RelevanceAssignment(LessonPlan lessonPlan, Set relStandards, String id, User user) {
        this.lessonPlan = lessonPlan;
        this.relStandards = relStandards;
        this.id = id;
        this.user = user;
        }

    public String getId() {
        return id;
        }

    public void setId(String id) {
        this.id = id;
        }

    public LessonPlan getLessonPlan() {
        return lessonPlan;
        }

    public void setLessonPlan(LessonPlan lessonPlan) {
        this.lessonPlan = lessonPlan;
        }

    public Set getRelStandards() {
        return relStandards;
        }

    public void setRelStandards(Set relStandards) {
        this.relStandards = relStandards;
        }

    public User getUser() {
        return user;
        }

    public void setUser(User user) {
        this.user = user;
        }

    /**
     * The id is left out, so two assignments with different ids but the same plan, standards and
     * user are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
            }
        if (!(obj instanceof RelevanceAssignment)) {
            return false;
            }

        final RelevanceAssignment relevanceAssignment = (RelevanceAssignment)obj;

        if (lessonPlan != null ? !lessonPlan.equals(relevanceAssignment.lessonPlan) :
                relevanceAssignment.lessonPlan != null) {
            return false;
            }
        if (relStandards != null ? !relStandards.equals(relevanceAssignment.relStandards) :
                relevanceAssignment.relStandards != null) {
            return false;
            }
        if (user != null ? !user.equals(relevanceAssignment.user) : relevanceAssignment.user != null) {
            return false;
            }

        return true;
        }

    /**
     * Uses the same three fields as equals, each null counting as 0 and combined with multiplier
     * 29, so equal objects hash alike.
     */
    public int hashCode() {
        int result;
        result = (lessonPlan != null ? lessonPlan.hashCode() : 0);
        result = 29 * result + (relStandards != null ? relStandards.hashCode() : 0);
        result = 29 * result + (user != null ? user.hashCode() : 0);
        return result;
        }

    /**
     * For URLs "a" and "b" and standards with identifiers X and Y this gives "a;b<-->X<-->Y" plus
     * the line separator, with standards in the set's iteration order; an empty URL list makes the
     * line start with the separator.
     */
    public String serializeString() {
        StringBuffer sb = new StringBuffer();
        // A null lessonPlan makes this throw NullPointerException.
        List urls = lessonPlan.getUrls();
        int count = urls.size();
        for (int j = 0; j < count; j++) {
            String url = (String)urls.get(j);
            sb.append(url);
            if (j < (count - 1)) {
                sb.append(URL_SEPARATOR);
                }
            }
        // Every element must be a Standard or the cast below throws ClassCastException; a null set
        // throws NullPointerException here.
        Iterator iter = relStandards.iterator();
        while (iter.hasNext()) {
            sb.append(SERIALIZE_SEPARATOR);
            Standard std = (Standard)iter.next();
            sb.append(std.getIdentifier());
            }
        sb.append(StringHelper.LINE_SEP);
        return sb.toString();
        }

    public String toString() {
        return "RelevanceAssignment{" +
               "lessonPlan=" + lessonPlan +
               ", relStandards=" + relStandards +
               ", id='" + id + "'" +
               ", user='" + user + "'" +
               "}";
        }
    }
