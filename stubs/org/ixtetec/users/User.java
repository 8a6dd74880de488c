/* Stand-in for the maker's org.ixtetec.users library (not published here): written from CASAA's callers. */
package org.ixtetec.users;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.ixtetec.utils.properties.PropertyHolder;

/**
 * A user account, persisted through Hibernate (see User.hbm.xml). The
 * password is kept as given (the callers store a digest). Users are equal when
 * their usernames are, so that users loaded in different sessions compare
 * equal. A user is an administrator when the setting
 * <code>org.ixtetec.users.User.admin.users</code> (a comma list of usernames)
 * names it.
 */
public class User implements Serializable {

    public static final String ADMIN_USERS_KEY = User.class.getName() + ".admin.users";

    private String id;

    private String username;

    private String password;

    private String firstName;

    private String lastName;

    private String email;

    private Set groups;

    public User() {
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGroups(Set groups) {
        this.groups = groups;
    }

    /**
     * @return true if the setting {@link #ADMIN_USERS_KEY} lists this user's name
     */
    public boolean isAdmin() {
        List admins = PropertyHolder.getListValue(ADMIN_USERS_KEY);
        return admins != null && username != null && admins.contains(username);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        String other = ((User) o).getUsername();
        return username != null ? username.equals(other) : other == null;
    }

    public int hashCode() {
        return username != null ? username.hashCode() : 0;
    }

    public String toString() {
        return username;
    }
}
