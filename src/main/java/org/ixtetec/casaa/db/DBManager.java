/*
 * Wraps Hibernate access behind a lazily created singleton whose database location and name come
 * from PropertyHolder, with "casaa" as the fallback. Every query and write method first fetches
 * one static Session through getSession, which reopens it through HibernateUtil when it is missing
 * or disconnected. Writes run in their own transaction and commit. On a HibernateException they
 * roll back, release the session through HibernateUtil and rethrow. When no open session is
 * available, most methods log an error and return without touching data, so callers see null, zero
 * or nothing rather than an exception.
 */
package org.ixtetec.casaa.db;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.database.DatabaseException;
import org.ixtetec.database.hibernate.HibernateUtil;
import org.ixtetec.utils.properties.PropertyHolder;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class DBManager {

    private static Log log = LogFactory.getLog(DBManager.class);

    private static DBManager ourInstance;

    private String dbLocation;
    private String dbName;

    public static final String DB_LOCATION_KEY = DBManager.class.getName() + ".db.location";
    private static final String DB_NAME_KEY = DBManager.class.getName() + ".db.name";
    private static final String HSQLDB = "hsql";
    private static final String USER = "sa";
    private static final String PASSWORD = "";
    private static final String URL = "jdbc:hsqldb:file:";
    /**
     * Static, so one Session is shared by every caller in the JVM; only getSession assigns it.
     */
    private static Session session;

    public String getDbLocation() {
        return dbLocation;
    }

    public void setDbLocation(String dbLocation) {
        this.dbLocation = dbLocation;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    private DBManager() throws Exception {
        init();
    }

    private void init() throws Exception {
        // Both keys are built from the class name, giving for example
        // org.ixtetec.casaa.db.DBManager.db.location; a missing property falls back to "casaa".
        dbLocation = PropertyHolder.getProperty(DB_LOCATION_KEY, "casaa");
        dbName = PropertyHolder.getProperty(DB_NAME_KEY, "casaa");
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The constructor's
     * property lookups therefore run once, and later setDbLocation or setDbName calls change that
     * shared instance.
     */
    public static synchronized DBManager getInstance() throws Exception {
        if (ourInstance == null) {
            ourInstance = new DBManager();
        }
        return ourInstance;
    }

    /**
     * Runs the HQL on the shared session and returns every row; returns null, not an empty list,
     * when no open session could be had.
     */
    public List find(String query) throws Exception {
        List results = null;
        Session session = getSession();
        if (session != null && session.isOpen()) {
            Query hQuery = session.createQuery(query);
            results = hQuery.list();
        }
        else {
            log.error("Failed to open a session for querying");
        }
        return results;
    }

    /**
     * Synchronized like getSession so a close does not interleave with a reopen. A
     * DatabaseException from HibernateUtil is only logged, while a HibernateException still
     * propagates to the caller.
     */
    public synchronized void release() throws HibernateException {
        try {
            HibernateUtil.closeSession();
        } catch (DatabaseException e) {
            log.error("Failed to close session. ", e);
        }
    }

    // a failed write leaves the shared session unusable: undo it and start a new one
    private void rollback(Transaction t) throws HibernateException {
        t.rollback();
        release();
    }

    public void save(Object object) throws Exception {
        Session session = getSession();
        if (session != null && session.isOpen()) {
            // Each write gets its own transaction on the shared session, so commit and rollback
            // bracket exactly one operation.
            Transaction t = session.beginTransaction();
            try {
                session.save(object);
                 t.commit();
            } catch (HibernateException e) {
                rollback(t);
                throw e;
            }
        }
        else {
            log.error("Failed to open a session for saving object - "+object);
        }
    }

    public void update(Object object) throws Exception {
        Session session = getSession();
        if (session != null && session.isOpen()) {
            Transaction t = session.beginTransaction();
            try {
                session.update(object);
                t.commit();
            } catch (HibernateException e) {
                rollback(t);
                throw e;
            }
        }
        else {
            log.error("Failed to open a session for saving object - "+object);
        }
    }

    /**
     * Loads every match of the HQL and deletes each one inside a single transaction, returning how
     * many were deleted: three matching rows give three deletes and a result of 3. A failure
     * undoes all of the deletes and rethrows, and an unopened session yields 0.
     */
    public int findAndDelete(String hql){
        int size = 0;
        Session session = getSession();
        if (session != null && session.isOpen()) {
            Transaction t = session.beginTransaction();
            try {
                Query query = session.createQuery(hql);
                if(query != null){
                    List list = query.list();
                    size = list.size();
                    for(int i=0; i< size; i++){
                       Object object = list.get(i);
                        session.delete(object);
                    }
                }
                t.commit();
            } catch (HibernateException e) {
                rollback(t);
                throw e;
            }
        }
        else {
            log.error("Failed to open a session for findAndDelete - "+hql);
        }
        return size;
    }

    public void delete(Object object) throws Exception{
        Session session = getSession();
        if (session != null && session.isOpen()) {
            Transaction t = session.beginTransaction();
            try {
                session.delete(object);
                t.commit();
            } catch (HibernateException e) {
                rollback(t);
                throw e;
            }
        }
    }

    public void saveOrUpdate(Object object) throws Exception {
        Session session = getSession();
        if (session != null && session.isOpen()) {
            Transaction t = session.beginTransaction();
            try {
                session.saveOrUpdate(object);
                 t.commit();
            } catch (HibernateException e) {
                rollback(t);
                throw e;
            }
        }
        else {
            log.error("Failed to open a session for saving object - "+object);
        }
    }

    /**
     * Reopens only when the field is null or reports itself disconnected. A DatabaseException from
     * HibernateUtil is logged and rethrown as HibernateException, so callers deal with a single
     * unchecked exception type.
     */
    public synchronized Session getSession() throws HibernateException {    //todo: session timeout?
        if (session == null || !session.isConnected()) {
            try {
                session =   HibernateUtil.getSession();
            } catch (DatabaseException e) {
                log.error("Database exception - ", e);
                throw new HibernateException("Failed to open a database session.", e);
            }
        }

        return session;
    }

    /**
     * All objects share one transaction, so one failing saveOrUpdate rolls back the whole list; an
     * empty list just commits an empty transaction.
     */
    public void saveOrUpdate(List objects) throws Exception {
        Session session = getSession();
        if(session != null && session.isOpen()){
            Transaction t = session.beginTransaction();
            try {
                 for(Iterator iterator = objects.iterator(); iterator.hasNext();){
                     session.saveOrUpdate(iterator.next());
                 }
                 t.commit();
            } catch (HibernateException e) {
                rollback(t);
                throw e;
            }
        } else{
            log.error("Failed to open a session for saves.");
        }
    }

    public boolean dbExists() {
        return false;
    }

    /**
     * uniqueResult gives null when nothing matches and throws if the query yields more than one
     * row, so the HQL must select at most one.
     */
    public Object findUnique(String query) {
        Object result = null;
        Session session = getSession();
        if (session != null && session.isOpen()) {
            Query hQuery = session.createQuery(query);
            result = hQuery.uniqueResult();
        } else {
            log.error("Failed to open a session for querying");
        }
        return result;
    }
}
