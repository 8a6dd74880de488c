/* Stand-in for the maker's org.ixtetec.l2l library (query formulation; not published here): written from CASAA's callers. */
package org.ixtetec.l2l.ttng2cnlp.handlers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ixtetec.l2l.def.CNLPQuery;
import org.ixtetec.l2l.def.Term;

/**
 * Reads the terms of a CNLPQuery.
 */
public class CNLPQueryHandler {

    private static final String PHRASE_TYPE = "phrase";

    private CNLPQuery cnlpQuery;

    public CNLPQueryHandler(CNLPQuery cnlpQuery) {
        this.cnlpQuery = cnlpQuery;
    }

    /** The text (stem, else original) of each keyword term, in order. */
    public List getTermsList() {
        List terms = new ArrayList();
        if (cnlpQuery != null && cnlpQuery.getKeywords() != null) {
            for (Iterator iterator = cnlpQuery.getKeywords().getTerm().iterator(); iterator.hasNext(); ) {
                Term term = (Term) iterator.next();
                String text = term.getStem() != null ? term.getStem() : term.getOriginal();
                if (text != null) {
                    terms.add(text.trim());
                }
            }
        }
        return terms;
    }

    public static boolean isPhraseTerm(Term term) {
        return PHRASE_TYPE.equalsIgnoreCase(term.getType());
    }
}
