/* Stand-in for the maker's org.ixtetec.users library (not published here): written from CASAA's callers. */
package org.ixtetec.users;

import org.ixtetec.database.DatabaseException;

/**
 * Looks up, adds, authenticates and removes users, and looks up groups.
 */
public interface UserService {

    /** @return the user with this username, or null if there is none */
    User getUser(String username) throws DatabaseException;

    void addUser(User user) throws DatabaseException;

    /** @return the group with this name, or null if there is none */
    Group getGroup(String name) throws DatabaseException;

    /**
     * @param plainPassword the password as typed; it is digested
     *        (StringHelper.digest) and compared with the stored one
     * @return the user, or null if the username or password does not match
     */
    User authenticate(String username, String plainPassword) throws DatabaseException;

    void removeUser(User user) throws DatabaseException;
}
