/*
 * Tests the standards indexer by writing into a temporary folder set as the processed standards
 * location and reading that folder back with Lucene. A helper builds standards that share author
 * AAAS, topic Science and grades 3 to 5, and differ only in identifier and TTNG. The first test
 * indexes one standard with TTNG and one without, then checks the stored fields of the single hit.
 * The second switches on the RAM directory option, indexes, sets up re-indexing and adds a
 * feedback term. It then checks that the folder still holds one document carrying both the
 * original contents and the feedback.
 */
package org.ixtetec.casaa.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.ixtetec.casaa.TestHelper;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.casaa.standards.StandardImpl;
import org.ixtetec.collMgmt.ManagerFactory;
import org.ixtetec.utils.properties.PropertyHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StandardsIndexerTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setUp() throws Exception {
        PropertyHolder.loadProperties();
        // The class rule's folder already exists here, so the processed standards location can
        // point into it before any indexer is made.
        PropertyHolder.setProperty(StandardsIndexer.PROCESSED_STANDARDS_LOCATION, tmp.newFolder("standards").getPath());
    }

    @AfterClass
    public static void tearDown() {
        // Clears the override before reloading, so the default location comes back.
        PropertyHolder.setProperty(StandardsIndexer.PROCESSED_STANDARDS_LOCATION, null);
        PropertyHolder.loadProperties();
    }

    /** Standards with TTNG are indexed (those without are not); a search on contents finds them with their stored fields. */
    @Test
    public void indexesStandardsWithTtng() throws Exception {
        StandardsIndexer indexer = new StandardsIndexer();
        indexer.setIndex(ManagerFactory.getInstance().getIndexManager().getIndex("casaa"));
        indexer.addStandards(new Standard[] {
                standard("SCI-1", TestHelper.TEST_TTNG_CONTENT), standard("SCI-2", null) });

        // index(true) returns the count of standards indexed: SCI-2 has null TTNG and is expected
        // to be skipped, giving 1.
        assertEquals(1, indexer.index(true));

        IndexSearcher searcher = new IndexSearcher(PropertyHolder.getProperty(StandardsIndexer.PROCESSED_STANDARDS_LOCATION));
        try {
            Hits hits = searcher.search(new TermQuery(new Term(SimpleTTNGContentHandler.CONTENTS_SECTION, "test")));
            assertEquals(1, hits.length());
            Document doc = hits.doc(0);
            assertEquals("SCI-1", doc.get("identifier"));
            // Start grade 3 and end grade 5 are stored together as "3-5".
            assertEquals("3-5", doc.get("gradelevels"));
            assertEquals("AAAS", doc.get("author"));
            assertEquals("Science", doc.get("topic"));
            // Only the presence of the stored TTNG is checked, not its text.
            assertNotNull(doc.get("ttng"));
        } finally {
            searcher.close();
        }
    }

    /** With the RAM directory option, indexing and adding feedback to a standard still write the index folder; only indexed standards are re-indexable. */
    @Test
    public void ramDirectoryOptionKeepsStandardsAndFeedback() throws Exception {
        // The anonymous subclass sets the ramDirectory field in an instance initializer, so the
        // option is in force before setIndex and any indexing.
        StandardsIndexer indexer = new StandardsIndexer() {{ ramDirectory = true; }};
        indexer.setIndex(ManagerFactory.getInstance().getIndexManager().getIndex("casaa"));
        indexer.addStandard(standard("SCI-3", TestHelper.TEST_TTNG_CONTENT));
        assertEquals(1, indexer.index(true));

        // Called after index, so SCI-3 is already present; the test expects setup to report
        // success with true.
        assertTrue(indexer.setupReindexer());
        // Standards are matched by identifier: a new object for SCI-3 with no TTNG counts, while
        // SCI-9, never indexed, does not.
        assertTrue(indexer.isReIndexable(standard("SCI-3", null)));
        assertFalse(indexer.isReIndexable(standard("SCI-9", null)));
        // The feedback is a one-term list for SCI-3, given as the project's own feedback Term
        // rather than Lucene's.
        indexer.reindexStandard(standard("SCI-3", null),
                Collections.singletonList(new org.ixtetec.casaa.index.feedback.Term("condense")));

        IndexReader reader = IndexReader.open(PropertyHolder.getProperty(StandardsIndexer.PROCESSED_STANDARDS_LOCATION));
        try {
            // Re-indexing is expected to replace the document, not add one: one document remains,
            // still holding "test" and now holding "condense".
            assertEquals(1, reader.numDocs());
            assertEquals(1, reader.docFreq(new Term("identifier", "SCI-3")));
            assertEquals(1, reader.docFreq(new Term(SimpleTTNGContentHandler.CONTENTS_SECTION, "test")));
            assertEquals(1, reader.docFreq(new Term("feedback", "condense")));
        } finally {
            reader.close();
        }
    }

    private static Standard standard(String identifier, String ttng) {
        StandardImpl standard = new StandardImpl();
        standard.setIdentifier(identifier);
        standard.setAuthor("AAAS");
        standard.setTopic("Science");
        standard.setStartGradeLevel(3);
        standard.setEndGradeLevel(5);
        standard.setTTNG(ttng);
        return standard;
    }
}
