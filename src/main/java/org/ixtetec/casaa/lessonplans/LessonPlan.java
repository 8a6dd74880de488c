/*
 * Holds a lesson plan's text, url list, id and l2l string as a mutable bean whose equality and
 * hash depend on its urls alone, which decides how plans merge in hash sets.
 */
package org.ixtetec.casaa.lessonplans;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LessonPlan {
    //Logging Property
    private static Log log = LogFactory.getLog(LessonPlan.class);
    private String text;
    private List urls;
    private String id;
    private String l2l;

    public LessonPlan() {
        id = "";
    }

    /**
     * Unlike the other two constructors, this one leaves id null, and urls stays null as well.
     */
    public LessonPlan(String text) {
        this.text = text;
    }

    public LessonPlan(String text, List urls) {
        this.text = text;
        this.urls = urls;
        id = "";
    }


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }

    public String getL2l() {
        return l2l;
    }


    public void setL2l(String l2l) {
        this.l2l = l2l;
    }


    public String getText() {
        return text;
    }


    public void setText(String text) {
        this.text = text;
    }


    public List getUrls() {
        return urls;
    }


    public void setUrls(List urls) {
        // Changing urls after a plan is placed in a hash set changes its hash, so the set may no
        // longer find it.
        this.urls = urls;
    }

    /**
     * LessonPlan equality based on equality of urls. Two lessonplans
     * are the same if all there urls are the same.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LessonPlan)) return false;

        final LessonPlan lessonPlan = (LessonPlan) o;

        // Text, id and l2l are ignored here; two plans that both have null urls count as equal.
        if (urls != null ? !urls.equals(lessonPlan.urls) : lessonPlan.urls != null) return false;

        return true;
    }

    public int hashCode() {
        int result;
        // Hashes the list's string form rather than the list itself; a null url list hashes to 0,
        // in line with equals treating two null lists as equal.
        result = (urls != null ? urls.toString().hashCode() : 0);
        return result;
    }


    public String toString() {
        return "LessonPlan{" +
                "text='" + text + "'" +
                ", urls=" + urls +
                ", id='" + id + "'" +
                ", l2l='" + l2l + "'" +
                "}";
    }
}
