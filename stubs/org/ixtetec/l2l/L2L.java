/* Stand-in for the maker's org.ixtetec.l2l library (query formulation; not published here): written from CASAA's callers. */
package org.ixtetec.l2l;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.l2l.def.CNLPQuery;
import org.ixtetec.l2l.def.KeywordsType;
import org.ixtetec.l2l.def.Parts;
import org.ixtetec.l2l.def.Term;
import org.ixtetec.l2l.format.Modifier;
import org.ixtetec.l2l.format.ModifierStatus;
import org.ixtetec.l2l.ttng2cnlp.handlers.TTNGJAXBHandler;
import org.ixtetec.tt.TT;
import org.ixtetec.ttng.def.DOC;
import org.ixtetec.ttng.def.Phrase;
import org.ixtetec.ttng.def.Sentence;
import org.ixtetec.ttng.def.Tok;
import org.ixtetec.utils.classes.ClassHelper;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.xml.JAXBHelper;
import org.ixtetec.utils.xml.XMLHelper;
import org.w3c.dom.Document;

/**
 * Turns text into TTNG (through TextTagger) and into a CNLPQuery: a word term per token and a
 * phrase term (with its parts) per phrase, then the modifiers that the settings name, in order.
 * <p>
 * Settings: <code>org.ixtetec.l2l.L2L.modifiers</code> lists modifier names;
 * <code>org.ixtetec.l2l.L2L.&lt;name&gt;.class</code> names each one's class, which is created
 * once per L2L and given its name through <code>init(name)</code>.
 * </p>
 */
public class L2L {

    private static Log log = LogFactory.getLog(L2L.class);

    public static final String MODIFIERS_KEY = L2L.class.getName() + ".modifiers";

    private static final String TTNG_PACKAGE = "org.ixtetec.ttng.def";

    private static final String WORD_TYPE = "word";

    private static final String PHRASE_TYPE = "phrase";

    private static final String DEFAULT_CAT = "unknown";

    private TT tt;

    private List modifiers;

    public L2L(TT tt) {
        this.tt = tt;
    }

    /** The TTNG document of the text, or null when it cannot be built. */
    public Document ttProcessQuery(String text) {
        return XMLHelper.stringToDocument(JAXBHelper.stringValue(TTNG_PACKAGE, tt.process(text)));
    }

    /** The query of a search text (the text is kept as the query's original). */
    public CNLPQuery getL2L(String text) {
        return getL2L(text, true);
    }

    /**
     * The query of the text.
     * @param keepOriginal whether the query carries the text itself as its original
     *        (left out for long texts such as lesson plans)
     */
    public CNLPQuery getL2L(String text, boolean keepOriginal) {
        DOC doc = tt.process(text);
        KeywordsType keywords = new KeywordsType();
        List sentences = doc.getTEXT().getTtags().getSentences().getSentence();
        for (Iterator iterator = sentences.iterator(); iterator.hasNext(); ) {
            Sentence sentence = (Sentence) iterator.next();
            for (Iterator items = sentence.getPhraseOrTok().iterator(); items.hasNext(); ) {
                Term term = toTerm(items.next());
                if (modify(term)) {
                    keywords.getTerm().add(term);
                }
            }
        }
        CNLPQuery query = new CNLPQuery();
        if (keepOriginal) {
            query.setOriginal(text);
        }
        query.setKeywords(keywords);
        return query;
    }

    private Term toTerm(Object item) {
        Term term = new Term();
        term.setWt("1");
        if (item instanceof Phrase) {
            Phrase phrase = (Phrase) item;
            StringBuffer original = new StringBuffer();
            for (Iterator toks = TTNGJAXBHandler.getInstance().getToks(phrase).iterator(); toks.hasNext(); ) {
                original.append(((Tok) toks.next()).getValue().trim()).append(toks.hasNext() ? " " : "");
            }
            term.setType(PHRASE_TYPE);
            term.setOriginal(original.toString());
            term.setStem(phrase.getBase());
            term.setPOS(phrase.getPos());
            term.setCat(phrase.getCat() != null ? phrase.getCat() : DEFAULT_CAT);
            Parts parts = new Parts();
            for (Iterator children = phrase.getPhraseOrTok().iterator(); children.hasNext(); ) {
                parts.getTerm().add(toTerm(children.next()));
            }
            term.setParts(parts);
        } else {
            Tok tok = (Tok) item;
            term.setType(WORD_TYPE);
            term.setOriginal(tok.getValue().trim());
            term.setStem(tok.getBase());
            term.setPOS(tok.getPos());
            term.setCat(DEFAULT_CAT);
        }
        return term;
    }

    /** Runs the modifiers over the term; false when one of them removes it. */
    private boolean modify(Term term) {
        for (Iterator iterator = getModifiers().iterator(); iterator.hasNext(); ) {
            Modifier modifier = (Modifier) iterator.next();
            if (modifier.processTerm(term) == ModifierStatus.REMOVE) {
                if (log.isDebugEnabled()) {
                    log.debug(modifier.getClass().getName() + " removed " + term);
                }
                return false;
            }
        }
        return true;
    }

    private synchronized List getModifiers() {
        if (modifiers == null) {
            modifiers = new ArrayList();
            List names = PropertyHolder.getListValue(MODIFIERS_KEY);
            if (names == null) {
                log.warn("No query term modifiers named by " + MODIFIERS_KEY);
                return modifiers;
            }
            for (Iterator iterator = names.iterator(); iterator.hasNext(); ) {
                String name = (String) iterator.next();
                String className = PropertyHolder.getProperty(L2L.class.getName() + "." + name + ".class");
                Object modifier = ClassHelper.newInstance(className);
                if (modifier instanceof Modifier) {
                    if (!((Modifier) modifier).init(name)) {
                        log.warn("Modifier " + name + " (" + className + ") found nothing to work with.");
                    }
                    modifiers.add(modifier);
                } else {
                    log.error("Modifier " + name + ": " + className + " is not a usable "
                            + Modifier.class.getName());
                }
            }
        }
        return modifiers;
    }
}
