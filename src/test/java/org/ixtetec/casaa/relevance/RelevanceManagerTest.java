/*
 * Runs the relevance manager singleton against a database placed in a fresh temporary folder.
 * Class setup loads the settings, points the database location there and saves two leaf standards
 * that all four tests reuse. Each test adds its own users and lesson plans, with System.nanoTime
 * in the user names and lesson-plan URLs so they do not collide in the shared database. Helpers
 * wrap one standard in a set and turn an assignment's standards into a sorted identifier string,
 * so comparisons do not depend on set order.
 */
package org.ixtetec.casaa.relevance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.ixtetec.casaa.db.DBManager;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.lessonplans.LessonPlanManager;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.casaa.standards.StandardImpl;
import org.ixtetec.users.User;
import org.ixtetec.users.hibernate.HibernateUserService;
import org.ixtetec.utils.properties.PropertyHolder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A user's relevance assignment for a lesson plan is saved, found, edited and
 * deleted in the database; clearing a relevance file type's assignments
 * leaves the others.
 */
public class RelevanceManagerTest {

    private static RelevanceManager manager;

    private static Standard plants, waterCycle;

    @BeforeClass
    public static void setUp() throws Exception {
        PropertyHolder.loadProperties();
        File dir = Files.createTempDirectory("casaa-db").toFile();
        // Set before RelevanceManager and DBManager are first used in this class, so the standards
        // saved below go to the temporary database.
        PropertyHolder.setProperty(DBManager.DB_LOCATION_KEY, new File(dir, "db").getPath());
        // The manager is a singleton, fetched once and shared by every test.
        manager = RelevanceManager.getInstance();
        plants = saveStandard("TEST-PLANTS");
        waterCycle = saveStandard("TEST-WATER");
    }

    @Test
    public void savesFindsEditsAndDeletesAUsersAssignment() throws Exception {
        User user = addUser("teacher" + System.nanoTime());
        LessonPlan lessonPlan = addLessonPlan();

        manager.addRelevanceAssignment(lessonPlan, set(plants), user);
        assertEquals("[TEST-PLANTS]", identifiers(manager.getRelevanceAssignment(lessonPlan, user)));

        // Adding for the same lesson plan and user again merges into the existing assignment: the
        // read back holds both standards, and the user still has only one assignment.
        manager.addRelevanceAssignment(lessonPlan, set(waterCycle), user);
        DBManager.getInstance().release(); // read back in a new session
        RelevanceAssignment edited = manager.getRelevanceAssignment(lessonPlan, user);
        assertEquals("[TEST-PLANTS, TEST-WATER]", identifiers(edited));
        // The user loaded with the assignment in the new session equals the one added.
        assertEquals(user, edited.getUser());
        assertEquals(1, manager.getRelevanceAssignments(user).size());

        manager.deleteAssignment(lessonPlan, user);
        assertNull(manager.getRelevanceAssignment(lessonPlan, user));
        assertEquals(0, manager.getRelevanceAssignments(user).size());
    }

    @Test
    public void twoUsersAssignmentsOfOneLessonPlanAreBothListed() throws Exception {
        User first = addUser("teacher" + System.nanoTime());
        User second = addUser("teacher" + System.nanoTime());
        LessonPlan lessonPlan = addLessonPlan();
        manager.addRelevanceAssignment(lessonPlan, set(plants), first);
        manager.addRelevanceAssignment(lessonPlan, set(waterCycle), second);
        Collection all = manager.getRelevanceAssignments();
        // contains relies on equality between assignments loaded separately by the two lookups.
        assertTrue(all.contains(manager.getRelevanceAssignment(lessonPlan, first)));
        assertTrue(all.contains(manager.getRelevanceAssignment(lessonPlan, second)));
    }

    @Test
    public void deletedAssignmentsLeaveTheListings() throws Exception {
        User user = addUser("teacher" + System.nanoTime());
        LessonPlan lessonPlan = addLessonPlan();
        manager.addRelevanceAssignment(lessonPlan, set(plants), user);
        // Removes every assignment of the user; afterwards the lookup by username and the lookup
        // by lesson plan alone both find nothing.
        manager.deleteAssignments(user);
        assertEquals(0, manager.getRelevanceAssignments(user.getUsername()).size());
        assertNull(manager.getRelevanceAssignment(lessonPlan));

        manager.addRelevanceAssignment(lessonPlan, set(plants), user);
        // Clears every assignment in the database, not only this test's, which is why the full
        // listing is expected to be empty.
        manager.deleteRelevanceAssignmentsFromDB();
        assertTrue(manager.getRelevanceAssignments().isEmpty());
    }

    @Test
    public void clearingAFileTypeKeepsOtherUsersAssignments() throws Exception {
        User user = addUser("teacher" + System.nanoTime());
        // The relevance file type has a user of its own, and its assignments are the ones the
        // clear below removes.
        User teachEngg = RelevanceFileType.TEACH_ENGG_FILE.getUser();
        LessonPlan usersPlan = addLessonPlan();
        LessonPlan filesPlan = addLessonPlan();
        manager.addRelevanceAssignment(usersPlan, set(plants), user);
        manager.addRelevanceAssignment(filesPlan, set(plants), teachEngg);

        manager.clearRelevanceAssignmentsFromDB(RelevanceFileType.TEACH_ENGG_FILE);

        assertNull(manager.getRelevanceAssignment(filesPlan, teachEngg));
        // The ordinary user's assignment, on a different lesson plan, is expected to survive the
        // clear.
        assertNotNull(manager.getRelevanceAssignment(usersPlan, user));
    }

    private static Standard saveStandard(String identifier) throws Exception {
        Standard standard = new StandardImpl();
        standard.setIdentifier(identifier);
        standard.setText(identifier);
        standard.setDepth(Standard.LEAF);
        DBManager.getInstance().save(standard);
        return standard;
    }

    private static User addUser(String username) throws Exception {
        User user = new User();
        user.setUsername(username);
        user.setPassword("");
        new HibernateUserService().addUser(user);
        return user;
    }

    private static LessonPlan addLessonPlan() throws Exception {
        // The URL carries nanoTime so each lesson plan added is distinct.
        List urls = Arrays.asList(new String[] {"http://lessons.example/" + System.nanoTime()});
        // The URL list is copied into a new ArrayList, since Arrays.asList gives a fixed-size
        // list.
        LessonPlan lessonPlan = new LessonPlan("Plants need water and sunlight to grow.", new ArrayList(urls));
        LessonPlanManager.getInstance().addLessonPlan(lessonPlan);
        return lessonPlan;
    }

    private static Set set(Standard standard) {
        Set set = new HashSet();
        set.add(standard);
        return set;
    }

    private static String identifiers(RelevanceAssignment assignment) {
        List<String> ids = new ArrayList<String>();
        for (Iterator it = assignment.getRelStandards().iterator(); it.hasNext();) {
            ids.add(((Standard) it.next()).getIdentifier());
        }
        // Sorting makes the string independent of the set's iteration order, so two standards
        // always read "[TEST-PLANTS, TEST-WATER]".
        Collections.sort(ids);
        return ids.toString();
    }
}
