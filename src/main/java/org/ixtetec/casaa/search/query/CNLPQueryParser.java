/*
 * Turns a CNLPQuery's keyword terms into a Lucene BooleanQuery over a configurable contents field,
 * and optionally over a feedback field as well. setInput casts the input and calls parse, which
 * walks the keyword terms and asks term2Query for one subquery per term. term2Query recurses into
 * the parts of phrase terms and widens word terms with their expansions. Boosts come from
 * getBoost, which multiplies a per-type configured factor by the term's weight string. Instances
 * come only from getInstance, and the query built by setInput is read back with getQuery.
 */
package org.ixtetec.casaa.search.query;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.ixtetec.l2l.def.CNLPQuery;
import org.ixtetec.l2l.def.Expansion;
import org.ixtetec.l2l.def.KeywordsType;
import org.ixtetec.l2l.def.PartsType;
import org.ixtetec.l2l.def.Term;
import org.ixtetec.utils.properties.PropertyHolder;

public class CNLPQueryParser {
    private static Log log = LogFactory.getLog(CNLPQuery.class);
    /**
     * Per-type boost factors are read once, at class load, from properties keyed by this class
     * name. The defaults rank a whole phrase term (1.5) above a single word (1.0), a sub-phrase
     * (0.75), the sloppy phrase (0.5) and an expansion word (0.25).
     */
    private static final String WHOLE_PHRASE_TERM_BOOST_KEY =
            CNLPQueryParser.class.getName() + ".phrase.term.boost";
    private static final float WHOLE_PHRASE_TERM_BOOST = PropertyHolder.
            getFloatProperty(WHOLE_PHRASE_TERM_BOOST_KEY, 1.5f);
    private static final String SINGLE_TERM_BOOST_KEY =
            CNLPQueryParser.class.getName() + ".term.boost";
    private static final float SINGLE_TERM_BOOST = PropertyHolder.
            getFloatProperty(SINGLE_TERM_BOOST_KEY, 1.0f);
    private static final String SUB_PHRASE_TERM_BOOST_KEY =
            CNLPQueryParser.class.getName() + ".subphrase.term.boost";
    private static final float SUB_PHRASE_TERM_BOOST = PropertyHolder.
            getFloatProperty(SUB_PHRASE_TERM_BOOST_KEY, 0.75f);
    private static final String PHRASE_BOOST_KEY = CNLPQueryParser.class.getName() +
                                                   ".phrase.boost";
    private static final float PHRASE_BOOST = PropertyHolder.getFloatProperty(
            PHRASE_BOOST_KEY, 0.5f);
    private static final String EXPANSION_LIST_BOOST_KEY =
            CNLPQueryParser.class.getName() + ".expansion.list.boost";
    private static final float EXPANSION_LIST_BOOST = PropertyHolder.
            getFloatProperty(EXPANSION_LIST_BOOST_KEY, 0.25f);


    private CNLPQuery cnlpQuery;

    /**
     * Result of the last parse that got past the null-keywords check. It is replaced there by a
     * fresh BooleanQuery, and left unchanged when the keywords are null or setInput's cast fails.
     */
    private BooleanQuery query;
    private static final String CONTENTS_FIELD_KEY = CNLPQueryParser.class.
            getName() + ".contents.field";

    /**
     * Field name used for every non-feedback term query; it is read from properties and defaults
     * to contents.
     */
    private static final String searchField = PropertyHolder.getProperty(
            CONTENTS_FIELD_KEY, "contents");

    /**
     * Type names are matched case-insensitively in getBoost. Parts of a phrase get a sub_ prefix,
     * so a word inside a phrase looks up sub_word.
     */
    private static final String PHRASE_QUERY_TYPE = "phraseQuery";
    private static final String PHRASE_TYPE = "phrase";
    private static final String WORD_TYPE = "word";
    private static final String SUB_PHRASE_TYPE = "sub_phrase";
    private static final String SUB_WORD_TYPE = "sub_word";
    private static final String EXPANSION_WORD_TYPE = "expansion_word";
    private static final String FEEDBACK_FIELD = "feedback";

    /**
     * Set from a property in init at construction; the setter can override it before setInput is
     * called.
     */
    private boolean searchFeedback;

    public boolean isSearchFeedback() {
        return searchFeedback;
    }

    public void setSearchFeedback(boolean searchFeedback) {
        this.searchFeedback = searchFeedback;
    }

    private static final String SEARCH_FEEDBACK_KEY = CNLPQueryParser.class.
            getName() + ".search.feedback";


    private CNLPQueryParser() {
        init();
    }

    private void init() {
        searchFeedback = PropertyHolder.getBooleanProperty(
                SEARCH_FEEDBACK_KEY, false);
    }

    public Query getQuery() {
        return query;
    }

    /**
     * Runtime exceptions thrown while parsing are swallowed, so getQuery may return a partly built
     * query. A null argument passes the cast and then fails inside parse, which ends up in the
     * same catch.
     */
    public void setInput(Object o) {
        // failures are ignored silently; the query stays as it was
        try {
            this.cnlpQuery = (CNLPQuery) o;
        } catch (ClassCastException cce) {
            return;
        }
        try {
            parse();
        } catch (RuntimeException re) {
        }
    }

    private void parse() throws RuntimeException {
        KeywordsType keywords = cnlpQuery.getKeywords();
        if (keywords == null) {
            return;
        }

        // Every clause is added with required and prohibited both false. A document therefore
        // matches if any term's subquery matches, and it scores higher the more subqueries match.
        query = new BooleanQuery();

        boolean required = false;
        boolean prohibited = false;

        List terms = keywords.getTerm();

        // An empty or missing term list leaves the freshly created, empty BooleanQuery as the
        // result.
        if (terms == null || terms.size() < 1) {
            log.error(
                    "Bad CNLPQuery object. Parsing to Lucene query failed.");
            return;
        }
        Iterator iterator = terms.iterator();

        PhraseQuery pquery = new PhraseQuery();

        while (iterator.hasNext()) {
            Term term = (Term) iterator.next();
            if (term == null) {
                continue;
            }

            //add the term to the phrase query
            pquery.add(new org.apache.lucene.index.Term(searchField,
                    term.getStem()));

            pquery.setBoost(getFloatWt(term.getWt()));

            Query termQuery = term2Query(term, searchField);
            if (termQuery != null) {
                query.add(termQuery, required, prohibited);
            } else {
                log.error("Bad term: " + getTermText(term) +
                          " in CNLPQuery object. Skipping parse for the term.");
            }
            // With searchFeedback on, the same term is also queried against the feedback field, so
            // each term can add two optional clauses.
            if (searchFeedback) {
                termQuery = term2Query(term, FEEDBACK_FIELD);
                if (termQuery != null) {
                    query.add(termQuery, required, prohibited);
                } else {
                    log.error("Bad term: " + getTermText(term) +
                              " in CNLPQuery object. Skipping parse for the term.");
                }
            }

        }
    }

    /**
     * A null weight gives 1.0, an unparseable one gives 0, and "1.5" gives 1.5.
     */
    private float getFloatWt(String wt) {
        if (wt == null) {
            return 1.0f;
        }
        float floatWt = 0;
        try {
            floatWt = Float.parseFloat(wt);
        } catch (NumberFormatException nfe) {
        }
        return floatWt;
    }

    /**
     * The term text is the trimmed stem, or else the trimmed original. Phrase terms become a
     * BooleanQuery of a sloppy phrase over their parts, the whole phrase as one term, and the
     * recursive subqueries of the parts. Other types become a boosted term query plus any
     * expansions.
     */
    private Query term2Query(Term term, String searchField) {
        String termText = null;
        if ((termText = getTermText(term)) == null) {
            System.err.println(
                    "Bad term in CNLPQuery. Failed to get text for the term.");
            return null;
        }
        if (PHRASE_TYPE.equalsIgnoreCase(term.getType())) {
            //build a boolean query of the sloppy phrase, the whole term
            //and the sub terms
            PhraseQuery pquery = new PhraseQuery();
            PartsType parts = term.getParts();
            org.apache.lucene.index.Term[] terms = getLuceneTerms(parts,
                    searchField);
            // Without parts, the result is a one-term phrase query on the whole text, with no
            // boost set.
            if (terms == null) {
                pquery.add(new org.apache.lucene.index.Term(searchField,
                        getTermText(term)));
                return pquery;
            }
            int i = 0;
            for (; i < terms.length; i++) {
                pquery.add(terms[i]);
            }
            //allowing a sloppy phrase query
            pquery.setSlop(terms.length * 2);
            // With weight "2", the sloppy phrase gets 0.5 × 2 = 1.0 and the whole-phrase term gets
            // 1.5 × 2 = 3.0.
            pquery.setBoost(getBoost(PHRASE_QUERY_TYPE, term.getWt()));
            TermQuery tquery = new TermQuery(new org.apache.lucene.index.Term(
                    searchField, termText));
            tquery.setBoost(getBoost(term.getType(), term.getWt()));
            BooleanQuery bquery = new BooleanQuery();
            bquery.add(pquery, false, false);
            bquery.add(tquery, false, false);

            List subTerms = parts.getTerm();
            if (subTerms == null) {
                return bquery;
            }
            Iterator iterator = subTerms.iterator();

            while (iterator.hasNext()) {
                Term subTerm = (Term) iterator.next();

                Query subQuery = term2Query(subTerm, searchField);
                // A word part becomes sub_word (factor 1.0) and a phrase part becomes sub_phrase
                // (0.75). This boost replaces the one set inside the recursive call, while the
                // clauses nested in that call keep theirs.
                String type = "sub_" + subTerm.getType();
                subQuery.setBoost(getBoost(type, subTerm.getWt()));

                bquery.add(subQuery,false,false);
            }

            return bquery;

        } else {
            TermQuery tquery = new TermQuery(new org.apache.lucene.index.Term(
                    searchField, termText));
            tquery.setBoost(getBoost(term.getType(), term.getWt()));
            List expansions = term.getExpansion();
            if (expansions == null || expansions.size() < 1) {
                return tquery;
            }
            // Created only on the first expansion with a non-null value, so a term whose
            // expansions are all null still returns the plain term query.
            BooleanQuery wbquery = null; //weighted boolean query;
            Iterator expIter = expansions.iterator();
            while (expIter.hasNext()) {
                Expansion expansion = (Expansion) expIter.next();
                String expText = expansion.getValue();
                if (expText == null) {
                    continue;
                }
                expText = expText.trim();
                if (wbquery == null) {
                    wbquery = new BooleanQuery();
                    wbquery.add(tquery, false, false);
                }
                Query expTermQuery = new TermQuery(new org.apache.lucene.index.
                        Term(searchField, expText));
                // Expansion boosts ignore the term's weight, giving 0.25 × 1 with the default
                // factor.
                expTermQuery.setBoost(getBoost(EXPANSION_WORD_TYPE, "1"));
                wbquery.add(expTermQuery, false, false);

            }
            return wbquery != null ? wbquery : tquery;
        }
    }

    /**
     * Maps each part to a Lucene term on the given field, using its stem or else its original
     * text. The array keeps the order of the parts, so the phrase positions follow them. It
     * returns null only when parts is null.
     */
    private org.apache.lucene.index.Term[] getLuceneTerms(PartsType parts,
            String searchField) {
        if (parts == null) {
            return null;
        }
        List terms = parts.getTerm();
        org.apache.lucene.index.Term[] retTerms = new org.apache.lucene.index.
                Term[terms.size()];

        Iterator iterator = terms.iterator();
        int i = 0;

        while (iterator.hasNext()) {
            Term term = (Term) iterator.next();
            String termText = getTermText(term);
            if (termText == null) {
                continue;
            }
            retTerms[i++] = new org.apache.lucene.index.Term(searchField,
                    termText);
        }

        return retTerms;
    }

    /**
     * Returns the float value of the weight on the type.
     * @param type the type of the query
     */
    private float getBoost(String type, String wt) {
        // A weight is parsed with Double.parseDouble, so a non-numeric one throws
        // NumberFormatException, which reaches setInput's catch. For example, type sub_word with
        // weight "0.5" gives 1.0 × 0.5 = 0.5. An unknown type yields 1.0 whatever the weight.
        float weight = 1.0f;
        if (wt != null) {
            weight = (float) Double.parseDouble(wt);
        }
        if (PHRASE_QUERY_TYPE.equalsIgnoreCase(type)) {
            return PHRASE_BOOST * weight;
        }
        if (PHRASE_TYPE.equalsIgnoreCase(type)) {
            //higher boost than term
            return WHOLE_PHRASE_TERM_BOOST * weight;
        } else if (WORD_TYPE.equalsIgnoreCase(type)) {
            return SINGLE_TERM_BOOST * weight;
        } else if (SUB_PHRASE_TYPE.equalsIgnoreCase(type)) {
            return SUB_PHRASE_TERM_BOOST * weight;
        } else if (SUB_WORD_TYPE.equalsIgnoreCase(type)) {
            return SINGLE_TERM_BOOST * weight;
        }
        else if(EXPANSION_WORD_TYPE.equalsIgnoreCase(type)) {
            return EXPANSION_LIST_BOOST * weight;
        }
        else {
            return 1.0f;
        }
    }

    /**
     * Stem is preferred over original; either is trimmed. The result is null when the term is null
     * or both texts are null.
     */
    private String getTermText(Term term) {
        if (term == null) {
            return null;
        }
        String termText = null;
        if ((termText = term.getStem()) == null) {
            if ((termText = term.getOriginal()) != null) {
                return termText.trim();
            }
            return null; //even originalText is null
        } else {
            return termText.trim();
        }
    }


    /**
     * Each call builds a new parser, which reads the feedback property again in init.
     */
    public static CNLPQueryParser getInstance() {
        return new CNLPQueryParser();
    }
}
