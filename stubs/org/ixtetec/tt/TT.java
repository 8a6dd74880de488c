/* Stand-in for the maker's org.ixtetec.tt TextTagger engine (not published here): written from CASAA's callers.
   No engine and no server: it tags in process with simple rules. */
package org.ixtetec.tt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.PorterStemFilter;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.ixtetec.ttng.def.DOC;
import org.ixtetec.ttng.def.Phrase;
import org.ixtetec.ttng.def.Sentence;
import org.ixtetec.ttng.def.Sentences;
import org.ixtetec.ttng.def.Text;
import org.ixtetec.ttng.def.Tok;
import org.ixtetec.ttng.def.Ttags;

/**
 * TextTagger stand-in. Whatever the {@link Config} asks for, it tags in process:
 * sentences, tokens with offsets (from the sentence start), a lower-case base form
 * (Porter stem; function words are kept whole), a part of speech from simple rules,
 * and runs of adjectives and nouns ending in a noun as phrases (pos "CN", cat "unknown").
 */
public class TT {

    private static Log log = LogFactory.getLog(TT.class);

    private static final int RUNNING = 1;

    private static final Pattern TOKEN = Pattern.compile(
            "\\d+(?:[.,]\\d+)*|[A-Za-z]+(?:-[A-Za-z]+)*|'s|\\S");

    private static final Map LEXICON = new HashMap();

    static {
        lexicon("DT", "the a an this that these those each every some any all no another both");
        lexicon("IN", "of in on at by for with from into about as through between during over under "
                + "after before without within among than upon across along around against since until while "
                + "because if whether although though");
        lexicon("TO", "to");
        lexicon("CC", "and or but nor");
        lexicon("PRP", "i you he she it we they me him her us them");
        lexicon("PRP$", "my your his its our their");
        lexicon("MD", "can could will would shall should may might must");
        lexicon("VBZ", "is has does");
        lexicon("VBP", "are have do");
        lexicon("VBD", "was were had did");
        lexicon("VB", "be");
        lexicon("VBN", "been");
        lexicon("WDT", "which what who whom whose");
        lexicon("RB", "not also very how when where why then there so more most");
    }

    private static void lexicon(String pos, String words) {
        String[] list = words.split(" ");
        for (int i = 0; i < list.length; i++) {
            LEXICON.put(list[i], pos);
        }
    }

    public TT(Config config) {
        if ("freestanding".equalsIgnoreCase(config.getServerType())) {
            log.info("TextTagger stand-in: freestanding server " + config.getFreestandingServerAddress()
                    + " asked for; tagging in process.");
        } else {
            log.info("TextTagger stand-in: tagging in process.");
        }
    }

    /** 1 (running): the stand-in is ready as soon as it is built. */
    public int getState() {
        return RUNNING;
    }

    /** Tags <code>text</code> into a TTNG document. */
    public DOC process(String text) {
        Sentences sentences = new Sentences();
        List toks = new ArrayList();
        int sentenceStart = -1;
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            String word = matcher.group();
            if (sentenceStart < 0) {
                sentenceStart = matcher.start();
            }
            Tok tok = new Tok();
            tok.setTid(String.valueOf(toks.size()));
            tok.setValue(word);
            tok.setOffset(String.valueOf(matcher.start() - sentenceStart));
            tok.setLength(String.valueOf(word.length()));
            tok.setPos(getPos(word, toks.isEmpty()));
            tok.setBase(getBase(word));
            toks.add(tok);
            if (word.equals(".") || word.equals("!") || word.equals("?")) {
                addSentence(sentences, toks);
                toks = new ArrayList();
                sentenceStart = -1;
            }
        }
        if (!toks.isEmpty()) {
            addSentence(sentences, toks);
        }
        Ttags ttags = new Ttags();
        ttags.setSentences(sentences);
        Text textElement = new Text();
        textElement.setOrigText(text);
        textElement.setTtags(ttags);
        DOC doc = new DOC();
        doc.setDOCID("0");
        doc.setTEXT(textElement);
        return doc;
    }

    /** Adds a sentence of the toks, grouping adjective/noun runs that end in a noun into phrases. */
    private void addSentence(Sentences sentences, List toks) {
        Sentence sentence = new Sentence();
        sentence.setSid("S" + sentences.getSentence().size());
        int i = 0;
        while (i < toks.size()) {
            int end = i;
            int lastNoun = -1;
            while (end < toks.size() && isNominal(((Tok) toks.get(end)).getPos())) {
                if (((Tok) toks.get(end)).getPos().startsWith("N")) {
                    lastNoun = end;
                }
                end++;
            }
            if (lastNoun > i) {
                Phrase phrase = new Phrase();
                StringBuffer base = new StringBuffer();
                for (int j = i; j <= lastNoun; j++) {
                    Tok tok = (Tok) toks.get(j);
                    phrase.getPhraseOrTok().add(tok);
                    base.append(j > i ? " " : "").append(tok.getBase());
                }
                phrase.setBase(base.toString());
                phrase.setPos("CN");
                phrase.setCat("unknown");
                sentence.getPhraseOrTok().add(phrase);
                i = lastNoun + 1;
            } else {
                sentence.getPhraseOrTok().add(toks.get(i));
                i++;
            }
        }
        sentences.getSentence().add(sentence);
    }

    private static boolean isNominal(String pos) {
        return pos.equals("JJ") || pos.equals("NN") || pos.equals("NNS") || pos.equals("NP");
    }

    private static String getPos(String word, boolean sentenceStart) {
        String lower = word.toLowerCase();
        char first = word.charAt(0);
        if (LEXICON.containsKey(lower)) {
            return (String) LEXICON.get(lower);
        }
        if (Character.isDigit(first)) {
            return "CD";
        }
        if (lower.equals("'s")) {
            return "POS";
        }
        if (!Character.isLetter(first)) {
            return word;
        }
        if (Character.isUpperCase(first) && !sentenceStart) {
            return "NP";
        }
        if (lower.endsWith("ly")) {
            return "RB";
        }
        if (lower.endsWith("ing") && lower.length() > 4) {
            return "VBG";
        }
        if (lower.endsWith("ed") && lower.length() > 3) {
            return "VBD";
        }
        if (lower.matches(".*(ous|ful|ive|able|ible|al|ic|less|ary)")) {
            return "JJ";
        }
        if (lower.endsWith("s") && !lower.matches(".*(ss|us|is)")) {
            return "NNS";
        }
        return "NN";
    }

    /** Lower case; words of the lexicon, numbers and symbols stay whole, other words are stemmed. */
    private static String getBase(String word) {
        String lower = word.toLowerCase();
        if (LEXICON.containsKey(lower) || !Character.isLetter(lower.charAt(0))) {
            return lower;
        }
        try {
            Token token = new PorterStemFilter(new OneToken(lower)).next();
            return token.termText();
        } catch (IOException e) {
            return lower;
        }
    }

    /** A token stream of one word, to run the stemmer on. */
    private static class OneToken extends TokenStream {
        private String word;

        OneToken(String word) {
            this.word = word;
        }

        public Token next() {
            Token token = word == null ? null : new Token(word, 0, word.length());
            word = null;
            return token;
        }
    }
}
