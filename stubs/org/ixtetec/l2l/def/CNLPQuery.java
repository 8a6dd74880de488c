/* Stand-in for the maker's org.ixtetec.l2l.def JAXB binding of the CNLPQuery form (not published here):
   written from CASAA's callers. */
package org.ixtetec.l2l.def;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <code>&lt;cnlp:CNLPQuery&gt;</code>: the query text and its keyword terms.
 */
@XmlRootElement(name = "CNLPQuery")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "original", "keywords" })
public class CNLPQuery {

    private String original;

    private KeywordsType keywords;

    public void setOriginal(String original) {
        this.original = original;
    }

    public KeywordsType getKeywords() {
        return keywords;
    }

    public void setKeywords(KeywordsType keywords) {
        this.keywords = keywords;
    }
}
