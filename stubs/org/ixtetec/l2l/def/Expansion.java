/* Stand-in for the maker's org.ixtetec.l2l.def JAXB binding of the CNLPQuery form (not published here):
   written from CASAA's callers. */
package org.ixtetec.l2l.def;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <code>&lt;cnlp:expansion&gt;text&lt;/cnlp:expansion&gt;</code>: an alternative text for a word term.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "expansion")
public class Expansion {

    @XmlValue
    private String value;

    public String getValue() {
        return value;
    }
}
