/* Stand-in for the maker's org.ixtetec.l2l library (query formulation; not published here): written from CASAA's callers. */
package org.ixtetec.l2l.ttng2cnlp.handlers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.ixtetec.ttng.def.DOC;
import org.ixtetec.ttng.def.Phrase;
import org.ixtetec.ttng.def.Sentences;
import org.ixtetec.ttng.def.Tok;

/**
 * Walks a TTNG document bound with JAXB. Shared: set the input, then read.
 */
public class TTNGJAXBHandler {

    private static TTNGJAXBHandler ourInstance;

    private DOC doc;

    private TTNGJAXBHandler() {
    }

    public static synchronized TTNGJAXBHandler getInstance() {
        if (ourInstance == null) {
            ourInstance = new TTNGJAXBHandler();
        }
        return ourInstance;
    }

    public void setInput(DOC doc) {
        this.doc = doc;
    }

    /** The sentences of the current document, or null when it has none. */
    public Sentences getSentences() {
        if (doc == null || doc.getTEXT() == null || doc.getTEXT().getTtags() == null) {
            return null;
        }
        return doc.getTEXT().getTtags().getSentences();
    }

    /** The {@link org.ixtetec.ttng.def.Sentence}s held by <code>sentences</code>. */
    public List getSentenceList(Sentences sentences) {
        if (sentences == null) {
            return Collections.EMPTY_LIST;
        }
        return sentences.getSentence();
    }

    /** All {@link Tok}s under the phrase, nested phrases included, in text order. */
    public List getToks(Phrase phrase) {
        List toks = new ArrayList();
        for (Iterator iterator = phrase.getPhraseOrTok().iterator(); iterator.hasNext(); ) {
            Object child = iterator.next();
            if (child instanceof Phrase) {
                toks.addAll(getToks((Phrase) child));
            } else {
                toks.add(child);
            }
        }
        return toks;
    }
}
