/*
 * Keeps one shared set of Standard objects, loaded from the database when the instance is first
 * created or parsed from source files later, and answers lookups over that set. Each standard is
 * filed by identifier in standardsMap, and also in roots or leaves according to its depth. Leaves
 * are run through TT via L2L so that their tagged XML can be written out or handed to the
 * StandardsIndexer. getInstance creates the instance and calls init once, which builds the parser,
 * reads the location property, sets up the indexer and loads from the database. The maps, document
 * list, identifier set, authors and topics are filled by the load methods and emptied together by
 * clear.
 */
package org.ixtetec.casaa.standards;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.index.IndexReader;
import org.ixtetec.casaa.db.DBManager;
import org.ixtetec.casaa.index.StandardsIndexer;
import org.ixtetec.casaa.tt.TTManager;
import org.ixtetec.collMgmt.ManagerFactory;
import org.ixtetec.collMgmt.index.Index;
import org.ixtetec.l2l.L2L;
import org.ixtetec.tt.TT;
import org.ixtetec.utils.files.FileHelper;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.strings.StringHelper;
import org.ixtetec.utils.xml.XMLHelper;
import org.w3c.dom.Document;

/**
 * <p>
 * Title: StandardsManager
 * </p>
 * <p>
 * Description: Loads Standards from source files or from the DB and
 * keeps them available for lookup and indexing
 * </p>
 */
public class StandardsManager {

    /**
     * Property key made of this class's name plus ".standards.location"; init reads it with "." as
     * the default.
     */
    public static final String STANDARDS_LOCATION_KEY = StandardsManager.class
            .getName() + ".standards.location";

    private static Log log = LogFactory.getLog(StandardsManager.class);

    /**
     * Created lazily in getInstance under the class lock, so only one instance is ever
     * initialised.
     */
    private static StandardsManager ourInstance;

    /**
     * Query string passed to DBManager.find; it selects every stored Standard by its class name.
     */
    public static final String SELECT_ALL_STANDARDS = "from "
            + Standard.class.getName();

    private static final String SELECT_STANDARDS_DOCUMENTS = "from "
            + StandardDocument.class.getName();

    /**
     * Target directory for copySourceStandards; it is joined to file names with File.separator.
     */
    private String standardsLocation;

    /**
     * Files read by loadStandardsFromSourceFiles; after setStandardsSourceFiles this is the
     * caller's own list, and clear empties it.
     */
    private List<File> standardsSourceFiles = 
            new ArrayList<File>();

    /**
     * Created on first need inside processLeaf, or injected through setL2L; once set it is reused
     * for every leaf.
     */
    private L2L l2l;

    /**
     * Every loaded standard by identifier, whatever its depth; getStandard, getParent and
     * getTreePath resolve childOf links through it.
     */
    private Map<String, Standard> standardsMap = new HashMap<String, Standard>();

    /**
     * Only these standards are run through TT, indexed and written as .ttng files.
     */
    private Map<String, Standard> leaves = new HashMap<String, Standard>();

    private Map<String, Standard> roots = new HashMap<String, Standard>();

    private StandardsFileParser parser;

    private StandardsIndexer indexer;
    
    /**
     * Document identifiers already loaded; a source file whose document identifier is here is
     * skipped.
     */
    private Set<String> standardDocumentsIds = new HashSet<String>();

    /**
     * Read when the instance is built, with INDEX_NAME as the default; the static constant is
     * already set because static fields are initialised before instance fields.
     */
    private String indexDir = PropertyHolder.getProperty(
            StandardsIndexer.PROCESSED_STANDARDS_LOCATION,
            StandardsManager.INDEX_NAME);

    private static final String INDEX_NAME = "casaa";

    private static final String DLESE_OUTPUT_SEPARATOR = ":";

    private static final String NSES_AUTHOR = "National Science Education Standards (NSES)";

    private static final String BR_TAG = "<br>";

    private static final String BR_END_TAG = "</br>";

    /**
     * Removed by cleanStandardText through replaceAll, so each entry is used as a regex; none of
     * these contain regex metacharacters.
     */
    private static String[] htmlTags = { "<br>", "</br>", "<BR>", "</BR>",
            "<li>", "</li>", "<i>", "</i>", "<ul>", "</ul>" };

    /**
     * Also removed by replaceAll: the first pattern matches "&#" followed by digits, without the
     * trailing ";", and the other two are removed as literal sequences.
     */
    private static String[] escapeCharsRegexes = { "&#[0-9]+",
            "\u00c3\u00a2\u00e2\u201a\u00ac\u00e2\u201e\u00a2",
            "\u00c3\u201a" };

    /**
     * Added to topics for any document whose topic is null or empty.
     */
    private static final String NO_TOPIC = "Unknown Topic";

    private DBManager dbManager;

    /**
     * Filled by loadAuthors; as a set, each author appears once even when several documents share
     * it.
     */
    private Set<String> authors = new HashSet<String>();

    private List<StandardDocument> standardDocuments = 
            new ArrayList<StandardDocument>();

    /**
     * Grows on each getTopics call and is emptied only by clear.
     */
    private Set<String> topics = new HashSet<String>();

    public DBManager getDbManager() {
        return dbManager;
    }

    /**
     * Private so that the only way to get an instance is through getInstance, which also runs
     * init.
     */
    private StandardsManager() {

    }

    /**
     * Return a static StandardsManager instance, creating one if one
     * does not exist
     */
    public static synchronized StandardsManager getInstance() {

        // Runs inside the synchronized method, so the first caller pays for the database load and
        // concurrent callers wait for it.
        if (ourInstance == null) {
            ourInstance = new StandardsManager();
            ourInstance.init();
        }
        return ourInstance;
    }

    /**
     * Sets up internal components
     */
    private void init() {

        // The parser must exist before any source-file load, since loadStandardDocumentFromSource
        // and processLeaf use it without a null check.
        parser = new ASFStandardsFileParser();

        standardsLocation = PropertyHolder.getProperty(
                StandardsManager.STANDARDS_LOCATION_KEY, ".");

        setupIndexer();

        // A database failure is logged and the instance is still returned, with empty maps;
        // callers can fill it later from source files.
        try {
            // Load from DB
            dbManager = DBManager.getInstance();
            // Counts the whole standardsMap after loading, so a count of 0 means the query
            // returned nothing or failed.
            int loaded = loadStandardsFromDB();
            if (loaded > 0) {
                log.info("Loaded " + loaded + " standards from database.");
            } else {
                log.error("No standards loaded from database.");
            }

        } catch (Exception e) {
            log.error("Failed to create DBManager.", e);
        }

    }

    /**
     * Gets the current index from the cnlp IndexManager and sets up a
     * StandardsIndexer to use it
     */
    private void setupIndexer() {
        indexer = new StandardsIndexer();
        // If the index manager has no index named "casaa", the indexer is kept but has no index
        // set.
        Index index = ManagerFactory.getInstance()
                .getIndexManager().getIndex(INDEX_NAME);
        if (index != null) {
            indexer.setIndex(index);
        } else {
            log.error("Failed to obtain index with name - " + INDEX_NAME);
        }
    }

    public StandardsIndexer getIndexer() {
        return indexer;
    }

    public void setIndexer(StandardsIndexer indexer) {
        this.indexer = indexer;
    }

    public L2L getL2l() {
        return l2l;
    }

    public List<StandardDocument> getStandardDocuments() {
        // Returns the live list; after loadStandardsFromDB this is the list returned by the DB
        // query.
        return standardDocuments;
    }

    public String getStandardsLocation() {
        return standardsLocation;
    }

    public void setStandardsLocation(String standardsLocation) {
        this.standardsLocation = standardsLocation;
    }

    public List<File> getStandardsSourceFiles() {
        return standardsSourceFiles;
    }

    /**
     * Appends without checking for duplicates; a repeated file is still skipped at load time by
     * its document identifier.
     */
    public void addStandardsSourceFiles(List<File> standardsSourceFiles) {
        this.standardsSourceFiles.addAll(standardsSourceFiles);
    }
    
    public void addStandardSourceFile(File standardSourceFile) {
        standardsSourceFiles.add(standardSourceFile);
    }

    /**
     * Stores the caller's list itself, so later adds and clear change that list too.
     */
    public void setStandardsSourceFiles(List<File> standardsSourceFiles) {
        this.standardsSourceFiles = standardsSourceFiles;
    }

    public Set<String> getTopics() {

        // Adds each document's topic to the shared set on every call; topics from documents
        // dropped since the last clear remain.
        for (Iterator<StandardDocument> iterator = standardDocuments.iterator();
                iterator.hasNext(); ) {
            StandardDocument standardDocument = iterator.next();

            String docTopic = standardDocument.getDocTopic();
            if (StringHelper.isNotNullAndNotEmpty(docTopic)) {
                topics.add(docTopic);
            } else {
                // Documents with a null or empty topic are counted under NO_TOPIC.
                log.warn("No topic specified in standard document. Using ");
                topics.add(NO_TOPIC);
            }
        }

        return topics;
    }

    /**
     * Does not reset l2l, the indexer, or TTNG data already stored on standards; the database is
     * untouched.
     */
    public void clear() {
        this.standardsSourceFiles.clear();
        standardDocuments.clear();
        standardDocumentsIds.clear();
        standardsMap.clear();
        topics.clear();
        authors.clear();
        leaves.clear();
        roots.clear();
    }

    /**
     * Copies the given files into the standards location directory,
     * skipping files that already exist there.
     */
    public void copySourceStandards(File[] stdFiles) {

        // A null array throws NullPointerException; a file is skipped when the target directory
        // already holds one with the same name, even if the contents differ.
        for (int i = 0; i < stdFiles.length; i++) {
            File stdFile = stdFiles[i];
            File outFile = new File(standardsLocation + File.separator +
                    stdFile.getName());
            if (!outFile.exists()) {
                FileHelper.copyFile(stdFiles[i], "UTF-8", outFile, "UTF-8", null);
            }
        }
    }

    /**
     * Returns null rather than an empty array when no authors are known.
     */
    public String[] getAuthors() {

        String[] array = null;

        if (authors != null && authors.size() > 0) {
            array = new String[authors.size()];
            array = authors.toArray(array);
        }
        return array;
    }

    /**
     * Read-only view of the live key set, so it reflects later loads and clear.
     */
    public Set getIdentifiers() {
        return Collections.unmodifiableSet(standardsMap.keySet());
    }

    public Set getLeafIdentifiers() {
        return Collections.unmodifiableSet(leaves.keySet());
    }

    /**
     * Unlike getRoots, the live values view is returned without an unmodifiable wrapper.
     */
    public Collection getLeaves() {

        Collection leafStandards = Collections.EMPTY_LIST;

        if (!leaves.isEmpty()) {
            leafStandards = leaves.values();
        }
        return leafStandards;
    }

    /**
     * A root's childOf is null, and getStandard(null) finds no key, so the result is null.
     */
    public Standard getParent(Standard standard) {
        String parentId = standard.getChildOf();
        return getStandard(parentId);
    }

    /**
     * Recurses toward the root and returns ancestors root first, without the standard itself: for
     * leaf L under M under R, getTreePath(R) is [], getTreePath(M) is [R] and getTreePath(L) is
     * [R, M]. A parent identifier missing from standardsMap ends the path there.
     */
    public List getTreePath(Standard currentStandard) {

        List path = new ArrayList();

        String parentId = currentStandard.getChildOf();
        if (parentId != null) {
            Standard parent = getStandard(parentId);
            if (parent != null) {
                List parents = getTreePath(parent);
                if (parents != null && parents.size() > 0) {
                    path.addAll(parents);
                }
                path.add(parent);
            }
        }

        return path;
    }

    public Standard getStandard(String identifier) {

        Standard standard = null;

        // An unknown or null identifier gives null instead of an exception.
        if (standardsMap.containsKey(identifier)) {
            standard = standardsMap.get(identifier);
        }

        return standard;
    }

    public Collection getRoots() {
        Collection rootStandards = Collections.EMPTY_LIST;

        if (!roots.isEmpty()) {
            rootStandards = roots.values();
        }

        // An empty roots map yields the shared empty list, still wrapped read-only.
        return Collections.unmodifiableCollection(rootStandards);
    }

    /**
     * Processes a standard leaf through TT and adds the XML tagged
     * content to the Standard object
     * @param standard the Standard
     * @return true if the leaf text was processed successfully
     */
    private boolean processLeaf(Standard standard) {
        log.debug("Processing Standard - " + standard.getIdentifier());
        boolean processed = false;
        // The parser builds the text from the standard together with the full map of loaded
        // standards.
        String text = parser.getIndexableText(standard, standardsMap);
        if (text != null) {
            // If TTManager gives a null TT, l2l stays null and creation is tried again for the
            // next leaf.
            if (l2l == null) { // Set up L2L for processing
                TTManager ttManager = TTManager.getInstance();
                if (ttManager != null) {
                    TT tt = ttManager.getTT(TTManager.TT_TIMEOUT);
                    if (tt != null) {
                        l2l = new L2L(tt);
                    }
                } else {
                    log.error("Failed to get TTManager. Failed to set up L2L" +
                        " for processing standards.");
                }
            }
            if (l2l != null) { // Process
                // If this returns null, nothing is stored and the method reports false, with no
                // log entry.
                Document processedDoc = l2l.ttProcessQuery(text);
                // Set text as XML String data
                if (processedDoc != null) {
                    try {
                        String processedText =
                                XMLHelper.serialize(processedDoc);
                        if (processedText != null) {
                            // A non-null TTNG makes indexLoadedStandards skip this leaf, and it is
                            // the content writeIndexedStandardsFiles writes out.
                            standard.setTTNG(processedText);
                            processed = true;
                        } else {
                            log.error("Failed to serialize Document from" +
                                " TextTagger for Standard - " +
                                standard.getIdentifier());
                        }
                    } catch (Exception e) { // Serialization Error...
                        log.error("Failed to serialize Document from" +
                            " TextTagger for Standard - " +
                            standard.getIdentifier(), e);
                    }
                }
            } else {
                log.error("No L2L available for processing text through TextTagger.");
            }
        } else { // No text to process
            log.error("No indexable text available for Standard - " +
                standard.getIdentifier());
        }

        return processed;
    }

    /**
     * Adds each document's author to the set, null included, so a document with no author adds a
     * null entry that getAuthors then returns.
     */
    private void loadAuthors() {
        if (standardDocuments != null) {
            for (Iterator iterator = standardDocuments.iterator();
                    iterator.hasNext(); ) {
                StandardDocument standardDocument = (StandardDocument)
                        iterator.next();
                authors.add(standardDocument.getAuthor());
            }
        } else {
            log.error("No Standard Documents loaded. " +
            		"Cannot load author information.");
        }
    }

    /**
     * Counts standards of every depth, not just leaves.
     */
    public int numStandards() {
        int size = 0;
        if (standardsMap != null) {
            size = standardsMap.size();
        }
        return size;
    }

    /**
     * Attempts to load Standards and their standard documents from
     * the database.
     * @return number of standards loaded (0 if failed to load)
     */
    public int loadStandardsFromDB() {

        // Because the maps are not cleared first, the count includes standards loaded earlier, and
        // DB standards with the same identifier replace them.
        int loaded = 0;

        try {
            // Any exception from here on skips the rest of the load and is logged; the maps keep
            // whatever was added before it.
            List standards = dbManager.find(SELECT_ALL_STANDARDS);

            if (standards != null && !standards.isEmpty()) {
                loadStandards(standards);
                loaded = standardsMap.size();
                // Replaces the document list with the query result; the identifier set is added
                // to, not reset.
                standardDocuments =
                    dbManager.find(SELECT_STANDARDS_DOCUMENTS);
                if (standardDocuments != null) {
                    for (Iterator iterator = standardDocuments.iterator();
                            iterator.hasNext(); ) {
                        standardDocumentsIds.add(((StandardDocument)
                                iterator.next()).getDocIdentifier());
                    }
                    log.info("Loaded " + standardDocuments.size() +
                        " standard documents.");
                    log.info("Loaded " + standardsMap.size() +
                            " from database.");
                } else {
                    log.error("Failed to load standard documents.");
                }
            } else {
                log.warn("No standards found in database.");
            }

        } catch (Exception e) {
            log.error("Failed to load standards from database.", e);
        }

        // Runs again after the documents are fetched, because the call inside loadStandards still
        // sees the earlier document list; if the query gave null, this logs an error instead.
        loadAuthors();

        return loaded;

    }

    /**
     * Loads a list of standards into this manager and categorizes
     * them as roots or leaves by depth
     * @param standards the standards to load
     */
    private void loadStandards(List standards) {

        // Depth is matched to Standard.ROOT and Standard.LEAF ignoring case; standards of other
        // depths go only into standardsMap. A null depth throws, and loadStandardsFromDB catches
        // it.
        for (Iterator iterator = standards.iterator(); iterator.hasNext(); ) {

            Standard standard = (Standard) iterator.next();

            String identifier = standard.getIdentifier();
            standardsMap.put(identifier, standard);

            String depth = standard.getDepth();
            if (depth.equalsIgnoreCase(Standard.ROOT)) {
                roots.put(identifier, standard);
            } else if (depth.equalsIgnoreCase(Standard.LEAF)) {
                leaves.put(identifier, standard);
            }
        }

        loadAuthors();

        log.info("Loaded standards from database.");
    }

    public void setL2L(L2L l2l) {
        this.l2l = l2l;
    }

    /**
     * Write the indexed content of processed standards out to one file
     * per standard in the provided output directory.
     * @param outputDir directory to write the .ttng files into
     */
    public void writeIndexedStandardsFiles(String outputDir) {
        File dir = new File(outputDir);
        if (dir.isDirectory()) {
            // Only leaves are written, each as identifier + ".ttng"; a leaf without TTNG is logged
            // and skipped.
            Set keys = leaves.keySet();
            for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
                String identifier = (String) iterator.next();
                Standard standard = leaves.get(identifier);
                if (standard != null) {
                    String ttngContent = standard.getTTNG();
                    if (ttngContent != null) {
                        String outFile = outputDir + File.separator +
                                identifier + ".ttng";
                        log.debug("Writing standard " + identifier +
                                " to file " + outFile);
                        FileHelper.stringToFile(ttngContent,
                                new File(outFile));
                    } else {
                        log.error("Failed to get TTNG content to " +
                                "write for Standard - " + identifier);
                    }
                } else {
                    log.error("Null standard for identifier - " + identifier);
                }
            }
        } else {
            log.error(outputDir + " is not a valid directory.");
        }
    }

    /**
     * Checks the standards indexDir for an index
     * @return true if index exists
     */
    public boolean indexExists() {
        // Checks the directory named by the property, not the Index obtained in setupIndexer.
        return IndexReader.indexExists(indexDir);
    }

    /**
     * Index the loaded standards
     * 
     * @param overwrite whether to overwrite the previous index contents
     * @return number of standards added to the index
     */
    public int indexLoadedStandards(boolean overwrite) {
        // Leaves that fail TT processing still keep a null TTNG and are passed to the indexer with
        // the rest.
        int indexed = 0;
        if (indexer != null) {
            if (leaves != null && !leaves.isEmpty()) {

                // Process and add leaves to indexer
                Collection leafStandards = leaves.values();
                for (Iterator iterator = leafStandards.iterator();
                        iterator.hasNext(); ) {
                    Standard leaf = (Standard) iterator.next();
                    String ttng = leaf.getTTNG();
                    // Only leaves without TTNG are processed, so DB-loaded leaves that already
                    // carry it are not sent through TT again.
                    if (ttng == null) { // Attempt to process to XML
                        processLeaf(leaf);
                    }
                }

                // Now add standards to indexer and index
                indexer.addStandards(leaves.values());
                // The result is whatever the indexer reports, which may differ from the number of
                // leaves.
                indexed = indexer.index(overwrite);
            } else {
                log.error("No leaf standards available for indexing.");
            }
        } else {
            log.error("No indexer available. Indexing aborted.");
        }

        return indexed;
    }

    /**
     * Index the loaded standards, overwriting previous index
     * contents
     * @return number of standards added to the index
     */
    public int indexLoadedStandards() {
        // Overwrites the earlier contents of the index.
        return indexLoadedStandards(true);
    }

    /**
     * Loads standards from standard source file(s)
     * @return number of standards loaded
     */
    public int loadStandardsFromSourceFiles() {

        int loaded = 0;

        // Leaves are processed through TT as each file is read, so this can be slow for large
        // sources.
        if (standardsSourceFiles != null && !standardsSourceFiles.isEmpty()) {
            for (Iterator iterator = standardsSourceFiles.iterator();
                    iterator.hasNext(); ) {
                File file = (File) iterator.next();
                StandardDocument standardDocument = 
                    loadStandardDocumentFromSource(file);
                if (standardDocument != null) {
                    // Counts the document's own standards rather than the change in standardsMap;
                    // a skipped, missing or unparsed file adds nothing.
                    loaded += standardDocument.getStandards().size();
                }
            }
            loadAuthors();
        } else {
            log.error("No Standards Source Files available.");
        }

        log.info("Loaded " + loaded + " standards from source files.");

        return loaded;
    }


    /**
     * Parses one file, returns null if its document identifier is already loaded, merges its
     * standards, sends each leaf through TT, registers its roots, and then records the document
     * and its identifier.
     */
    private StandardDocument loadStandardDocumentFromSource(File file) {
        int loaded = 0;
        if (file.exists()) {
            // The parser keeps state: setInput must come before any getter, and each getter
            // afterwards describes this file.
            parser.setInput(file);
            StandardDocument parsedDoc = parser.getStandardDocument();
            // Returning here leaves standardsMap, leaves and roots unchanged for the duplicate
            // file.
            if (parsedDoc != null && standardDocumentsIds.contains(
                    parsedDoc.getDocIdentifier())) {
                log.info("Standard document " + parsedDoc.getDocIdentifier()
                        + " is already loaded. Skipped file - " + file.getAbsolutePath());
                return null;
            }
            // Load standards for this file
            Map standardsMap = parser.getStandardsMap();
            if (standardsMap != null && !standardsMap.isEmpty()) {
                loaded = standardsMap.size();
                log.info("Loaded " + loaded + " from source file - "
                        + file.getAbsolutePath());
                // Standards with identifiers already present, for example from another file, are
                // overwritten by this file's versions.
                this.standardsMap.putAll(standardsMap);

                // Keep reference to leaves from this file
                Collection leaves = parser.getLeaves();
                if (leaves != null && !leaves.isEmpty()) {
                    for (Iterator iterator = leaves.iterator();
                            iterator.hasNext(); ) {
                        Standard standard = (Standard) iterator.next();
                        // Processed before being stored, so the leaf already has TTNG when
                        // indexLoadedStandards or the indexer sees it.
                        processLeaf(standard);
                        this.leaves.put(standard.getIdentifier(), standard);
                    }
                } else {
                    log.error(" No leaves loaded from parser " +
                        "for file @ " + file.getAbsolutePath());
                }
                // Keep reference to root nodes from this file
                Collection roots = parser.getRoots();
                if (roots != null && !roots.isEmpty()) {
                    for (Iterator iterator = roots.iterator();
                            iterator.hasNext(); ) {
                        Standard standard = (Standard) iterator.next();
                        this.roots.put(standard.getIdentifier(), standard);
                    }
                } else {
                    log.error(" No roots loaded from parser " +
                            "for file @ " + file.getAbsolutePath());
                }

            } else {
                log.error("No standards loaded from parser for file @ "
                        + file.getAbsolutePath());
            }
        } else {
            log.error("File " + file.getAbsolutePath() + " does not exist.");
            return null;
        }

        // Asks the parser again; the document is recorded even when the file produced no
        // standards.
        StandardDocument stdDoc = parser.getStandardDocument();

        if (stdDoc != null) {
            String docIdentifier = stdDoc.getDocIdentifier();

            standardDocumentsIds.add(docIdentifier);

            // Add a new entry
            standardDocuments.add(stdDoc);
        }

        return stdDoc;
    }

    /**
     * Replaces the first document with a matching identifier and moves the new one to the end of
     * the list; nothing is added if no match is found.
     */
    private void replaceStandardDocument(String docIdentifier,
                                         StandardDocument stdDoc) {
        // Replace StandardDocument reference
        StandardDocument remove = null;
        for (Iterator iterator = standardDocuments.iterator();
                iterator.hasNext(); ) {
            StandardDocument standardDocument = (StandardDocument) iterator
                    .next();
            if (standardDocument.getDocIdentifier().equals(docIdentifier)) {
                remove = standardDocument;
                break;
            }
        }
        if (remove != null) {
            standardDocuments.remove(remove);
            standardDocuments.add(stdDoc);
        }
    }

    /**
     * Saves loaded standard documents to DB
     */
    public synchronized void saveLoadedStandardsToDB() {
        if (standardDocuments != null) {
            try {
                // All documents go to the database in one call; a failure is logged and the
                // in-memory state is kept.
                dbManager.saveOrUpdate(standardDocuments);
            } catch (Exception e) {
                log.error("Failed to save or update standard documents.", e);
            }
        }
    }

    /**
     * Indexes the standards of each newly loaded document, then runs the indexer once after the
     * loop even if nothing was added; unlike indexLoadedStandards it uses the indexer without a
     * null check.
     */
    public void loadAndIndexStandardsSourceFiles(List stdFilesList,
                                                 boolean overwrite) {
        for (Iterator iterator = stdFilesList.iterator(); iterator.hasNext(); ) {
            File file = (File) iterator.next();
            StandardDocument stdDoc = 
                loadStandardDocumentFromSource(file);
            if (stdDoc != null) {
                Set standards = stdDoc.getStandards();
                if (standards != null) {
                    indexer.addStandards(standards);
                } else {
                    log.error("No standards in StandardDocument - " +
                        stdDoc.getDocIdentifier());
                }

            } else {
                log.error("No StandardDocument obtained from source file @ "
                    + file);
            }
        }
        indexer.index(overwrite);
        loadAuthors();
    }

    /**
     * Deletes all Standards and their related data from DB
     */
    public void deleteStandardsFromDB() {
        
        // Deletes one document at a time; if a delete fails, the method returns without calling
        // clear, so memory still holds everything while some rows may already be gone.
        try {
            for (Iterator iterator = standardDocuments.iterator(); 
                    iterator.hasNext(); ) {
                StandardDocument standardDocument = 
                    (StandardDocument) iterator.next();
                dbManager.delete(standardDocument);
            }
        } catch (Exception e) {
            log.error("Failed to delete Standards from Database.", e);
            return;
        }
        
        clear();
    }

    /**
     * Return the string formatted for display in DLESE
     * @param currentStandard the leaf node
     * @return standard text suitable for display in DLESE
     */
    public String getDLESEText(Standard currentStandard) {
        // Joins the texts of the ancestors, root first, and then the standard's own text with ":";
        // for path [R, M] and leaf L the result is "R:M:L". Ancestors with null text add neither
        // text nor a separator.
        StringBuffer sb = new StringBuffer();
        List standards = getTreePath(currentStandard);
        if (standards != null) {
            int size = standards.size();
            for (int i = 0; i < size; i++) {
                Standard standard = (Standard) standards.get(i);
                String text = standard.getText();
                // Only the root's text is trimmed, and only when the current standard's author
                // contains the NSES author string.
                if (i == 0 && size >= 1 && currentStandard.getAuthor().
                        indexOf(NSES_AUTHOR) >= 0) {
                    // Remove the duplicated occurrences of the
                    // root node's text
                    text = removeDuplicateNSESText(text);
                }
                if (text != null) {
                    sb.append(text);
                    sb.append(DLESE_OUTPUT_SEPARATOR);
                }
            }
        }
        sb.append(currentStandard.getText());
        String outputText = sb.toString();

        // Now clean up text
        outputText = outputText.replaceAll(BR_TAG, StringHelper.LINE_SEP);
        outputText = outputText.replaceAll(BR_END_TAG, StringHelper.LINE_SEP);

        outputText = cleanStandardText(outputText);

        return outputText;
    }

    /**
     * Removes duplicated content from NSES standard text by cutting
     * the text off at the third <br> found after the leading one.
     * If fewer <br> tags are found, the text is returned unchanged.
     * 
     * @param text the root node's text
     * @return the shortened text, or the original text
     */
    private static String removeDuplicateNSESText(String text) {
        // Searches begin from index + 4 each time, starting with index 4, so a tag that begins
        // within the first eight characters is passed over. For "<br>A<br>B<br>C<br>D<br>E" the
        // three searches find 10, 15 and 20, so the result is "<br>A<br>B<br>C<br>D". If a search
        // returns -1, the loop stops early or the final check fails, and the text comes back
        // unchanged.
        String returnText = text;
        if (text != null) {
            int index = BR_TAG.length();
            for (int j = 0; j < 3; j++) {
                if (index <= 0) {
                    log.error("Text: " + text + " does not have more " +
                            "than " + (j - 1) + BR_TAG + "s.");
                    break;
                }
                index = text.indexOf(BR_TAG, index + BR_TAG.length());
            }

            if (index > 0 && index < text.length()) {
                returnText = text.substring(0, index);
            } else { // Something is wrong!
                log.error("bad index = " + index);
            }
        } else {
            log.error("Text is null.");
        }

        return returnText;
    }

    /**
     * Clean the standard text, removing unwanted html tags and
     * escape character sequences.
     *
     * @param text the text to clean
     * @return the cleaned text, or null if text is null
     */
    public static String cleanStandardText(String text) {
        // Tags are removed first, then escape patterns; for "a&#8217;s" the first pattern leaves
        // "a;s".
        if (text != null) {
            for (int i = 0; i < htmlTags.length; i++) {
                text = text.replaceAll(htmlTags[i], "");
            }
            for (int i = 0; i < escapeCharsRegexes.length; i++) {
                text = text.replaceAll(escapeCharsRegexes[i], "");
            }
        }
        return text;
    }

    public void release() {
        // Passes the release on to the current indexer, including one set through setIndexer.
        indexer.release();
    }

}
