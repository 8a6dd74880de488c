/*
 * Removes stop words from a term and its nested sub-terms. If a term's lowercased, trimmed stem is
 * in the stop set or shorter than two characters, the whole term is marked REMOVE. Otherwise its
 * parts are walked recursively, and matching sub-terms are deleted from their lists in place. The
 * stop set comes from the shared StopwordHandler during init, and setStopSet can replace it.
 */
package org.ixtetec.casaa.search.l2l;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.l2l.def.Parts;
import org.ixtetec.l2l.def.Term;
import org.ixtetec.l2l.format.AbstractModifier;
import org.ixtetec.l2l.format.ModifierStatus;
import org.ixtetec.l2l.format.StopwordHandler;
import org.ixtetec.l2l.format.filters.TermFilter;

public class RecursiveStopWordsTermFilter extends AbstractModifier
        implements TermFilter {

    private static Log log = LogFactory.getLog(
            RecursiveStopWordsTermFilter.class);
    private Set stopwordsSet = new HashSet();

    public boolean init(String name) {
        super.init(name);
        // Until init runs, the field holds an empty set, so only the length check can remove a
        // term.
        stopwordsSet = StopwordHandler.getInstance().getStopSet();
        return true;
    }


    public ModifierStatus processTerm(Term term) {
        ModifierStatus status = ModifierStatus.NO_CHANGE;
        String termText = term.getStem();
        if (termText == null) {
            status = ModifierStatus.NO_CHANGE;
        } else {
            termText = termText.toLowerCase().trim();
            // For example, " The " becomes "the" and matches the set, and "x" fails the
            // two-character minimum.
            if (stopwordsSet.contains(termText) || termText.length() < 2) {
                status = ModifierStatus.REMOVE;
            } else {
                status = processSubTerms(term);
            }

        }
        return status;
    }

    private ModifierStatus processSubTerms(Term term) {
        ModifierStatus status = ModifierStatus.NO_CHANGE;
        Parts parts = (Parts) term.getParts();
        if (parts != null) {
            List subTerms = parts.getTerm();
            if (subTerms != null) {
                List removeTerms = new ArrayList();
                Iterator iterator = subTerms.iterator();
                while (iterator.hasNext()) {
                    Term subTerm = (Term) iterator.next();
                    String termText = subTerm.getStem();
                    if (termText != null) {
                        // Sub-term stems are lowercased but, unlike the top-level stem, not
                        // trimmed before the lookup.
                        termText = termText.toLowerCase();
                        if (stopwordsSet.contains(termText) ||
                            termText.length() < 2) {
                            removeTerms.add(subTerm);
                        } else {
                            // Each kept sub-term's recursive result overwrites status.
                            status = processSubTerms(subTerm);
                        }
                    }
                }

                // Removal waits until iteration ends, because changing the list during iteration
                // would make the iterator throw ConcurrentModificationException.
                if (!removeTerms.isEmpty()) {
                    subTerms.removeAll(removeTerms);
                    status = ModifierStatus.CHANGED;
                }
            }
        }
        return status;
    }

    public void setStopSet(Set stopSet) {
        this.stopwordsSet = stopSet;
    }
}
