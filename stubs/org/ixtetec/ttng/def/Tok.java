/* Stand-in for the maker's org.ixtetec.ttng.def JAXB binding of TextTagger's TTNG output (not published here):
   written from CASAA's callers. */
package org.ixtetec.ttng.def;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <code>&lt;tok tid=".." base=".." pos=".." offset=".." length=".."&gt;surface&lt;/tok&gt;</code>.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tok")
public class Tok {

    @XmlValue
    private String value;

    @XmlAttribute
    private String tid;

    @XmlAttribute
    private String base;

    @XmlAttribute
    private String pos;

    @XmlAttribute
    private String offset;

    @XmlAttribute
    private String length;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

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

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setLength(String length) {
        this.length = length;
    }
}
