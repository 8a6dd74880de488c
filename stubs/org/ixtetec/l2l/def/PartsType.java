/* Stand-in for the maker's org.ixtetec.l2l.def JAXB binding of the CNLPQuery form (not published here):
   written from CASAA's callers. */
package org.ixtetec.l2l.def;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Type of <code>&lt;cnlp:parts&gt;</code>: the sub-terms of a phrase term.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "partsType")
public class PartsType {

    private List<Term> term = new ArrayList<Term>();

    /** The live (mutable) list of sub-{@link Term}s. */
    public List<Term> getTerm() {
        return term;
    }
}
