/*
 * Runs the CASAA indexer driver against a temporary index folder and reads the result back with
 * Lucene. Class setup points casaa-index.location at a folder under the class rule's temporary
 * root, so both tests use that one location, and teardown clears the key and reloads the settings.
 * One test compares the document count with the entries in data/ttng and looks up one lemma. The
 * other gives an indexer a single file that is not TTNG and expects nothing indexed and one
 * failure reported.
 */
package org.ixtetec.casaa.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.ixtetec.collMgmt.ManagerFactory;
import org.ixtetec.collMgmt.index.Indexer;
import org.ixtetec.utils.files.FileHelper;
import org.ixtetec.utils.properties.PropertyHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CASAAIndexerDriverTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setUp() throws Exception {
        PropertyHolder.loadProperties();
        // The class rule creates the temporary folder before @BeforeClass runs, so newFolder can
        // be called here.
        PropertyHolder.setProperty("casaa-index.location", tmp.newFolder("casaa-index").getPath());
    }

    @AfterClass
    public static void tearDown() {
        // Clears the override before reloading, so the default location comes back for later
        // classes.
        PropertyHolder.setProperty("casaa-index.location", null);
        PropertyHolder.loadProperties();
    }

    /** The driver indexes the shipped .ttng files, lemmatized, into casaa-index. */
    @Test
    public void indexesShippedFiles() throws Exception {
        // Runs the driver exactly as its own caller would, with no arguments, against the location
        // set in setUp.
        new CASAAIndexerDriver().index();

        IndexReader reader = IndexReader.open(PropertyHolder.getProperty("casaa-index.location"));
        try {
            // Expects one document per entry that listFiles returns for data/ttng, so the count
            // assumes every entry there is an indexable file.
            assertEquals(new File("data/ttng").listFiles().length, reader.numDocs());
            // A docFreq of 1 means exactly one file has the base form "evaporate" in its contents
            // section.
            assertEquals(1, reader.docFreq(new Term(SimpleTTNGContentHandler.CONTENTS_SECTION, "evaporate")));
        } finally {
            reader.close();
        }
    }

    /** A file that is not TTNG is reported among the failures, as the driver runs its indexer. */
    @Test
    public void reportsFileThatIsNotTtng() throws Exception {
        // The file carries the .ttng extension but holds plain text, and it sits under the
        // temporary root rather than data/ttng, so the other test's file count is unaffected.
        File notTtng = new File(tmp.getRoot(), "notes.ttng");
        FileHelper.stringToFile("Plain notes, not a TTNG document.", notTtng);
        // Fetches the indexer registered as "indexer" and binds it to the "casaa-index" index
        // before any file is added.
        Indexer indexer = ManagerFactory.getInstance().getIndexerManager().getIndexer("indexer");
        indexer.setIndex(ManagerFactory.getInstance().getIndexManager().getIndex("casaa-index"));
        indexer.addFile(notTtng);

        List failures = new ArrayList();
        // index returns the number of files indexed, here 0, and adds one entry per failed file to
        // the list, whose text is expected to name the file.
        assertEquals(0, indexer.index(true, false, failures));
        assertEquals(1, failures.size());
        assertTrue(failures.get(0).toString().indexOf("notes.ttng") >= 0);
    }
}
