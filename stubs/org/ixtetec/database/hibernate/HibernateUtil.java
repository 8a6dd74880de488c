/* Stand-in for the maker's org.ixtetec.database library (not published here): written from CASAA's callers. */
package org.ixtetec.database.hibernate;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.ixtetec.database.DatabaseException;
import org.ixtetec.utils.properties.PropertyHolder;

/**
 * One Hibernate SessionFactory for the process, configured by
 * <code>hibernate.cfg.xml</code> on the classpath, on an HSQLDB file database
 * at <code>&lt;db.location&gt;/&lt;db.name&gt;</code> (the settings
 * <code>org.ixtetec.casaa.db.DBManager.db.location</code> and
 * <code>.db.name</code>, read when the factory is built). Hands out one shared
 * session, opened again after it was closed. The factory is closed when the
 * JVM ends, which shuts the database down cleanly.
 */
public class HibernateUtil {

    private static Log log = LogFactory.getLog(HibernateUtil.class);

    private static final String DB_KEY = "org.ixtetec.casaa.db.DBManager.db";

    private static SessionFactory sessionFactory;

    private static Session session;

    private HibernateUtil() {
    }

    /**
     * @return the open shared session (a new one if there is none or it was closed)
     */
    public static synchronized Session getSession() throws DatabaseException {
        try {
            if (session == null || !session.isOpen()) {
                session = getSessionFactory().openSession();
            }
            return session;
        } catch (HibernateException e) {
            throw new DatabaseException("Failed to open a database session.", e);
        }
    }

    /**
     * Closes the shared session, if open.
     */
    public static synchronized void closeSession() throws DatabaseException {
        Session s = session;
        session = null;
        if (s != null && s.isOpen()) {
            try {
                s.close();
            } catch (HibernateException e) {
                throw new DatabaseException("Failed to close the database session.", e);
            }
        }
    }

    private static SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            String location = PropertyHolder.getProperty(DB_KEY + ".location", "casaa");
            String name = PropertyHolder.getProperty(DB_KEY + ".name", "casaa");
            new File(location).mkdirs();
            String url = "jdbc:hsqldb:file:" + new File(location, name).getPath()
                    + ";shutdown=true;hsqldb.write_delay=false";
            log.info("Opening database " + url);
            Configuration configuration = new Configuration().configure();
            configuration.setProperty("hibernate.connection.url", url);
            sessionFactory = configuration.buildSessionFactory();
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    synchronized (HibernateUtil.class) {
                        if (session != null && session.isOpen()) {
                            session.close();
                        }
                        sessionFactory.close();
                    }
                }
            });
        }
        return sessionFactory;
    }
}
