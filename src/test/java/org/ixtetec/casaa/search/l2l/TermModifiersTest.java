/*
 * Checks how each query term filter or modifier answers for a single term, REMOVE, CHANGED or
 * NO_CHANGE, and what weight or parts a changed term ends with. One helper builds terms whose
 * original equals the stem and whose weight is 1. Another writes small Lucene indexes into a
 * temporary folder with a whitespace analyzer, so the index terms are exactly the test words.
 * Settings a test changes go through set, which records each key's first value, and restore puts
 * those back after each test.
 */
package org.ixtetec.casaa.search.l2l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.ixtetec.casaa.index.feedback.IDFTermFilter;
import org.ixtetec.casaa.lessonplans.LessonPlanManager;
import org.ixtetec.casaa.search.IndexTermFilter;
import org.ixtetec.collMgmt.index.Index;
import org.ixtetec.l2l.def.Parts;
import org.ixtetec.l2l.def.Term;
import org.ixtetec.l2l.format.ModifierStatus;
import org.ixtetec.utils.properties.PropertyHolder;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules by which the query term modifiers and filters remove or reweigh terms.
 */
public class TermModifiersTest {

    /**
     * Package prefix for keys named after the modifier classes.
     */
    private static final String P = "org.ixtetec.casaa.search.l2l.";

    private static File tmp;

    /**
     * Original value of each key changed by the running test; JUnit makes a new instance per test,
     * so the map starts empty each time.
     */
    private final Map saved = new HashMap();

    @BeforeClass
    public static void setUpClass() throws Exception {
        PropertyHolder.loadProperties();
        tmp = Files.createTempDirectory("casaa-l2l").toFile();
    }

    /** Sets a property for this test only. */
    private void set(String key, String value) {
        // Only the first value is kept, so setting a key twice in one test still restores the
        // value from before the test.
        if (!saved.containsKey(key)) {
            saved.put(key, PropertyHolder.getProperty(key));
        }
        PropertyHolder.setProperty(key, value);
    }

    @After
    public void restore() {
        for (Iterator iterator = saved.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // A key that had no value before the test is restored as null.
            PropertyHolder.setProperty((String) entry.getKey(), (String) entry.getValue());
        }
    }

    private static Term term(String type, String stem, String pos, String cat) {
        Term term = new Term();
        term.setType(type);
        term.setOriginal(stem);
        term.setStem(stem);
        term.setPOS(pos);
        term.setCat(cat);
        term.setWt("1");
        return term;
    }

    private static String index(String name, String[] docs) throws Exception {
        File dir = new File(tmp, name);
        // The true argument creates a new index, replacing any index already in that folder.
        IndexWriter writer = new IndexWriter(dir, new WhitespaceAnalyzer(), true);
        for (int i = 0; i < docs.length; i++) {
            Document doc = new Document();
            // Not stored and split on whitespace, so "water cycl rain" gives the three terms
            // water, cycl and rain.
            doc.add(new Field("contents", docs[i], Field.Store.NO, Field.Index.TOKENIZED));
            writer.addDocument(doc);
        }
        writer.close();
        return dir.getPath();
    }

    @Test
    public void stopWordsAndShortTermsAreRemovedAlsoFromPhraseParts() {
        RecursiveStopWordsTermFilter filter = new RecursiveStopWordsTermFilter();
        filter.init("stopwords");
        assertSame(ModifierStatus.REMOVE, filter.processTerm(term("word", "The", "DT", "unknown")));
        // A one-letter noun is removed, like the stop word above it.
        assertSame(ModifierStatus.REMOVE, filter.processTerm(term("word", "x", "NN", "unknown")));
        Term phrase = term("phrase", "cycle of water", "CN", "unknown");
        Parts parts = new Parts();
        parts.getTerm().add(term("word", "cycle", "NN", "unknown"));
        parts.getTerm().add(term("word", "of", "IN", "unknown"));
        parts.getTerm().add(term("word", "water", "NN", "unknown"));
        phrase.setParts(parts);
        // In a phrase, only the stop word "of" is dropped from the parts, leaving two, and the
        // phrase is reported CHANGED rather than removed.
        assertSame(ModifierStatus.CHANGED, filter.processTerm(phrase));
        assertEquals(2, phrase.getParts().getTerm().size());
    }

    @Test
    public void numbersAreRemovedByTheNamedPosSet() {
        set("num." + NumericTermFilter.FILTERABLE_POS_KEY, "CD,TM");
        // The POS set is read under the name passed to init plus the key, so init("num") finds the
        // "num." entry set above.
        NumericTermFilter filter = new NumericTermFilter();
        assertTrue(filter.init("num"));
        assertSame(ModifierStatus.REMOVE, filter.processTerm(term("word", "3", "CD", "unknown")));
        assertSame(ModifierStatus.NO_CHANGE, filter.processTerm(term("word", "rain", "NN", "unknown")));
    }

    @Test
    public void posRemovesOrReweighsAndAWeightWins() {
        set(ConfigurablePOSTermModifier.REMOVE_POS_KEY, "DT,NP");
        set(ConfigurablePOSTermModifier.POS_WEIGHTS_KEY, "NP:1.5,JJ:0.5");
        ConfigurablePOSTermModifier modifier = new ConfigurablePOSTermModifier();
        assertSame(ModifierStatus.REMOVE, modifier.processTerm(term("word", "the", "DT", "unknown")));
        Term proper = term("word", "paris", "NP", "unknown");
        // NP is in both the remove list and the weights; the weight wins, giving CHANGED with
        // weight 1.5 instead of REMOVE.
        assertSame(ModifierStatus.CHANGED, modifier.processTerm(proper));
        assertEquals(1.5, Double.parseDouble(proper.getWt()), 1e-9);
        Term adjective = term("word", "big", "JJ", "unknown");
        modifier.processTerm(adjective);
        // JJ is not removed, only reweighed from 1 to 0.5.
        assertEquals(0.5, Double.parseDouble(adjective.getWt()), 1e-9);
    }

    @Test
    public void categoriesBelowAListedOneAreRemovedUnlessWeighed() throws Exception {
        set(P + "ConfigurableCategoryTermModifier.taxonomy.file", "kb/CNLP-taxonomy.xml");
        set(ConfigurableCategoryTermModifier.REMOVE_CATEGORIES_LIST, "Locations");
        set(ConfigurableCategoryTermModifier.CATEGORY_WEIGHT_KEY, "city:2.0");
        // The taxonomy file decides which categories fall under Locations: "city" is there but
        // carries its own weight of 2.0, while "lake" has no weight and is removed.
        ConfigurableCategoryTermModifier modifier = new ConfigurableCategoryTermModifier();
        Term city = term("word", "paris", "NP", "city");
        assertSame(ModifierStatus.CHANGED, modifier.processTerm(city));
        assertEquals(2.0, Double.parseDouble(city.getWt()), 1e-9);
        assertSame(ModifierStatus.REMOVE, modifier.processTerm(term("word", "erie", "NP", "lake")));
        assertSame(ModifierStatus.NO_CHANGE, modifier.processTerm(term("word", "rain", "NN", "unknown")));
    }

    @Test
    public void wordsMissingFromTheStandardsIndexAreRemovedPhrasesKept() throws Exception {
        set("org.ixtetec.casaa.index.StandardsIndexer.standards.index",
                index("standards", new String[] { "water cycl rain", "plant seed" }));
        // The standards index holds only whitespace tokens, so "rain" is found and "volcano" is
        // not.
        IndexTermFilter filter = new IndexTermFilter();
        filter.init("index");
        assertSame(ModifierStatus.NO_CHANGE, filter.processTerm(term("word", "rain", "NN", "unknown")));
        assertSame(ModifierStatus.REMOVE, filter.processTerm(term("word", "volcano", "NN", "unknown")));
        // A phrase is kept even though its words are missing from the index.
        assertSame(ModifierStatus.NO_CHANGE, filter.processTerm(term("phrase", "volcano ash", "CN", "unknown")));
        // the standards index is used also when the filter is set up without a name
        set("casaa-index.location", index("casaa-index", new String[] { "volcano" }));
        IndexTermFilter unnamed = new IndexTermFilter();
        unnamed.init();
        // "volcano" is in casaa-index but not in the standards index, so REMOVE shows that the
        // unnamed filter reads the standards index.
        assertSame(ModifierStatus.REMOVE, unnamed.processTerm(term("word", "volcano", "NN", "unknown")));
    }

    @Test
    public void wordsCommonToTooManyLessonPlansAreRemoved() throws Exception {
        set("org.ixtetec.casaa.db.DBManager.db.location", new File(tmp, "db").getPath());
        set("lp." + LessonPlanVocabularyTermFilter.MAX_DOC_FREQ_RATIO_KEY, "0.5");
        // The lesson-plan index location is swapped for a two-document index and put back in
        // finally, so the shared index is left as it was.
        Index index = LessonPlanManager.getInstance().getIndex();
        String location = index.getLocation();
        // "student" is in 2 of 2 plans, a ratio of 1.0 above 0.5, so it is removed; "lake" is in 1
        // of 2, exactly 0.5, and is kept, so only a ratio above the limit removes a term.
        index.setLocation(index("lessonplans", new String[] { "student water lake", "student plant" }));
        try {
            LessonPlanVocabularyTermFilter filter = new LessonPlanVocabularyTermFilter();
            assertTrue(filter.init("lp"));
            assertSame(ModifierStatus.REMOVE, filter.processTerm(term("word", "student", "NNS", "unknown")));
            assertSame(ModifierStatus.NO_CHANGE, filter.processTerm(term("word", "lake", "NN", "unknown")));
        } finally {
            index.setLocation(location);
        }
    }

    @Test
    public void feedbackTermsCommonToTooManyStandardsAreRemovedAlsoWhenTheIndexCameLater() throws Exception {
        set("org.ixtetec.casaa.index.StandardsIndexer.standards.index", new File(tmp, "idf").getPath());
        set("idf." + IDFTermFilter.MAX_DOC_FREQ_RATIO_KEY, "0.5");
        // init runs before the index folder exists; the index is written there afterwards, and
        // filterTerms is expected to read it all the same.
        IDFTermFilter filter = new IDFTermFilter();
        filter.init("idf");
        index("idf", new String[] { "water rain", "water plant" });
        org.ixtetec.casaa.index.feedback.Term water = new org.ixtetec.casaa.index.feedback.Term("water");
        org.ixtetec.casaa.index.feedback.Term rain = new org.ixtetec.casaa.index.feedback.Term("rain");
        // A mutable list, since filterTerms removes in place: "water" is in 2 of 2 documents,
        // ratio 1.0 above 0.5, and goes; "rain" is in 1 of 2 and stays.
        List terms = new ArrayList(Arrays.asList(new Object[] { water, rain }));
        filter.filterTerms(terms);
        assertEquals(Arrays.asList(new Object[] { rain }), terms);
    }
}
