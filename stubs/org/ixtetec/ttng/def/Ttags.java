/* Stand-in for the maker's org.ixtetec.ttng.def JAXB binding of TextTagger's TTNG output (not published here):
   written from CASAA's callers. */
package org.ixtetec.ttng.def;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <code>&lt;ttags&gt;</code>: holds the sentences (extractions are not bound).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ttags")
public class Ttags {

    private Sentences sentences;

    public Sentences getSentences() {
        return sentences;
    }

    public void setSentences(Sentences sentences) {
        this.sentences = sentences;
    }
}
