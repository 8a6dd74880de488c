package org.ixtetec.casaa.index.feedback;

import java.util.List;

/**
 * Encapsulates the logic for removing terms from the list of terms to be used for term expansion.
 */
public interface TermFilter {

    void init(String name);
    /**
     * Remove terms from the list of next terms based on a business logic rule.
     * @param terms
     */
    void filterTerms(List terms);
}
