/* Stand-in for the maker's org.ixtetec.users library (not published here): written from CASAA's callers. */
package org.ixtetec.users;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A named group of users (e.g. "guest"), persisted through Hibernate (see
 * User.hbm.xml). Groups are equal when their names are.
 */
public class Group implements Serializable {

    private String id;

    private String name;

    private Set users = new HashSet();

    protected Group() {
    }

    public Group(String name) {
        this.name = name;
    }

    public Set getUsers() {
        return users;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Group)) return false;
        String other = ((Group) o).name;
        return name != null ? name.equals(other) : other == null;
    }

    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
