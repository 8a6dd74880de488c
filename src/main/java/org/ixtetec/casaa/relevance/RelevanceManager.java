/*
 * Keeps relevance assignments, each tying a lesson plan to a set of relevant standards for one
 * user or source, in step across the database, two in-memory maps and a text file. A single
 * instance is created lazily. On construction it loads configured file readers, loads every stored
 * assignment and resolves the text file's path. Add paths either update an existing assignment,
 * merging or replacing its standards according to a flag, or save a new one and index it in both
 * maps, then write its serialized form to the file. Delete paths go to the database first and
 * mostly reload both maps from it so the caches match.
 */
package org.ixtetec.casaa.relevance;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.db.DBManager;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.lessonplans.LessonPlanManager;
import org.ixtetec.users.User;
import org.ixtetec.utils.classes.ClassHelper;
import org.ixtetec.utils.files.FileHelper;
import org.ixtetec.utils.properties.PropertyHolder;
import org.hibernate.HibernateException;

public class RelevanceManager {
    private static Log log = LogFactory.getLog(RelevanceManager.class);

    // Singleton instantce
    private static RelevanceManager ourInstance;

    /**
     * Set in init; every query, save, update and delete in this class goes through it.
     */
    private DBManager dbManager;

    // relevanceAssignments -> <LessonPlanHashCode as
    // String,RelevanceAssignment>; a further user's assignment of the same
    // lesson plan has the user's hash code added to the key
    private Map relevanceAssignments = new HashMap();

    /**
     * Resolved in init to assignments.txt in the parent of the database location, e.g. location
     * /data/db gives /data/db/../assignments.txt; save writes each changed assignment to it.
     */
    private File relFile;

    /**
     * Reader name to RelevanceFileReader, filled only by loadRelevanceFileReaders;
     * getRelevanceFileReader looks it up by the file type string, so a reader is found only if its
     * configured name equals that string.
     */
    private Map readersMap = new HashMap();

    /**
     * Selects every RelevanceAssignment; clearRelevanceAssignmentsFromDB appends a where clause to
     * it to narrow the delete to one source.
     */
    private static final String SELECT_RELEVANCE_ASSIGNMENTS_QUERY = new StringBuffer(
            "from ").append(RelevanceAssignment.class.getName()).toString();

    /**
     * Property key holding the list of reader names: this class's fully qualified name followed by
     * ".readers".
     */
    private static final String RELEVANCE_FILE_READERS_KEY = new StringBuffer(
            RelevanceManager.class.getName()).append(".readers").toString();

    /**
     * Suffix joined to each reader name to form the property that names its class, e.g. reader "x"
     * is looked up under "x.relevance.file.reader.class".
     */
    private static final String READER_CLASS_KEY = ".relevance.file.reader.class";

    // Should previous relevant assignments be erased or kept and new relevant
    // assignments added to the list.
    private boolean erasePreviousRelevanceAssignments = false;

    /**
     * Assigned only after init returns, so nothing reached from init may use it.
     */
    private LessonPlanManager lpManager;

    /**
     * User to the list of that user's cached assignments, kept beside relevanceAssignments by
     * addToSourceAssignments and rebuilt by loadRelevanceAssignments.
     */
    private Map sourceAssignments = new HashMap();

    /**
     * Same query text as SELECT_RELEVANCE_ASSIGNMENTS_QUERY; used by
     * deleteRelevanceAssignmentsFromDB to remove every row.
     */
    private static final String SELECT_ALL_HQL = new StringBuffer("from ")
            .append(RelevanceAssignment.class.getName()).toString();

    /**
     * Private so instances come only from getInstance; init runs first, so lpManager is still null
     * while readers and assignments load.
     */
    private RelevanceManager() throws Exception {
        init();
        lpManager = LessonPlanManager.getInstance();
    }

    /**
     * Order: readers, then stored assignments, then the file path. An exception from the database
     * load propagates out of getInstance and leaves ourInstance null, so the next call tries
     * again.
     */
    private void init() throws Exception {
        dbManager = DBManager.getInstance();
        loadRelevanceFileReaders();
        loadRelevanceAssignments();
        relFile = new File(new StringBuffer().append(dbManager.getDbLocation())
                .append(File.separator).append("..").append(File.separator)
                .append("assignments.txt").toString());
    }

    /**
     * A null or empty name list loads nothing. A name with no class property, or whose class fails
     * to instantiate, is logged and skipped while the remaining names still load.
     */
    private void loadRelevanceFileReaders() {
        List readersList = PropertyHolder
                .getListValue(RELEVANCE_FILE_READERS_KEY);
        if (readersList == null || readersList.isEmpty()) {
            log.debug("No readers specified for loading relevance files.");
            return;
        }
        Iterator iterator = readersList.iterator();
        while (iterator.hasNext()) {
            String readerName = (String) iterator.next();
            String classKey = new StringBuffer().append(readerName).append(
                    READER_CLASS_KEY).toString();
            String readerClass = PropertyHolder.getProperty(classKey);
            if (readerClass != null) {
                RelevanceFileReader reader = (RelevanceFileReader) ClassHelper
                        .newInstance(readerClass);
                if (reader != null) {
                    readersMap.put(readerName, reader);
                } else {
                    log.error(new StringBuffer(
                            "Failed to load class - ").append(readerClass)
                            .append(" for reader named - ").append(readerName)
                            .toString());
                }
            } else {
                log.error(new StringBuffer(
                        "No class specified for reader named - ").append(
                        readerName).append(" . Please define property - ")
                        .append(classKey).toString());
            }
        }
    }

    /**
     * Rebuilds both caches from the database. They are cleared only after find returns, so if find
     * throws the previous contents stay; an empty result empties both.
     */
    public void loadRelevanceAssignments() throws Exception {
        List relAssignments = dbManager
                .find(SELECT_RELEVANCE_ASSIGNMENTS_QUERY);
        if (relAssignments != null && !relAssignments.isEmpty()) {
            relevanceAssignments.clear();
            sourceAssignments.clear();
            Iterator iterator = relAssignments.iterator();
            while (iterator.hasNext()) {
                RelevanceAssignment relevanceAssignment = (RelevanceAssignment) iterator
                        .next();
                // The base key is the lesson plan's hash; getFreeKey adds the user's hash when it
                // is taken. E.g. user A's assignment for a plan hashing to 42 goes under "42", and
                // user B (hash 7) for the same plan under "427".
                relevanceAssignments.put(
                        getFreeKey(getRelevantAssignmentKey(relevanceAssignment), relevanceAssignment.getUser()),
                        relevanceAssignment);
                addToSourceAssignments(relevanceAssignment);
            }
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer("Loaded ").append(
                        relevanceAssignments.size()).append(
                        " relevance assignments.").toString());
            }
        } else {
            relevanceAssignments.clear();
            sourceAssignments.clear();
            log.debug("No relevance assignments found in database.");
        }
    }

    /**
     * Appends to the user's list, creating it on first use; an assignment already in the list is
     * not checked for.
     */
    private void addToSourceAssignments(RelevanceAssignment relevanceAssignment) {
        List list = (List) sourceAssignments.get(relevanceAssignment.getUser());
        if (list != null) {
            list.add(relevanceAssignment);
        } else {
            list = new ArrayList();
            list.add(relevanceAssignment);
            sourceAssignments.put(relevanceAssignment.getUser(), list);
        }
    }

    /**
     * Returns the number of rows findAndDelete reports, or 0 if it threw HibernateException.
     * ALL_TYPES deletes every assignment, any other type only those whose user name equals its
     * file type string. The caches are reloaded whether or not the delete succeeded.
     */
    public int clearRelevanceAssignmentsFromDB(RelevanceFileType rfType) {
        int cleared = 0;
        String selectHql = SELECT_RELEVANCE_ASSIGNMENTS_QUERY;
        if (rfType != RelevanceFileType.ALL_TYPES) {
            String source = rfType.getFileType();
            log.debug(new StringBuffer(
                    "Deleting relevance assignments from source : ").append(
                    source).toString());
            // For a type whose file type string is S the query becomes "from <RelevanceAssignment
            // class> where user.username='S'".
            selectHql = new StringBuffer(SELECT_RELEVANCE_ASSIGNMENTS_QUERY)
                    .append(" where user.username='").append(source).append("'")
                    .toString();
        }
        try {
            cleared = dbManager.findAndDelete(selectHql);
        } catch (HibernateException e) {
            log.error("Failed to delete relevance assignments from database.",
                    e);
        }
        try {
            this.loadRelevanceAssignments();
        } catch (Exception e) {
            log.error("Failed to reload rel assignments after delete.", e);
        }
        return cleared;
    }

    /**
     * Only three file types map to a reader; any other type, such as ALL_TYPES, is logged and
     * nothing is read. The reader is handed this manager and the tool to store what it parses.
     */
    public void loadRelevanceAssignmentsFromFile(String file,
            RelevanceFileType rfType, AssignmentTool assignmentTool) {
        RelevanceFileReader reader = null;
        if (rfType == RelevanceFileType.TEACH_ENGG_FILE) {
            reader = new TeachEnggRelevanceFileReader();
        } else if (rfType == RelevanceFileType.DLESE_RELEVANCE_FILE) {
            reader = new DLESERecordsReader();
        } else if (rfType == RelevanceFileType.TOOL_ASSIGNMENTS_FILE) {
            reader = new ToolAssignmentsFileReader();
        }
        if (reader != null) {
            reader.saveRelevanceAssignments(new File(file), this,
                    assignmentTool);
        } else {
            log.error(new StringBuffer(
                    "No RelevanceFileReader found for relevance file - ")
                    .append(file).append(" with file type - ").append(
                            rfType.getFileType()).toString());
        }
    }

    /**
     * Returns the configured reader whose name equals the type's file type string, or null when
     * none was loaded under that name.
     */
    private RelevanceFileReader getRelevanceFileReader(RelevanceFileType rfType) {
        String fileType = rfType.getFileType();
        if (readersMap.containsKey(fileType)) {
            return (RelevanceFileReader) readersMap.get(fileType);
        }
        return null;
    }

    /**
     * Base cache key: the lesson plan's hashCode as a decimal string.
     */
    private String getRelevantAssignmentKey(
            RelevanceAssignment relevanceAssignment) {
        return String.valueOf(relevanceAssignment.getLessonPlan().hashCode());
    }

    // another user's assignment of the lesson plan may hold its key: add the user's hash code
    private String getFreeKey(String key, User user) {
        // Applies one suffix only. If base plus hash is also taken, the put that follows replaces
        // that entry.
        return relevanceAssignments.containsKey(key) ? key + user.hashCode() : key;
    }

    /**
     * The first call builds the instance and any later call returns it.
     */
    public static RelevanceManager getInstance() throws Exception {
        if (ourInstance == null) {
            ourInstance = new RelevanceManager();
        }
        return ourInstance;
    }

    /**
     * Adds relevance assignments to the database for lessonplans
     * 
     * @param relevanceMap
     *            A map of LessonPlan vs Set(relevant standards) to be added.
     * @return Number of relevance assignments added.
     */
    public int addRelevanceAssignments(Map relevanceMap) {
        // Counts lesson plans whose add did not throw, not standards; a plan whose add fails is
        // logged and the loop goes on with the rest.
        int added = 0;
        Set lessonPlans = relevanceMap.keySet();
        Iterator iterator = lessonPlans.iterator();
        while (iterator.hasNext()) {
            LessonPlan lessonPlan = (LessonPlan) iterator.next();
            try {
                // Goes through the two-argument overload, so every assignment added here belongs
                // to the tool-assignments user.
                addRelevanceAssignment(lessonPlan, (Set) relevanceMap
                        .get(lessonPlan));
                added++;
            } catch (Exception e) {
                log.error(new StringBuffer(
                        "Failed to add relevance assignment for - ").append(
                        lessonPlan.getId()).toString());
            }
        }
        return added;
    }

    /**
     * Adds to the existing relevance assignment, or creates one if none exists
     * 
     * @param urls
     *            A list of lessonplan urls
     * @param relStandards
     *            A Set of relevant standards
     * @throws Exception
     */
    public int addRelevanceAssignment(List urls, Set relStandards)
            throws Exception {
        // Defaults the source to the DLESE relevance file type.
        return addRelevanceAssignment(urls, relStandards,
                RelevanceFileType.DLESE_RELEVANCE_FILE);
    }

    public int addRelevanceAssignment(List urls, Set relStandards,
            RelevanceFileType rfType) throws Exception {
        // Stays -1 only when no lesson plan can be obtained for the URLs; otherwise becomes the
        // size of relStandards as passed, not the count of standards that were new.
        int added = -1;
        LessonPlan lessonPlan = lpManager.createLessonPlan(urls);
        if (lessonPlan != null) {
            String key = String.valueOf(lessonPlan.hashCode());
            RelevanceAssignment rAssignment;
            // Checks only the plain hash key, so the entry found is the one stored without a user
            // suffix, whichever user it belongs to.
            if (relevanceAssignments.containsKey(key)) {
                rAssignment = (RelevanceAssignment) relevanceAssignments
                        .get(key);
                // With the flag set the passed set replaces the old one; otherwise it is merged,
                // e.g. {a,b} plus {b,c} gives {a,b,c} while the method still returns 2.
                if (erasePreviousRelevanceAssignments) {
                    rAssignment.setRelStandards(relStandards);
                } else {
                    rAssignment.getRelStandards().addAll(relStandards);
                }
                dbManager.update(rAssignment);
                added = relStandards.size();
            } else {
                rAssignment = new RelevanceAssignment(rfType.getUser(),
                        lessonPlan, relStandards);
                dbManager.save(rAssignment);
                // The key was just found free, so no user suffix is needed here.
                relevanceAssignments.put(key, rAssignment);
                addToSourceAssignments(rAssignment);
                added = relStandards.size();
            }
            // Runs in both branches, so the file gets the assignment's serialized form on every
            // successful add.
            save(rAssignment);
        } else {
            log.error(new StringBuffer(
                    "Failed to obtain lessonplan for urls - ").append(urls)
                    .toString());
        }
        return added;
    }

    public int addRelevanceAssignment(LessonPlan lessonPlan, Set relStandards)
            throws Exception {
        // Assignments added without a user are credited to the tool-assignments file type's user.
        return addRelevanceAssignment(lessonPlan, relStandards,
                RelevanceFileType.TOOL_ASSIGNMENTS_FILE.getUser());
    }

    private void save(RelevanceAssignment rAssignment) {
        // Called after each add or standards change and by saveAll, so relFile receives the
        // assignment's serialized form each time it changes.
        FileHelper.stringToFile(rAssignment.serializeString(), relFile, true);
    }

    public Collection getRelevanceAssignments() {
        // Returns the map's values view, which reflects later reloads, adds and removals.
        Collection values = Collections.EMPTY_LIST;
        if (relevanceAssignments != null) {
            values = relevanceAssignments.values();
        }
        return values;
    }

    public void saveAll() {
        // Writes every cached assignment, including those stored under user-suffixed keys.
        Collection rAssignments = relevanceAssignments.values();
        Iterator iterator = rAssignments.iterator();
        while (iterator.hasNext()) {
            RelevanceAssignment relevanceAssignment = (RelevanceAssignment) iterator
                    .next();
            save(relevanceAssignment);
        }
    }

    public void setErasePreivousRelevantAssignments(
            boolean erasePreviousRelevanceAssignments) {
        // Read by both add paths when an assignment already exists: true replaces its standards,
        // false merges into them.
        this.erasePreviousRelevanceAssignments = erasePreviousRelevanceAssignments;
    }

    public Set getSources() {
        // Returns an unmodifiable view of the users holding at least one cached assignment; it
        // follows later changes to the map.
        Set sources = Collections.EMPTY_SET;
        if (sourceAssignments != null) {
            sources = Collections.unmodifiableSet(sourceAssignments.keySet());
        }
        return sources;
    }

    public Collection getRelevanceAssignments(String source) {
        Collection values = Collections.EMPTY_LIST;
        // The lookup key is a new User carrying only the username, so a match depends on how User
        // defines equality and hashing.
        User user = new User();
        user.setUsername(source);
        if (sourceAssignments.containsKey(user)) {
            values = Collections
                    .unmodifiableCollection((Collection) sourceAssignments
                            .get(user));
        }
        return values;
    }

    public RelevanceAssignment getRelevanceAssignment(LessonPlan lessonPlan) {
        RelevanceAssignment rAssignment = null;
        // Logs and returns null when the cache is empty; otherwise looks up only the plain hash
        // key, so entries stored with a user suffix are not returned here.
        if (relevanceAssignments == null || relevanceAssignments.isEmpty()) {
            log.error("No relevance assignments to search from.");
        } else {
            rAssignment = (RelevanceAssignment) relevanceAssignments
                    .get(String.valueOf(lessonPlan.hashCode()));
        }
        return rAssignment;
    }

    /**
     * To add another user / source -based relevance assignment for a given
     * lessonPlan.
     * 
     * @param lessonPlan
     * @param relStandards
     * @throws Exception
     */
    public int addRelevanceAssignment(LessonPlan lessonPlan, Set relStandards,
            User user) throws Exception {
        // Unlike the URL overload, this one finds an existing assignment by querying the database
        // for the user and plan ids. Returns the size of relStandards on an add or update, and -1
        // when a new one would be needed but the user, plan or standards is null.
        int added = -1;
        RelevanceAssignment rAssignment = getRelevanceAssignment(lessonPlan,
                user);
        String key = String.valueOf(lessonPlan.hashCode());
        if (rAssignment == null) {
            if (user != null && lessonPlan != null && relStandards != null) {
                rAssignment = new RelevanceAssignment(user, lessonPlan,
                        relStandards);
                dbManager.save(rAssignment);
                // getFreeKey keeps this user's assignment from replacing another user's entry for
                // the same plan.
                relevanceAssignments.put(getFreeKey(key, user), rAssignment);
                addToSourceAssignments(rAssignment);
                added = relStandards.size();
            }
        } else {
            // Same replace-or-merge rule as the URL overload, except that a replace is also logged
            // with the plan's URLs.
            if (erasePreviousRelevanceAssignments) {
                rAssignment.setRelStandards(relStandards);
                log.info(new StringBuffer(
                        "Erased previous rel. assignments for lessonplan - ")
                        .append(lessonPlan.getUrls()).toString());
            } else {
                rAssignment.getRelStandards().addAll(relStandards);
            }
            dbManager.update(rAssignment);
            added = relStandards.size();
        }
        save(rAssignment);
        return added;
    }

    public RelevanceAssignment getRelevanceAssignment(LessonPlan lessonPlan,
            User user) throws Exception {
        // Matches on the user and lesson plan ids quoted as strings; findUnique returns the single
        // match.
        String selectHql = new StringBuffer("from ").append(
                RelevanceAssignment.class.getName()).append(
                " as rAssignment where rAssignment.user.id='").append(
                user.getId()).append("' and rAssignment.lessonPlan.id='")
                .append(lessonPlan.getId()).append("'").toString();
        return (RelevanceAssignment) dbManager
                .findUnique(selectHql);
    }

    /**
     * Does nothing when the assignment has no standards set. When none remain after removal, the
     * row is deleted and both caches are reloaded; otherwise the row is stored and written to the
     * file.
     */
    public void removeStandards(RelevanceAssignment relAssignment,
            Set removeStandards) throws Exception {
        Set standards = relAssignment.getRelStandards();
        if (standards != null) {
            standards.removeAll(removeStandards);
            if (standards.isEmpty()) {
                log
                        .error("No relevant standards remaining. Deleting relAssignment for lessonplan.");
                dbManager.delete(relAssignment);
                relevanceAssignments.remove(getRelevantAssignmentKey(relAssignment));
                // Reloading rebuilds every key, so the other users' entries for the same plan get
                // their keys recomputed after the removal above.
                loadRelevanceAssignments();
            } else {
                dbManager.saveOrUpdate(relAssignment);
                save(relAssignment);
            }
        }
    }

    /**
     * Finds the assignment in the database by user and plan, deletes it and reloads both caches;
     * when none exists it is only logged.
     */
    public void deleteAssignment(LessonPlan lessonPlan, User user)
            throws Exception {
        RelevanceAssignment relAssignment = this.getRelevanceAssignment(
                lessonPlan, user);
        if (relAssignment != null) {
            dbManager.delete(relAssignment);
            relevanceAssignments.remove(getRelevantAssignmentKey(relAssignment));
            loadRelevanceAssignments();
        } else {
            log
                    .error(new StringBuffer(
                            "No relevance assignment exists for lessonplan - ")
                            .append(lessonPlan).toString());
        }
    }

    public void deleteRelevanceAssignmentsFromDB() {
        try {
            // Both caches are cleared only when the delete returns normally; on any exception they
            // keep their contents and the error is logged.
            dbManager.findAndDelete(SELECT_ALL_HQL);
            relevanceAssignments.clear();
            sourceAssignments.clear();
        } catch (Exception e) {
            log.error("Failed to delete relevance assignments from database.",
                    e);
        }
    }

    /**
     * Reads the database directly, bypassing the caches; returns null when the query throws, with
     * the error logged.
     */
    public List getRelevanceAssignments(User user) {
        List relAssignments = null;
        try {
            String selectHql = getRelevanceAssignmentsHql(user);
            relAssignments = dbManager.find(selectHql);
        } catch (Exception e) {
            log
                    .error(new StringBuffer(
                            "Failed to get RelevanceAssignments for user - ")
                            .append(user).toString());
        }
        return relAssignments;
    }

    /**
     * Selects every assignment whose user id equals the given user's id.
     */
    private String getRelevanceAssignmentsHql(User user) {
        return new StringBuffer("from ").append(
                RelevanceAssignment.class.getName()).append(
                " as rAssignment where rAssignment.user.id='").append(
                user.getId()).append("'").toString();
    }

    public void deleteAssignments(User user) {
        String hql = getRelevanceAssignmentsHql(user);
        if (hql != null) {
            // Removes every assignment of the user from the database, then reloads both caches so
            // the cached entries and sources match what remains.
            dbManager.findAndDelete(hql);
            try {
                this.loadRelevanceAssignments();
            } catch (Exception e) {
                log.error("Failed to reload rel assignments after delete.", e);
            }
        } else {
            log.error(new StringBuffer(
                    "Failed to obtain HQL for selecting relevance assignments for user - ")
                    .append(user).toString());
        }
    }
}
