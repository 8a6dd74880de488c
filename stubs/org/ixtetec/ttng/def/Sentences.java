/* Stand-in for the maker's org.ixtetec.ttng.def JAXB binding of TextTagger's TTNG output (not published here):
   written from CASAA's callers. */
package org.ixtetec.ttng.def;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <code>&lt;sentences&gt;</code>: the list of sentences.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sentences")
public class Sentences {

    @XmlElement(name = "sentence")
    private List<Sentence> sentence = new ArrayList<Sentence>();

    public List<Sentence> getSentence() {
        return sentence;
    }
}
