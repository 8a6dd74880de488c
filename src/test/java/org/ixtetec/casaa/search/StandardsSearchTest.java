/*
 * Runs the whole path from a sample standards file to a lesson-plan search, and needs
 * TEXTTAGGER_HOME to name a folder. Class setup points the database, standards index, lesson-plan
 * and feedback folders into one temporary folder, loads the sample standards, checks that each
 * leaf got TTNG, and indexes them. All tests then share that index. The search helper runs the
 * lesson plan through a StandardsSearcher under metadata constraints. The ids helper turns result
 * rows into standard identifiers and releases the searcher. Other tests take the tagger away,
 * search a user's feedback index, and inspect how a word's expansions join the query.
 */
package org.ixtetec.casaa.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.ixtetec.casaa.index.feedback.FeedbackIndexerFactory;
import org.ixtetec.casaa.index.feedback.Term;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.search.results.ResultRow;
import org.ixtetec.casaa.search.results.ResultSet;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.casaa.standards.StandardsManager;
import org.ixtetec.casaa.tt.TTManager;
import org.ixtetec.casaa.tt.TTWrapper;
import org.ixtetec.l2l.def.CNLPQuery;
import org.ixtetec.tt.TT;
import org.ixtetec.users.User;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.xml.JAXBHelper;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Standards file -> tagger (TTNG per leaf) -> standards index -> lesson-plan search,
 * all through the project's classes and the settings.
 */
public class StandardsSearchTest {

    /** Shares with SCI-ES-1 ("water evaporates from oceans ... forms clouds and falls back as rain")
     *  mostly base forms, not surface words: the index and the query must agree on them. */
    private static final String LESSON_PLAN =
            "Our class watched a puddle evaporating in the sun; later we drew clouds forming and rain falling into the ocean.";

    /**
     * Folder of the standards index built once in class setup and read by every test.
     */
    private static String indexDir;

    @BeforeClass
    public static void indexSampleStandards() throws Exception {
        String ttHome = System.getenv("TEXTTAGGER_HOME");
        // Fails at once if the variable is unset or not a folder, since the leaves' TTNG is
        // checked right after loading.
        assertTrue("TEXTTAGGER_HOME must name a folder", ttHome != null && new File(ttHome).isDirectory());
        File tmp = Files.createTempDirectory("casaa-search").toFile();
        indexDir = new File(tmp, "standards").getPath();
        PropertyHolder.loadProperties();
        PropertyHolder.setProperty("org.ixtetec.casaa.db.DBManager.db.location", new File(tmp, "db").getPath());
        // The casaa location and the StandardsIndexer index key name the same folder, so indexing
        // and searching use one index.
        PropertyHolder.setProperty("casaa.location", indexDir);
        PropertyHolder.setProperty("org.ixtetec.casaa.index.StandardsIndexer.standards.index", indexDir);
        PropertyHolder.setProperty("lessonplan.location", new File(tmp, "lessonplans").getPath());
        PropertyHolder.setProperty("org.ixtetec.casaa.lessonplans.LessonPlanManager.lessonplan.index.dir",
                new File(tmp, "lessonplans").getPath());
        PropertyHolder.setProperty("org.ixtetec.casaa.index.feedback.FeedbackIndexerFactory.indexes.dir",
                new File(tmp, "feedback").getPath());

        StandardsManager manager = StandardsManager.getInstance();
        // Cleared first so only the sample file's standards are loaded and counted.
        manager.clear();
        manager.addStandardSourceFile(new File("data/standards/sample-standards.xml"));
        assertTrue(manager.loadStandardsFromSourceFiles() > 0);
        for (Iterator iterator = manager.getLeaves().iterator(); iterator.hasNext(); ) {
            Standard leaf = (Standard) iterator.next();
            assertNotNull("no TTNG for " + leaf.getIdentifier(), leaf.getTTNG());
        }
        // indexLoadedStandards(true) returns the number indexed, expected to equal the leaf count,
        // so every leaf is in the index.
        assertEquals(manager.getLeaves().size(), manager.indexLoadedStandards(true));
    }

    private static List search(String author, String topic, int startGrade, int endGrade) throws Exception {
        StandardsSearcher searcher = StandardsSearcherFactory.getStandardsSearcher(indexDir);
        ResultSet resultSet = new ResultSet();
        searcher.searchStandards(new LessonPlan(LESSON_PLAN, new ArrayList()),
                new MetadataConstraints(author, topic, startGrade, endGrade, null, null), false, resultSet);
        return ids(searcher, resultSet);
    }

    private static List ids(StandardsSearcher searcher, ResultSet resultSet) {
        List ids = new ArrayList();
        // A null row list is treated as no results and gives an empty list.
        if (resultSet.getResultRows() != null) {
            for (Iterator iterator = resultSet.getResultRows().iterator(); iterator.hasNext(); ) {
                ids.add(((ResultRow) iterator.next()).getStandardIdentifier());
            }
        }
        // Each search takes a fresh searcher from the factory or the constructor and releases it
        // here once its rows are read.
        searcher.release();
        return ids;
    }

    @Test
    public void lessonPlanFindsTheStandardSharingItsWords() throws Exception {
        // With "ALL" for author and topic and -1 for both grades, nothing is filtered, and
        // SCI-ES-1 is expected to rank first.
        List ids = search("ALL", "ALL", -1, -1);
        assertEquals("SCI-ES-1", ids.get(0));
        assertTrue(search("Sample Standards Board", "Science", 3, 5).contains("SCI-ES-1"));
    }

    @Test
    public void authorTopicAndGradeFiltersApply() throws Exception {
        // Each filter alone, whether an unknown author, another topic or grades 6 to 8, is
        // expected to drop SCI-ES-1.
        assertTrue(search("Another Board", "ALL", -1, -1).isEmpty());
        assertTrue(!search("ALL", "Math", -1, -1).contains("SCI-ES-1"));
        assertTrue(!search("ALL", "ALL", 6, 8).contains("SCI-ES-1"));
    }

    @Test
    public void withoutTheTaggerALessonPlanSearchFindsNothing() throws Exception {
        TTWrapper wrapper = TTWrapper.getInstance();
        TT tt = wrapper.getTT();
        // With no tagger in the wrapper, TTManager is expected to return null within its timeout,
        // and a lesson-plan search to find nothing.
        wrapper.setTt(null);
        try {
            assertNull(TTManager.getInstance().getTT(TTManager.TT_TIMEOUT));
            assertTrue(search("ALL", "ALL", -1, -1).isEmpty());
        } finally {
            // Restored in finally, and getTT is called once more, so the tagger is back for the
            // tests that follow.
            wrapper.setTt(tt);
            TTManager.getInstance().getTT(TTManager.TT_TIMEOUT);
        }
    }

    /** A user's own index, made as learning from the user's assignments makes it (after its searchers are released). */
    @Test
    public void userIndexIsSearchedOnlyWhenAskedAndAnewAfterARelease() throws Exception {
        User user = new User();
        user.setUsername("searcher");
        fileUnder(user, "MATH-NO-1", "water");
        // The constraints carry a user, and the first search shows that feedback search is on
        // unless it is turned off.
        MetadataConstraints constraints = new MetadataConstraints("ALL", "ALL", -1, -1, user, null);
        assertTrue(userSearch(constraints, "water").contains("MATH-NO-1"));
        constraints.setSearchUserFeedback(false);
        List ids = userSearch(constraints, "water");
        // With feedback search off, the word reaches only the standards index, so SCI-ES-1 appears
        // and MATH-NO-1 does not.
        assertTrue(ids.contains("SCI-ES-1") && !ids.contains("MATH-NO-1"));
        constraints.setSearchUserFeedback(true);
        // Releases the cached user searchers, so the next search opens the user's index again and
        // sees the newly filed "rain".
        UserSearcherFactory.releaseSearchers();
        fileUnder(user, "MATH-NO-1", "rain");
        assertTrue(userSearch(constraints, "rain").contains("MATH-NO-1"));
    }

    private static void fileUnder(User user, String identifier, String word) throws Exception {
        // Maps one standard to a one-word feedback list and indexes it into that user's feedback
        // index.
        Map feedback = Collections.singletonMap(StandardsManager.getInstance().getStandard(identifier),
                Collections.singletonList(new Term(word)));
        FeedbackIndexerFactory.getFeedbackIndexer(user).indexFeedback(feedback, true);
    }

    private static List userSearch(MetadataConstraints constraints, String word) throws Exception {
        UserFeedbackSearcher searcher = new UserFeedbackSearcher(indexDir);
        ResultSet resultSet = new ResultSet();
        // A plain Lucene term query on contents, so the word is matched as given, without the
        // lesson-plan text processing.
        Query query = new TermQuery(new org.apache.lucene.index.Term("contents", word));
        searcher.searchStandards(new HashSet(), query, constraints, false, resultSet);
        return ids(searcher, resultSet);
    }

    @Test
    public void aWordJoinsItsExpansionsOnce() throws Exception {
        // A single keyword with stem "rain" and two expansions, "shower" and "drizzle".
        CNLPQuery cnlpQuery = (CNLPQuery) JAXBHelper.getInstanceFromContent("org.ixtetec.l2l.def",
                "<cnlp:CNLPQuery xmlns:cnlp=\"http://www.textlab.example/ns\"><cnlp:keywords>"
                + "<cnlp:term type=\"word\" wt=\"1\"><cnlp:stem>rain</cnlp:stem><cnlp:expansion>shower</cnlp:expansion>"
                + "<cnlp:expansion>drizzle</cnlp:expansion></cnlp:term></cnlp:keywords></cnlp:CNLPQuery>");
        StandardsSearcher searcher = StandardsSearcherFactory.getStandardsSearcher(indexDir);
        // The results are ignored; only the query the searcher built is read back through
        // getQuery.
        searcher.getStandardResults(cnlpQuery, false, -1, -1, "ALL", "ALL");
        String query = searcher.getQuery().toString();
        // Splitting on "contents:rain" yields one more piece than there are occurrences before the
        // end, so "x contents:rain contents:shower" gives two pieces and a count of 1.
        assertEquals(query, 1, query.split("contents:rain").length - 1);
        assertTrue(query, query.contains("contents:shower") && query.contains("contents:drizzle"));
    }
}
