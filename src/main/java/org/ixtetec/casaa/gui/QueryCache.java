/*
 * Keeps the most recent query string, lesson plan and search query in one shared, lazily created
 * instance; every getter and setter locks that instance, so a value written by one thread is seen
 * whole by the next reader.
 */
package org.ixtetec.casaa.gui;

/**
 * Maintains cache for last query, last lessonPlan and last search query for current session.
 */
public class QueryCache {
    private static QueryCache ourInstance;
    private String lastQueryString;
    private String lastLessonPlan;
    private String lastSearchQuery;


    private QueryCache() {
    }

    /**
     * Synchronized on the class, so two threads racing on the first call still create only one
     * instance.
     */
    public static synchronized QueryCache getInstance(){
        if(ourInstance == null){
            ourInstance = new QueryCache();
        }
        return ourInstance;
    }

    public synchronized String getLastLessonPlan() {
        return lastLessonPlan;
    }

    public synchronized void setLastLessonPlan(String lastLessonPlan) {
        this.lastLessonPlan = lastLessonPlan;
    }

    public synchronized String getLastQueryString() {
        return lastQueryString;
    }

    public synchronized void setLastQueryString(String lastQueryString) {
        this.lastQueryString = lastQueryString;
    }

    public synchronized String getLastSearchQuery() {
        return lastSearchQuery;
    }

    public synchronized void setLastSearchQuery(String lastSearchQuery) {
        this.lastSearchQuery = lastSearchQuery;
    }
}
