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
 * <code>&lt;phrase base=".." pos=".." cat=".."&gt;</code>: a run of tokens (and nested phrases).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "phrase")
public class Phrase {

    @XmlAttribute
    private String base;

    @XmlAttribute
    private String pos;

    @XmlAttribute
    private String cat;

    @XmlElements({ @XmlElement(name = "tok", type = Tok.class),
            @XmlElement(name = "phrase", type = Phrase.class) })
    private List<Object> phraseOrTok = new ArrayList<Object>();

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    /** The live list of {@link Tok} and {@link Phrase} children. */
    public List<Object> getPhraseOrTok() {
        return phraseOrTok;
    }
}
