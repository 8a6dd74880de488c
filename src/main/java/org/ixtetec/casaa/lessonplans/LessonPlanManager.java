package org.ixtetec.casaa.lessonplans;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexReader;
import org.ixtetec.casaa.db.DBManager;
import org.ixtetec.casaa.index.LessonPlanIndexer;
import org.ixtetec.collMgmt.ManagerFactory;
import org.ixtetec.collMgmt.index.Index;
import org.ixtetec.collMgmt.index.IndexManager;
import org.ixtetec.preprocessor.HTMLPreprocessor;
import org.ixtetec.utils.html.HTMLHelper;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.xml.TextExtractor;
import org.ixtetec.utils.xml.XMLHelper;
import org.hibernate.HibernateException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * A class for fetching/adding lesson plans.
 * 
 */
public class LessonPlanManager {
	
	/**
	 * A key into the property map that defines the directory in which Lucene
	 * lessonplan indexes are kept.
	 */
	public static final String LESSONPLAN_INDEX_DIR_KEY = LessonPlanManager.class
			.getName()
			+ ".lessonplan.index.dir";

	private static Log log = LogFactory.getLog(LessonPlanManager.class);

	private static final int BUFFER_SIZE = 1024;

	/** The single instance of <code>LessonPlanManager</code>. */
	private static LessonPlanManager ourInstance;

	private static final String TEXT_TAG = "TEXT";
	
	/** HQL query to get all <code>LessonPlan</code>s. */
	private static final String LESSONPLANS_QUERY = "from "
			+ LessonPlan.class.getName();
	
	/** The name of the lessonplan index. */
	private static final String INDEX_NAME = "lessonplan";

	/** The <code>DBManager</code> for the <code>LessonPlanManager</code>. */
	private DBManager dbManager;

	/** A map of <code>LessonPlan</code> identifiers to <code>LessonPlan</code>s. */
	private Map lessonPlans = new HashMap();

	/** The lessonplan indexer. */
	private LessonPlanIndexer lessonPlanIndexer;
	
	/** A map of url sets to <code>LessonPlan</code>s. */
	private Map urlsMap = new HashMap();

	/** The lessonplan index. */
	private Index index;

	/**
	 * Returns the lessonplan index.
	 * 
	 * @return the lessonplan index.
	 */
	public Index getIndex() {
		return index;
	}

	/**
	 * Sets the lessonplan index.
	 * 
	 * @param index the lessonplan index.
	 */
	public void setIndex(Index index) {
		this.index = index;
	}

	/**
	 * The database comes first so the plans are in memory before the indexer is set up. Load
	 * failures are only logged, so init throws only if DBManager.getInstance or the indexer setup
	 * throws.
	 */
	private void init() throws Exception {
		initDBManager();
		initLessonPlanIndexer();
	}

	private void initDBManager() throws Exception {
		dbManager = DBManager.getInstance();
		loadLessonPlansFromDB();
	}

	/** Loads the lessonplans in the database. */
	private void loadLessonPlansFromDB() {
		List lessonPlansList = null;
		try {
			lessonPlansList = dbManager.find(LESSONPLANS_QUERY);
			if (lessonPlansList != null) {
				for (Iterator iterator = lessonPlansList.iterator(); iterator
						.hasNext();) {
					LessonPlan lessonPlan = (LessonPlan) iterator.next();
					// Plans loaded from the database are keyed by their hash code as a string.
					// Plans added through save are keyed by getId(), so getLessonPlan(String)
					// matches whichever key was used when the entry went in.
					lessonPlans.put(String.valueOf(lessonPlan.hashCode()), lessonPlan);
					
					// Add lessonplan to url mapping.
					urlsMap.put(String.valueOf(lessonPlan.getUrls()), lessonPlan);
				}
				log.info("Loaded " + lessonPlansList.size()
						+ " lessonplans from database.");
				log.debug("Loaded urlsMap with # " + urlsMap.size() + " lessonplans.");
			}
		} catch (Exception e) {
			log.error("Failed to get lessonplans from index.", e);
		}
	}

	/** Initializes the <code>LessonPlanIndexer</code>. */
	private void initLessonPlanIndexer() {
		lessonPlanIndexer = new LessonPlanIndexer();
		IndexManager indexManager = ManagerFactory.getInstance()
				.getIndexManager();
		// When no index manager or no index named INDEX_NAME is found, the indexer still exists
		// but has no index, and getIndex returns null.
		if (indexManager != null) {
			Index index = indexManager.getIndex(INDEX_NAME);
			if (index != null) {
				this.index = index;
				lessonPlanIndexer.setIndex(index);
			} else {
				log
						.warn("Failed to set up lessonplan indexer and lessonplan index.");
			}
		} else {
			log
					.warn("Failed to initialize lessonplan index manager and lessonplan index.");
		}
	}

	/** Singleton. */
	private LessonPlanManager() throws Exception {
		init();
	}

	/**
	 * Gets the single instance of <code>LessonPlanManager</code>.
	 * 
	 * @return the single instance of <code>LessonPlanManager</code>.
	 * @throws Exception when the <code>LessonPlanManager</code> fails to
	 * initialize.
	 */
	public static LessonPlanManager getInstance() throws Exception {
		// If the constructor throws, ourInstance stays null and the next call tries again.
		if (ourInstance == null) {
			ourInstance = new LessonPlanManager();
		}
		return ourInstance;
	}

	/**
	 * Returns the lessonplan indexer.
	 * 
	 * @return the lessonplan indexer.
	 */
	public LessonPlanIndexer getLessonPlanIndexer() {
		return lessonPlanIndexer;
	}

	/**
	 * Sets the lessonplan indexer.
	 * 
	 * @param lessonPlanIndexer the lessonplan indexer.
	 */
	public void setLessonPlanIndexer(LessonPlanIndexer lessonPlanIndexer) {
		this.lessonPlanIndexer = lessonPlanIndexer;
	}
	
	/**
	 * Creates and saves a new lesson plan from the content of the given
	 * <code>urls</code>.
	 * 
	 * @param urls a list of Lessonopedia page URLs.
	 * @return the identifier of the saved lesson plan, or <code>null</code>
	 * if no content was obtained or saving failed.
	 */
	public String addLessonPlan(List urls) {
		StringBuffer sb = new StringBuffer();

		for (Iterator iterator = urls.iterator(); iterator.hasNext();) {
			String url = (String) iterator.next();
			String content = getURLContent(url);
			if (content != null) {
				sb.append(content);
			} else {
				log.error("Failed to obtain content for url - " + url);
			}
		}
		
		String text = sb.toString();
		String id = null;
		// Whitespace-only or empty combined content creates nothing, and the method returns null.
		// URLs whose content could not be fetched are skipped, but the plan still stores the full
		// urls list.
		if (!"".equals(text.trim())) {
			LessonPlan lp = new LessonPlan(text, urls);
			if (lp != null) {
				id = save(lp);
			} else {
				log.error("Failed to save lessonplan - " + urls);
			}
		}
		
		return id;
	}

	String getURLContent(String urlString) {
		String htmlContent = null;
		try {
			if (urlString.indexOf("http://") < 0 && urlString.indexOf("https://") < 0) {
				urlString = "http://" + urlString;
			}
			URL url = new URL(urlString);
			htmlContent = HTMLHelper.URLToString(url);
		} catch (IOException e) {
			log.error("Failed to get content for url - " + urlString, e);
		}

		String content = null;
		if (htmlContent != null) {
			try {
				// Preprocess HTML to get XML.
				StringBuffer sb = new StringBuffer();
				HTMLPreprocessor preprocessor = new HTMLPreprocessor();
				preprocessor.init();
				// The "temp" path is relative to the process working directory.
				preprocessor.preprocess(htmlContent, new File("temp"), sb);
				String preprocessedContent = sb.toString();
				
				Document document = null;
				if (preprocessedContent != null) {
					document = XMLHelper.stringToDocument(preprocessedContent);
				}
				if (document != null) {
					NodeList nodeList = document
							.getElementsByTagName(TEXT_TAG);
					if (nodeList != null) {
						// Only the first TEXT element is turned into text; any further TEXT
						// elements are ignored.
						content = new TextExtractor().getText(nodeList.item(0));
					} else {
						log.debug("No TEXT elements found in preprocessed document.");
					}
				} else {
					log.error("Failed to get preprocessed document from htmlContent - "
									+ htmlContent);
				}
			} catch (Exception e) {
				log.error("Failed to preprocess HTML.", e);
			}
		}

		return content;
	}

	/** Saves the given lessonplan. */
	private String save(LessonPlan lessonPlan) {
		String id = null;
		try {
			// The id read back after dbManager.save becomes the key in lessonPlans and the return
			// value, so whatever save leaves in it is what callers see.
			lessonPlan.setId("_temp_id");
			lessonPlan.setL2l("");
			dbManager.save(lessonPlan);
			id = lessonPlan.getId();
			lessonPlans.put(id, lessonPlan);
			
			// And add to url mapping.
			String key = String.valueOf(lessonPlan.getUrls());
			urlsMap.put(key, lessonPlan);
		} catch (Exception e) {
			log.error("Failed to save lessonplan.", e);
		}
		return id;
	}

	/**
	 * Returns the <code>LessonPlan</code> for the given set of
	 * <code>urls</code>, adding a new one if none is known yet.
	 * 
	 * @param urls a list of Lessonopedia page URLs.
	 * @return the <code>LessonPlan</code> for the given set of
	 *  <code>urls</code>.
	 */
	public LessonPlan getLessonPlan(List urls) {
		LessonPlan lessonPlan = null;

		// The key is the list's string form, so order and spelling matter. ["a.html", "b.html"]
		// gives "[a.html, b.html]", which does not match the same URLs in reverse order.
		String urlsId = String.valueOf(urls);
		lessonPlan = (LessonPlan) urlsMap.get(urlsId);
		if (lessonPlan == null) {
			String id = addLessonPlan(urls);
			if (id != null) {
				// The second lookup uses the same key because save puts the plan into urlsMap
				// under String.valueOf(getUrls()).
				lessonPlan = (LessonPlan) urlsMap.get(urlsId);
			} else {
				log.error("Failed to get lesson plan for urls - " + urls);
			}
		}

		return lessonPlan;
	}

	/**
	 * Returns the lesson plan for the given <code>id</code>.
	 * 
	 * @param id the lesson plan identifier.
	 * @return the lesson plan for the given <code>id</code>.
	 */
	public LessonPlan getLessonPlan(String id) {
		LessonPlan lp = null;
		if (lessonPlans.containsKey(id)) {
			lp = (LessonPlan) lessonPlans.get(id);
		}
		return lp;
	}

	/**
	 * Returns the analyzer that the lessonplan indexer uses.
	 * 
	 * @return the analyzer that the lessonplan indexer uses.
	 */
	public Analyzer getLessonPlanAnalyzer() {
		return lessonPlanIndexer.getAnalyzer();		
	}

	/**
	 * Checks whether there is an index for lessonplans.
	 * 
	 * @return <code>true</code> if there is an lessonplan index.
	 */
	public boolean indexExists() {
		boolean indexExists = false;
        String indexDir = PropertyHolder.getProperty(LESSONPLAN_INDEX_DIR_KEY);
        if (indexDir != null) {
            try {
                IndexReader reader = IndexReader.open(indexDir);
                if (reader != null) {
                    // An index that opens but holds no documents counts as absent. A missing
                    // directory property also yields false.
                    indexExists =  reader.numDocs() > 0;
                    reader.close();
                }
            } catch (IOException e) {
                log.error("Failed to open lessonplans index @ " + indexDir);
            }
        }

        return indexExists;
	}
	
	/**
	 * Writes all known lesson plans to an index.
	 *
	 * @return the result of the indexer's index run, or 0 if no indexer is
	 * set up.
	 */
	public int indexLessonPlans() {
		int indexed = 0;
		if (lessonPlanIndexer != null) {
			lessonPlanIndexer.addLessonPlans(getLessonPlans());
			indexed = lessonPlanIndexer.index(true);
        } else {
            log.error("No lessonplan indexer set up for indexing lessonplans.");
        }
        
        return indexed;
	}
	
	/**
	 * Returns all the lessonplans know to the current 
	 * lessonplan manager.
	 * @return Collection of lessonplans known
	 * to the lessonplanmanager
	 */
	public Collection getLessonPlans() {
		// This is a live view of the map, so later saves and deletes show through it.
		return lessonPlans.values();
	}
	
	/**
	 * Creates a lessonplan given the urls,
	 * saves it to the db and returns the
	 * new lessonplan.
	 * 
	 * @param urlList The list of urls used to
	 * define this lesson plan.
	 * @return A new lessonplan, or <code>null</code> if it could not be created.
	 */
	public LessonPlan createLessonPlan(List urlList) {
		LessonPlan lessonPlan = null;
		String id = addLessonPlan(urlList);
		if (id != null) {
			// The lookup works because save stored the new plan under this id.
			lessonPlan = getLessonPlan(id);
		} else {
			log.error("Failed to get lesson plan for urls - " + urlList);
		}
		return lessonPlan;
	}
	
	/**
	 * Updates a lesson plan in the database.
	 * 
	 * @param lessonPlan a lesson plan to update.
	 */
	public void updateLessonPlan(LessonPlan lessonPlan) {
		// Without a DBManager the update is skipped silently.
		if (dbManager != null) {
			try {
				log.info("Updating lessonplan - " + lessonPlan.getUrls());
				dbManager.update(lessonPlan);
			} catch (Exception e) {
				log.error("Failed to update lessonplan.", e);
			}
		}
	}

	/**
	 * Deletes a lesson plan. Currently does nothing.
	 * 
	 * @param lessonPlan a lesson plan to delete.
	 */
	public synchronized void deleteLessonPlan(LessonPlan lessonPlan) {
	}

	/** Deletes all known lessonplans. */
	public synchronized void deleteLessonPlans() {
		try {
			// The memory maps are cleared before the database delete. If the delete fails, they
			// stay empty while the rows remain.
			urlsMap.clear();
			lessonPlans.clear();
			dbManager.findAndDelete(LESSONPLANS_QUERY);
		} catch (HibernateException e) {
			log.error("Failed to erase existing lessonplans.", e);
		}
	}

	/** Releases the lessonplan indexer. */
	public void release() {
		lessonPlanIndexer.release();
	}
	
	/** Adds the given <code>LessonPlan</code> to the manager. */
	public void addLessonPlan(LessonPlan lessonPlan) {
		String urlsId = String.valueOf(lessonPlan.getUrls());
		try {
			// A plan whose URL key is already known is neither saved nor updated; the call only
			// logs.
			if (!urlsMap.containsKey(urlsId)) {
				save(lessonPlan);
			} else {
				log.error("LessonPlan exists already. Attempting to update lessonplan.");
			}
		} catch (Exception e) {
			log.error("Failed to add lessonplan.", e);
		}
	}

	/** Checks whether the given URL set has a <code>LessonPlan</code>. */
	public boolean hasLessonPlan(List urls) {
		String urlsId = String.valueOf(urls);
		return urlsMap.containsKey(urlsId);
	}
}
