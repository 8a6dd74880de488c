package org.ixtetec.casaa.index.feedback;

import java.util.List;

/**
 * Provides a scoring methodology for a list of terms.
 */
public interface TermScorer {

    /**
     * Initialize TermScorer with the name of the implementation for properties (e.g. indexDirKey)
     * @param name the name given to this implementation. This value should be used as a namespace
     * for all configuration parameters.
     */
    void init(String name);

    /**
     * Apply a scoring algorithm to the list of terms
     * @param terms the List of terms to be scored
     */
    void scoreTerms(List terms);

}
