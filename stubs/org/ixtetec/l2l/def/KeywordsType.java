/* Stand-in for the maker's org.ixtetec.l2l.def JAXB binding of the CNLPQuery form (not published here):
   written from CASAA's callers. */
package org.ixtetec.l2l.def;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <code>&lt;cnlp:keywords&gt;</code>: the query terms in text order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "keywordsType")
public class KeywordsType {

    private List<Term> term = new ArrayList<Term>();

    /** The live list of {@link Term}s. */
    public List<Term> getTerm() {
        return term;
    }
}
