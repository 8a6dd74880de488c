/* Stand-in for the maker's org.ixtetec.l2l library (query formulation; not published here): written from CASAA's callers. */
package org.ixtetec.l2l.format;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.analysis.StopAnalyzer;

/**
 * The shared English stop-word set (Lucene's list), lower-cased.
 */
public class StopwordHandler {

    private static StopwordHandler ourInstance;

    private final Set stopSet;

    private StopwordHandler() {
        Set set = new HashSet();
        for (int i = 0; i < StopAnalyzer.ENGLISH_STOP_WORDS.length; i++) {
            set.add(StopAnalyzer.ENGLISH_STOP_WORDS[i].toLowerCase());
        }
        stopSet = Collections.unmodifiableSet(set);
    }

    public static synchronized StopwordHandler getInstance() {
        if (ourInstance == null) {
            ourInstance = new StopwordHandler();
        }
        return ourInstance;
    }

    public Set getStopSet() {
        return stopSet;
    }
}
