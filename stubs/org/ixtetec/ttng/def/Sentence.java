/* Stand-in for the maker's org.ixtetec.ttng.def JAXB binding of TextTagger's TTNG output (not published here):
   written from CASAA's callers. */
package org.ixtetec.ttng.def;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <code>&lt;sentence sid=".."&gt;</code>: tokens and phrases in text order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sentence")
public class Sentence {

    @XmlAttribute
    private String sid;

    @XmlElements({ @XmlElement(name = "tok", type = Tok.class),
            @XmlElement(name = "phrase", type = Phrase.class) })
    private List<Object> phraseOrTok = new ArrayList<Object>();

    public void setSid(String sid) {
        this.sid = sid;
    }

    /** The live list of {@link Tok} and {@link Phrase} children. */
    public List<Object> getPhraseOrTok() {
        return phraseOrTok;
    }
}
