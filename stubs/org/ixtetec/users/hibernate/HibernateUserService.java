/* Stand-in for the maker's org.ixtetec.users library (not published here): written from CASAA's callers. */
package org.ixtetec.users.hibernate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.ixtetec.database.DatabaseException;
import org.ixtetec.database.hibernate.HibernateUtil;
import org.ixtetec.users.Group;
import org.ixtetec.users.User;
import org.ixtetec.users.UserService;
import org.ixtetec.utils.strings.StringHelper;

/**
 * UserService on the Hibernate session of HibernateUtil. Creates the group
 * "guest" when it does not exist yet.
 */
public class HibernateUserService implements UserService {

    private static Log log = LogFactory.getLog(HibernateUserService.class);

    private static final String GUEST_GROUP = "guest";

    private static final String USER_BY_NAME = "from " + User.class.getName()
            + " as u where u.username = :username";

    private static final String USER_BY_NAME_AND_PASSWORD = USER_BY_NAME
            + " and u.password = :password";

    private static final String GROUP_BY_NAME = "from " + Group.class.getName()
            + " as g where g.name = :name";

    public HibernateUserService() throws DatabaseException {
        if (findGroup(GUEST_GROUP) == null) {
            write(new Group(GUEST_GROUP), false);
            log.info("Created group " + GUEST_GROUP);
        }
    }

    public User getUser(String username) throws DatabaseException {
        try {
            return (User) HibernateUtil.getSession().createQuery(USER_BY_NAME)
                    .setString("username", username).uniqueResult();
        } catch (HibernateException e) {
            throw new DatabaseException("Failed to look up user " + username, e);
        }
    }

    public void addUser(User user) throws DatabaseException {
        write(user, false);
    }

    /**
     * @return the group, re-read from the database so that its users are current
     */
    public Group getGroup(String name) throws DatabaseException {
        Group group = findGroup(name);
        if (group != null) {
            try {
                HibernateUtil.getSession().refresh(group);
            } catch (HibernateException e) {
                throw new DatabaseException("Failed to read group " + name, e);
            }
        }
        return group;
    }

    public User authenticate(String username, String plainPassword) throws DatabaseException {
        try {
            return (User) HibernateUtil.getSession().createQuery(USER_BY_NAME_AND_PASSWORD)
                    .setString("username", username)
                    .setString("password", StringHelper.digest(plainPassword))
                    .uniqueResult();
        } catch (HibernateException e) {
            throw new DatabaseException("Failed to authenticate user " + username, e);
        }
    }

    public void removeUser(User user) throws DatabaseException {
        write(user, true);
    }

    private Group findGroup(String name) throws DatabaseException {
        try {
            return (Group) HibernateUtil.getSession().createQuery(GROUP_BY_NAME)
                    .setString("name", name).uniqueResult();
        } catch (HibernateException e) {
            throw new DatabaseException("Failed to look up group " + name, e);
        }
    }

    /** Saves (or deletes) the object in its own transaction. */
    private void write(Object object, boolean delete) throws DatabaseException {
        Session session = HibernateUtil.getSession();
        Transaction t = null;
        try {
            t = session.beginTransaction();
            if (delete) {
                session.delete(object);
            } else {
                session.save(object);
            }
            t.commit();
        } catch (HibernateException e) {
            if (t != null) {
                try {
                    t.rollback();
                } catch (HibernateException re) {
                    log.error("Failed to roll back.", re);
                }
            }
            throw new DatabaseException("Failed to " + (delete ? "delete " : "save ") + object, e);
        }
    }
}
