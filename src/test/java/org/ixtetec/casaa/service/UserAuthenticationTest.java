/*
 * Adds a guest-group user and a user without groups through HibernateUserService, over a database
 * in a new temporary folder. It checks that authentication accepts only the right password, and
 * that AssignmentService counts the first user as a guest but not the second.
 */
package org.ixtetec.casaa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.ixtetec.casaa.db.DBManager;
import org.ixtetec.users.User;
import org.ixtetec.users.UserService;
import org.ixtetec.users.hibernate.HibernateUserService;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.strings.StringHelper;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Users added as the web application registers them (digested password, guest
 * group) log in with the right password only, and count as guests.
 */
public class UserAuthenticationTest {

    @BeforeClass
    public static void useTempDatabase() throws Exception {
        // Properties are loaded first, then the database location is redirected into a new
        // temporary folder, so the test never writes to the configured database.
        PropertyHolder.loadProperties();
        File dir = Files.createTempDirectory("casaa-db").toFile();
        PropertyHolder.setProperty(DBManager.DB_LOCATION_KEY, new File(dir, "db").getPath());
    }

    @Test
    public void registeredUserAuthenticatesWithTheRightPasswordOnly() throws Exception {
        UserService userService = new HibernateUserService();
        // The nanoTime suffix makes the name distinct from any user already in the database.
        String username = "teacher" + System.nanoTime();
        User user = new User();
        user.setUsername(username);
        // The stored password is digested, while authenticate below is given the plain text
        // "secret".
        user.setPassword(StringHelper.digest("secret"));
        Set groups = new HashSet();
        groups.add(userService.getGroup("guest"));
        user.setGroups(groups);
        userService.addUser(user);

        assertEquals(user, userService.authenticate(username, "secret"));
        assertNull(userService.authenticate(username, "wrong"));

        AssignmentService assignmentService = new AssignmentService();
        assignmentService.setUserService(userService);
        // The user is read back with getUser, so the guest check uses the stored user and its
        // groups.
        assertTrue(assignmentService.isGuestUser(userService.getUser(username)));
        User other = new User();
        other.setUsername(username + "-other");
        other.setPassword(StringHelper.digest("secret"));
        userService.addUser(other);
        // other was added without setGroups, and that is the difference the guest check sees.
        assertFalse(assignmentService.isGuestUser(other));
    }
}
