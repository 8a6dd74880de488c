/* Stand-in for the maker's org.ixtetec.ttng.def JAXB binding of TextTagger's TTNG output (not published here):
   written from CASAA's callers. */
package org.ixtetec.ttng.def;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <code>&lt;TEXT&gt;</code>: the plain text (<code>orig-text</code>) and its tags (<code>ttags</code>).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEXT", propOrder = { "origText", "ttags" })
public class Text {

    @XmlElement(name = "orig-text")
    private String origText;

    private Ttags ttags;

    public void setOrigText(String origText) {
        this.origText = origText;
    }

    public Ttags getTtags() {
        return ttags;
    }

    public void setTtags(Ttags ttags) {
        this.ttags = ttags;
    }
}
