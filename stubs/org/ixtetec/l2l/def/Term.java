/* Stand-in for the maker's org.ixtetec.l2l.def JAXB binding of the CNLPQuery form (not published here):
   written from CASAA's callers. */
package org.ixtetec.l2l.def;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <code>&lt;cnlp:term type="word|phrase" wt=".." cat=".." POS=".."&gt;</code> with its
 * original text, stem (base form), parts (phrases) and expansions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "term", propOrder = { "original", "stem", "parts", "expansion" })
public class Term {

    @XmlAttribute
    private String type;

    @XmlAttribute
    private String wt;

    @XmlAttribute
    private String cat;

    @XmlAttribute(name = "POS")
    private String pos;

    private String original;

    private String stem;

    @XmlElement(type = Parts.class)
    private PartsType parts;

    private List<Expansion> expansion = new ArrayList<Expansion>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWt() {
        return wt;
    }

    public void setWt(String wt) {
        this.wt = wt;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getPOS() {
        return pos;
    }

    public void setPOS(String pos) {
        this.pos = pos;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getStem() {
        return stem;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    /** The sub-terms of a phrase term (a {@link Parts}), or null. */
    public PartsType getParts() {
        return parts;
    }

    public void setParts(Parts parts) {
        this.parts = parts;
    }

    /** The live list of {@link Expansion}s. */
    public List<Expansion> getExpansion() {
        return expansion;
    }

    public String toString() {
        return "Term{type=" + type + ", original=" + original + ", stem=" + stem + ", POS=" + pos
                + ", cat=" + cat + ", wt=" + wt + "}";
    }
}
