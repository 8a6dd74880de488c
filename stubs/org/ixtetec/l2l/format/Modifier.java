/* Stand-in for the maker's org.ixtetec.l2l library (query formulation; not published here): written from CASAA's callers. */
package org.ixtetec.l2l.format;

import org.ixtetec.l2l.def.Term;

/**
 * A step that L2L applies to each query term, in the order the settings name them.
 */
public interface Modifier {

    /**
     * Sets the modifier up; <code>name</code> is its name in the settings (a key prefix).
     * @return false when it found nothing to work with
     */
    boolean init(String name);

    /** Changes the term in place, or asks for it to be removed. */
    ModifierStatus processTerm(Term term);
}
