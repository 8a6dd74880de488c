/* Stand-in for the maker's org.ixtetec.ttng.def JAXB binding of TextTagger's TTNG output (not published here):
   written from CASAA's callers. */
package org.ixtetec.ttng.def;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The TTNG document: <code>&lt;DOC&gt;&lt;DOCID/&gt;&lt;TEXT&gt;...&lt;/TEXT&gt;&lt;/DOC&gt;</code>.
 */
@XmlRootElement(name = "DOC")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "docid", "text" })
public class DOC {

    @XmlElement(name = "DOCID")
    private String docid;

    @XmlElement(name = "TEXT")
    private Text text;

    public void setDOCID(String docid) {
        this.docid = docid;
    }

    public Text getTEXT() {
        return text;
    }

    public void setTEXT(Text text) {
        this.text = text;
    }
}
