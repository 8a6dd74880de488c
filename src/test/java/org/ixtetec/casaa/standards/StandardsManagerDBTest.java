/*
 * Checks that standards parsed from the sample file survive a database round trip with their tree,
 * topics, grades and document. It also checks that a batch save failing on one item stores none of
 * the batch. The first test parses and saves, then clears memory and releases the session before
 * reloading, so the reloaded objects come from stored rows. The tests work on one temporary
 * database, set up once for the class.
 */
package org.ixtetec.casaa.standards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.ixtetec.casaa.TestHelper;
import org.ixtetec.casaa.db.DBManager;
import org.ixtetec.utils.properties.PropertyHolder;
import org.hibernate.HibernateException;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Standards parsed from a standards file are saved to the database and come
 * back, with their tree, in a new session.
 */
public class StandardsManagerDBTest {

    @BeforeClass
    public static void useTempDatabase() throws Exception {
        PropertyHolder.loadProperties();
        File dir = Files.createTempDirectory("casaa-db").toFile();
        PropertyHolder.setProperty(DBManager.DB_LOCATION_KEY, new File(dir, "db").getPath());
    }

    @Test
    public void savedStandardsComeBackWithTheirTree() throws Exception {
        StandardsManager manager = StandardsManager.getInstance();
        // The manager is a singleton, so clear drops anything loaded earlier in this JVM before
        // the count below.
        manager.clear();
        manager.addStandardSourceFile(new File("data/standards/sample-standards.xml"));
        // 22 is the number of standards parsed from the sample file, before anything is saved.
        assertEquals(22, manager.loadStandardsFromSourceFiles());
        Standard parsed = manager.getStandard("SCI-LS");
        String[] middles = {"SCI-LS", "SCI-ES", "SCI-PS", "MATH-NO", "MATH-ME"};
        for (int i = 0; i < middles.length; i++) {
            // Each listed standard must report depth Standard.OTHER; the identifier is passed as
            // the message, so a failure names the standard.
            assertEquals(middles[i], Standard.OTHER, manager.getStandard(middles[i]).getDepth());
        }
        manager.saveLoadedStandardsToDB();

        // restart: forget what is in memory and in the session, load from the database
        manager.clear();
        manager.getDbManager().release();
        // At least 22, not exactly, because the other tests save to the same database and may run
        // first.
        assertTrue(manager.loadStandardsFromDB() >= 22);

        Standard loaded = manager.getStandard("SCI-LS");
        // A different object from the parsed one shows the standard was rebuilt from the database.
        assertNotSame(parsed, loaded);
        // identifiers sorts, so the order in which the children come back does not matter.
        assertEquals("[SCI-LS-1, SCI-LS-2, SCI-LS-3]", identifiers(loaded.getChildren()));
        assertTrue(manager.getRoots().contains(manager.getStandard("MATH")));
        assertTrue(manager.getLeafIdentifiers().contains("SCI-ES-1"));
        Standard fractions = manager.getStandard("MATH-NO-1");
        assertEquals("Math", fractions.getTopic());
        assertEquals(3, fractions.getStartGradeLevel());
        assertEquals(4, fractions.getEndGradeLevel());

        boolean documentFound = false;
        for (Iterator it = manager.getStandardDocuments().iterator(); it.hasNext();) {
            StandardDocument document = (StandardDocument) it.next();
            if ("SAMPLE-DOC-1".equals(document.getDocIdentifier())) {
                documentFound = true;
                // All 22 standards belong to the stored document, so the link from document to
                // standards was saved as well.
                assertEquals(22, document.getStandards().size());
            }
        }
        assertTrue(documentFound);
    }

    @Test
    public void aFailedSaveIsUndone() throws Exception {
        DBManager db = DBManager.getInstance();
        StandardDocument first = new StandardDocument();
        first.setDocIdentifier("FIRST-DOC");
        StandardDocument tooLong = new StandardDocument();
        // %2000s pads "title" on the left with spaces to 2000 characters.
        tooLong.setTitle(String.format("%2000s", "title")); // the column holds 1024 characters
        try {
            // first is valid and listed before tooLong, and the final query checks that it was not
            // stored either, so the whole list succeeds or fails as one.
            db.saveOrUpdate(Arrays.asList(new Object[] {first, tooLong}));
            fail("a title longer than its column was saved");
        } catch (HibernateException e) {
            // nothing of the list is saved
        }
        // A successful save after the failure, followed by release, gives any leftover part of the
        // failed list the chance to reach the database before the query looks for FIRST-DOC.
        db.save(new StandardDocument()); // a later save of something else
        db.release();
        assertEquals(0, db.find("from " + StandardDocument.class.getName() + " where docIdentifier='FIRST-DOC'").size());
    }

    @Test
    public void testHelperReturnsTheStandardsItSaved() throws Exception {
        // After sorting, "child, root" appears only if identifiers named child and root sit next
        // to each other among the standards TestHelper.saveStandards returned.
        assertTrue(identifiers(TestHelper.saveStandards()).contains("child, root"));
    }

    /**
     * Works on a raw Collection, casting each element to Standard; the sorted list prints as "[a,
     * b]".
     */
    private static String identifiers(java.util.Collection standards) {
        List<String> ids = new ArrayList<String>();
        for (Iterator it = standards.iterator(); it.hasNext();) {
            ids.add(((Standard) it.next()).getIdentifier());
        }
        Collections.sort(ids);
        return ids.toString();
    }
}
