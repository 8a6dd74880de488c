/*
 * Runs the standards-suggestion service end to end against the sample data. setUp first requires
 * TEXTTAGGER_HOME to name a folder. It then points the database and every index at a new temporary
 * folder, starts the lesson server and makes it this JVM's HTTP proxy. Next it loads and indexes
 * the standards with a separate AssignmentService, and only then takes the suggestion service from
 * ServiceFactory. The first test suggests, saves, removes and overwrites standards for one lesson
 * URL and user; the second looks up a known and an unknown identifier. Both tests use the one
 * static service built in setUp.
 */
package org.ixtetec.casaa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import lessonserver.LessonServer;

import org.ixtetec.casaa.Constants;
import org.ixtetec.casaa.search.MetadataConstraints;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.services.ServiceFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The suggestion service as ServiceFactory builds it ("suggestion.service" over "assignment"), on the
 * sample standards (loaded and indexed as the README's preparation does) and the sample lesson page,
 * fetched from the local lesson server through the JVM's proxy settings.
 */
public class StandardsSuggestionServiceTest {

    /**
     * No real host is needed: every HTTP request goes through the proxy set in setUp, and the
     * lesson server answers the root path of any host with the index.html of its folder.
     */
    private static final String URL = "http://www.sample-lessons.example";

    private static LessonServer lessonServer;

    private static StandardsSuggestionService service;

    @BeforeClass
    public static void setUp() throws Exception {
        String ttHome = System.getenv("TEXTTAGGER_HOME");
        // Checked before anything else, so an unset or wrong TEXTTAGGER_HOME stops the class
        // before a temporary folder is made or the server started.
        assertTrue("TEXTTAGGER_HOME must name a folder", ttHome != null && new File(ttHome).isDirectory());
        File tmp = Files.createTempDirectory("casaa-service").toFile();
        // Loaded first; the setProperty calls that follow then redirect the database, the
        // standards, lesson-plan and feedback indexes into the temporary folder.
        PropertyHolder.loadProperties();
        PropertyHolder.setProperty("org.ixtetec.casaa.db.DBManager.db.location", new File(tmp, "db").getPath());
        String standardsIndex = new File(tmp, "standards").getPath();
        // The standards folder is set under two keys, as the lesson-plan folder is below, so
        // components reading either key work on the same index.
        PropertyHolder.setProperty("casaa.location", standardsIndex);
        PropertyHolder.setProperty("org.ixtetec.casaa.index.StandardsIndexer.standards.index", standardsIndex);
        String lessonPlanIndex = new File(tmp, "lessonplans").getPath();
        PropertyHolder.setProperty("lessonplan.location", lessonPlanIndex);
        PropertyHolder.setProperty("org.ixtetec.casaa.lessonplans.LessonPlanManager.lessonplan.index.dir", lessonPlanIndex);
        PropertyHolder.setProperty("org.ixtetec.casaa.index.feedback.FeedbackIndexerFactory.indexes.dir",
                new File(tmp, "feedback").getPath());

        lessonServer = new LessonServer(new File("data/lessonplans"));
        System.setProperty("http.proxyHost", "localhost");
        // start(0) lets the operating system pick a free port, and that port becomes the proxy
        // port; with http.proxyHost and http.proxyPort set, java.net HTTP connections in this JVM
        // go to the lesson server.
        System.setProperty("http.proxyPort", String.valueOf(lessonServer.start(0)));

        // the README's preparation, in its own service instance (the cached one opens the index made here)
        AssignmentService setup = new AssignmentService();
        setup.init();
        // Each step must report success, or the class fails here before any test runs against a
        // missing or empty index.
        assertTrue(setup.loadStandards());
        assertTrue(setup.indexStandards());

        // The cast holds only if the factory's "suggestion.service" entry yields a
        // StandardsSuggestionService; another type fails here with ClassCastException.
        service = (StandardsSuggestionService) ServiceFactory.getInstance().getService("suggestion.service");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // The proxy settings are cleared before the server stops, so later classes in the same JVM
        // do not send HTTP to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        lessonServer.stop();
    }

    @Test
    public void suggestsSavesGetsAndRemovesStandardsForTheLessonPage() throws Exception {
        // The test only needs SCI-LS-1 and SCI-ES-1 to be among the suggestions, whatever their
        // positions or the list's length.
        StandardsList suggested = service.suggestStandards(URL, new MetadataConstraints(), null);
        assertNotNull("no suggestions for the sample lesson page", suggested);
        Set<StandardWrapper> plantsAndWaterCycle = new HashSet<StandardWrapper>();
        for (int i = 0; i < suggested.getSize(); i++) {
            StandardWrapper wrapper = suggested.getStandardAt(i);
            if ("SCI-LS-1".equals(wrapper.getIdentifier()) || "SCI-ES-1".equals(wrapper.getIdentifier())) {
                plantsAndWaterCycle.add(wrapper);
            }
        }
        // Two means both identifiers were found; a result holding only one of them fails here.
        assertEquals(2, plantsAndWaterCycle.size());

        // The last argument, true, is the overwrite flag whose effect the final save checks.
        service.saveStandards(URL, Constants.DEFAULT_USER, plantsAndWaterCycle, true);
        // identifiers sorts the IDs, so the comparison does not depend on the order getAssignments
        // returns them in.
        assertEquals("[SCI-ES-1, SCI-LS-1]", identifiers(service.getAssignments(URL, Constants.DEFAULT_USER)));

        // The wrapper carries only the identifier, with null as its second argument, and still
        // removes the saved SCI-LS-1.
        service.removeStandards(URL, Constants.DEFAULT_USER,
                Collections.singleton(new StandardWrapper("SCI-LS-1", null)));
        assertEquals("[SCI-ES-1]", identifiers(service.getAssignments(URL, Constants.DEFAULT_USER)));

        // saving with overwrite replaces what was saved before
        service.saveStandards(URL, Constants.DEFAULT_USER,
                Collections.singleton(new StandardWrapper("SCI-LS-1", null)), true);
        assertEquals("[SCI-LS-1]", identifiers(service.getAssignments(URL, Constants.DEFAULT_USER)));
    }

    @Test
    public void unknownIdentifierHasNoStandardText() {
        // An unknown identifier yields null from the single lookup, while the map lookup below
        // still holds an entry for it whose text is null.
        assertNull(service.getStandardWrapper("BadIdentifier"));
        Map wrappers = service.getStandardWrappers(Arrays.asList(new String[] {"SCI-LS-1", "BadIdentifier"}));
        assertEquals("Plants need sunlight, water and air to grow.",
                ((StandardWrapper) wrappers.get("SCI-LS-1")).getText());
        assertNull(((StandardWrapper) wrappers.get("BadIdentifier")).getText());
    }

    /**
     * A TreeSet sorts the identifiers and drops repeats, giving the "[A, B]" form the assertions
     * compare; an empty list gives "[]".
     */
    private static String identifiers(StandardsList list) {
        Set<String> ids = new TreeSet<String>();
        for (int i = 0; i < list.getSize(); i++) {
            ids.add(list.getStandardAt(i).getIdentifier());
        }
        return ids.toString();
    }
}
