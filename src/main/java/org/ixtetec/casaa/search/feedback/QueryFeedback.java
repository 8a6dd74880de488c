package org.ixtetec.casaa.search.feedback;

import java.util.List;
import java.util.Set;

/**
 * The purpose of this interface is to define a public interface for
 * classes that will assist in query expansion.
 */
public interface QueryFeedback {
    
    /**
     * Implementors should take whatever steps to initialize the object, but
     * should NOT use any reference to objects like <code>Searcher</code> or
     * <code>IndexReader</code> since those may not have been initialized.
     * The properties for initialization should have the key prefix 
     * <code>name</code>.
     * @param name prefix of the initialization property keys
     * @throws Exception if initialization fails
     */
    public void init(String name) throws Exception;
    
    /**
     * Gets a list of Terms that could be used for feedback purposes.
     * This method will not take in to account the query itself, but
     * only use the terms associated with the Standards passed in.
     * @param standards Set of <code>Standard</code> objects for running
     * feedbacks on.
     * @return List of <code>Term</code> objects.
     */
    public List /* <Term> */ getTerms(Set standards);

}
