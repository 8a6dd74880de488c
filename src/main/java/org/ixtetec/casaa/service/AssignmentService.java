/*
 * Coordinates standards, lesson plans, per-user relevance assignments and a feedback-aware
 * searcher behind one service. init must run first. It gets the standards manager and, when
 * authors were loaded, the standards tree model. It then builds the lesson plan, feedback and
 * relevance managers, plus one shared searcher over the index directory capped at topn results.
 * Most public methods turn a ';'-separated URL string into a lesson plan and then search for
 * suggested standards or save, edit or delete the user's assignments. Most lookups log and return
 * null or false instead of throwing when a manager is absent.
 */
package org.ixtetec.casaa.service;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.index.StandardsIndexer;
import org.ixtetec.casaa.index.feedback.UserFeedbackManager;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.lessonplans.LessonPlanManager;
import org.ixtetec.casaa.relevance.RelevanceAssignment;
import org.ixtetec.casaa.relevance.RelevanceManager;
import org.ixtetec.casaa.search.MetadataConstraints;
import org.ixtetec.casaa.search.UserFeedbackSearcher;
import org.ixtetec.casaa.search.UserSearcherFactory;
import org.ixtetec.casaa.search.results.ResultRow;
import org.ixtetec.casaa.search.results.ResultSet;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.casaa.standards.StandardsManager;
import org.ixtetec.casaa.standards.StandardsTreeModel;
import org.ixtetec.casaa.tt.TTManager;
import org.ixtetec.database.DatabaseException;
import org.ixtetec.users.Group;
import org.ixtetec.users.User;
import org.ixtetec.users.UserService;
import org.ixtetec.utils.files.FileSearch;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.services.AbstractService;
import org.ixtetec.utils.services.CacheableService;
import org.ixtetec.utils.services.ServiceException;

public class AssignmentService extends AbstractService implements
		CacheableService
{

	private static Log log = LogFactory.getLog(AssignmentService.class);
	public static final String SERVICE_KEY = "assignment";

	/**
	 * Property name built from the fully qualified class name plus ".standards.source.locations";
	 * its list value names the directories that getStandardsSourceFiles scans for xml files.
	 */
	public static final String STANDARDS_SOURCE_LOCATION_KEY = AssignmentService.class
			.getName()
			+ ".standards.source.locations";

	/**
	 * Same property as the indexer's processed-standards location; init and indexStandards both
	 * read it with "index" as the default directory.
	 */
	public static final String INDEX_DIR_KEY = StandardsIndexer.PROCESSED_STANDARDS_LOCATION;

	private static final String SEARCHER_EXCEPTION_MESSAGE = "Failed to initialize searcher for standards.";

	private static final String LESSONPLAN_MANAGER_INIT_EXCEPTION = "Failed to initialize lessonplans manager.";

	private static final String TOPN_KEY = AssignmentService.class.getName()
			+ ".topn";

	/**
	 * Read once per instance from the property "<class name>.topn", defaulting to 10; init passes
	 * it to the searcher as its results limit.
	 */
	private int topn = PropertyHolder.getIntProperty(TOPN_KEY, 10);
	
	/**
	 * Builds a fresh list with ALL first, then the manager's authors in array order, so authors
	 * {A, B} give [ALL, A, B]; with no manager or a null array the result is just [ALL].
	 */
	public List getAuthors()
	{
		List authors = new ArrayList();
		authors.add(ALL);
		if ( stdsManager != null )
		{
			String[] authorArray = stdsManager.getAuthors();
			if ( authorArray != null )
			{
				for ( int i = 0; i < authorArray.length; i++ )
				{
					authors.add(authorArray[i]);
				}
			}
		}

		
		return authors;
	}

	/**
	 * Returns a one-element list holding the tree root, or an empty list when init skipped
	 * building the tree model because no authors were loaded.
	 */
	public List getRoots()
	{
		List roots = new ArrayList();
		if ( stdsTreeModel != null )
		{
			roots.add(stdsTreeModel.getRoot());
		}
		return roots;
	}

	/**
	 * Same shape as getAuthors: ALL first, then the topics in the set's iteration order.
	 */
	public List getTopics()
	{
		List topics = new ArrayList();
		topics.add(ALL);
		if ( stdsManager != null )
		{
			Set topicSet = stdsManager.getTopics();
			for ( Iterator iterator = topicSet.iterator(); iterator.hasNext(); )
			{
				topics.add(iterator.next());
			}
		}
		return topics;
	}
	
	/**
	 * These setters inject managers directly, but init reassigns all three fields from their
	 * singletons, so an injected manager survives only if set after init.
	 */
	public void setLpManager(LessonPlanManager lpManager)
	{
		this.lpManager = lpManager;
	}

	public void setRelManager(RelevanceManager relManager)
	{
		this.relManager = relManager;
	}

	public void setStdsManager(StandardsManager stdsManager)
	{
		this.stdsManager = stdsManager;
	}

	/**
	 * Sentinel placed first in the author and topic lists.
	 */
	private static final String ALL = "ALL";
	
	/**
	 * Passed to the searcher by the URL-string suggestion methods; nothing in this class changes
	 * it from true.
	 */
	private boolean useFeedback = true;

	/**
	 * Set only by init when the standards manager reports at least one author; otherwise it stays
	 * null.
	 */
	private StandardsTreeModel stdsTreeModel;

	private StandardsManager stdsManager;

	private LessonPlanManager lpManager;

	/**
	 * One searcher shared by all callers of this service; built in init and repointed at the index
	 * directory by indexStandards.
	 */
	private UserFeedbackSearcher searcher;

	private UserFeedbackManager fManager;

	private RelevanceManager relManager;

	private UserService userService;

	public AssignmentService()
	{
	}

	/**
	 * Passes the looked-up plan on without checking it, so a URL string that matches no plan
	 * reaches the relevance manager as null.
	 */
	public void deleteAssignment(String urls, User user) throws Exception
	{
		LessonPlan lessonPlan = getLessonPlan(urls);
		relManager.deleteAssignment(lessonPlan, user);
	}

	/**
	 * Returns null, after logging, for a null or blank string, or when splitting yields no URLs
	 * (for example ";;"); otherwise it returns whatever the manager holds for that URL list, which
	 * may also be null.
	 */
	public LessonPlan getLessonPlan(String urlString)
	{
		LessonPlan lessonPlan = null;
		if ( urlString == null || "".equals(urlString.trim()) )
		{
			log.error("Bad urlString. Cannot use urlString to obtain urls for creating lessonplans.");
		}
		else
		{
			List urls = getURLList(urlString);
			if ( urls == null || urls.isEmpty() )
			{
				log.error("Urls is null or empty.");
			}
			else
			{
				lessonPlan = lpManager.getLessonPlan(urls);
			}
		}
		return lessonPlan;
	}

	/**
	 * Splits on ';' and trims each piece, so "a; b;;c" yields [a, b, c] because StringTokenizer
	 * skips empty runs. A whitespace-only piece, as in "a; ;b", still adds an empty string, and a
	 * null argument makes StringTokenizer throw NullPointerException.
	 */
	public static List getURLList(String urlString)
	{
		List urls = new ArrayList();
		StringTokenizer st = new StringTokenizer(urlString, ";");
		while ( st.hasMoreTokens() )
		{
			urls.add(st.nextToken().trim());
		}
		return urls;
	}

	/**
	 * Logs instead of throwing when no plan matches; the actual removal is done by the LessonPlan
	 * overload.
	 */
	public void editAssignment(String urls, Set removeStandards, User user)
			throws Exception
	{
		LessonPlan lessonPlan = getLessonPlan(urls);
		if ( lessonPlan != null )
		{
			editAssignment(lessonPlan, removeStandards, user);
		}
		else
		{
			log.error("Failed to obtain lessonplan for urls - " + urls + ". Cannot edit Assignment.");
		}
	}

	public String getDisplayText(Standard standard)
	{
		return stdsManager.getDLESEText(standard);
	}

	/**
	 * Returns null, with an error logged, when the URL string resolves to no lesson plan.
	 */
	public RelevanceAssignment getRelevanceAssignment(String urls, User user)
			throws Exception
	{
		RelevanceAssignment relAssignment = null;
		LessonPlan lessonPlan = getLessonPlan(urls);
		if ( lessonPlan != null )
		{
			relAssignment = getRelevanceAssignment(lessonPlan, user);
		}
		else
		{
			log.error("Failed to obtain LessonPlan for urls - " + urls);
		}
		return relAssignment;
	}

	public RelevanceAssignment getRelevanceAssignment(LessonPlan lessonPlan,
			User user) throws Exception
	{
		return relManager.getRelevanceAssignment(lessonPlan, user);
	}

	/**
	 * The user's searcher is released before feedback runs and requested again afterwards, so the
	 * next search gets a searcher obtained after the update. A null assignment list leaves both
	 * untouched. If performFeedback throws, the searcher is not reacquired.
	 */
	public void incorporateJudgements(User user, boolean overwrite)
			throws Exception
	{
		List relAssignments = relManager.getRelevanceAssignments(user);
		if ( relAssignments != null )
		{
			UserSearcherFactory.releaseSearcher(user);
			fManager.performFeedback(user, relAssignments, overwrite);
			UserSearcherFactory.getSearcher(user);
		}
		else
		{
			log
					.warn("No RelevanceAssignments to use for incorporating judgements.");
		}
	}

	/**
	 * The standards manager is obtained first because every later step sits inside its non-null
	 * branch. Any manager or searcher failure aborts with ServiceException, and fields assigned
	 * before the failure keep their values. An empty standards database still initializes, but
	 * without a tree model.
	 */
	public synchronized void init() throws ServiceException
	{
		super.init();
		// Initialize TT manager
		TTManager.getInstance();	
		//Initialize manager of all standards.
		stdsManager = StandardsManager.getInstance();
		if ( stdsManager != null )
		{
			String[] authors = stdsManager.getAuthors();
			if ( authors != null && authors.length > 0 )
			{
				log.info("Initialized StandardsManager.");
				// If standards were loaded, initialize the TreeModel
				// for all
				// standards.
				stdsTreeModel = StandardsTreeModel.getInstance();
				log.info("Initialized StandardsTreeModel.");
			}
			else
			{
				log.warn("No standards loaded from database.");
			}
			try
			{
				lpManager = LessonPlanManager.getInstance();
				// The ServiceException thrown here is caught by the catch below and wrapped again,
				// with itself as the cause.
				if ( lpManager == null )
				{
					log.error("Failed to initialize LessonPlanManager.");
					throw new ServiceException(LESSONPLAN_MANAGER_INIT_EXCEPTION);
				}
				log.info("Initialized LessonPlanManager.");
			}
			catch ( Exception e )
			{
				log.error(LESSONPLAN_MANAGER_INIT_EXCEPTION, e);
				throw new ServiceException(LESSONPLAN_MANAGER_INIT_EXCEPTION, e);
			}
			try
			{
				fManager = new UserFeedbackManager();
			}
			catch ( Exception e )
			{
				log.error("Failed to initialize FeedbackManager.", e);
				throw new ServiceException(
						"Failed to initialize FeedbackManager.", e);
			}

			try
			{
				relManager = RelevanceManager.getInstance();
			}
			catch ( Exception e )
			{
				log.error("Failed to initialize RelevanceManager.", e);
				throw new ServiceException(
						"Failed to initialize RelevanceManager.", e);
			}
			String indexDir = PropertyHolder.getProperty(INDEX_DIR_KEY, "index");
			if ( indexDir != null )
			{
				try
				{
					searcher = new UserFeedbackSearcher(indexDir);
					if ( searcher == null )
					{
						log.error("Failed to obtain searcher for index directory - " + indexDir);
						throw new ServiceException(SEARCHER_EXCEPTION_MESSAGE);
					}
					// Caps every search at topn rows, which is 10 unless configured.
					searcher.setResultsLimit(topn);
					log.info("Initialized index searcher.");
				}
				catch ( Exception e )
				{
					log.error(SEARCHER_EXCEPTION_MESSAGE, e);
					throw new ServiceException(SEARCHER_EXCEPTION_MESSAGE, e);
				}
			}
			else
			{
				log.error("No " + INDEX_DIR_KEY + " defined. Failed to obtain Searcher.");
			}
		}
		else
		{
			log.error("Failed to initialize StandardsManager.");
			throw new ServiceException("Failed to initialize StandardsManger.");
		}
	}

	/**
	 * Flags rows rather than removing them. A row is in the selection only when the set contains
	 * the Standard looked up from the row's identifier, and a null set deselects every row. A null
	 * row list leaves the result set unchanged.
	 */
	public void pruneResultSet(ResultSet resultSet, Set standards)
	{
		List rows = resultSet.getResultRows();
		if ( rows != null )
		{
			for ( Iterator iterator = rows.iterator(); iterator.hasNext();)
			{
				ResultRow resultRow = (ResultRow) iterator.next();
				Standard standard = stdsManager.getStandard(resultRow
						.getStandardIdentifier());
				if ( standards == null || !standards.contains(standard) )
				{
					resultRow.setInSelection(false);
				}
				else
				{
					resultRow.setInSelection(true);
				}
			}

		}
	}

	
	/**
	 * Releases the standards manager, the lesson plan manager and the searcher in that order,
	 * dereferencing each directly, so it expects init to have completed.
	 */
	public void release()
	{
		stdsManager.release();
		lpManager.release();
		searcher.release();
	}

	/**
	 * Saves nothing and only logs when the URLs match no stored lesson plan.
	 */
	public void saveAssignments(String urls, Set standards, User user)
			throws Exception
	{
		LessonPlan lessonPlan = getLessonPlan(urls);
		if ( lessonPlan != null )
		{
			saveAssignments(lessonPlan, standards, user);
		}
		else
		{
			log.error("Failed to obtain lessonplan for urls - " + urls);
		}
	}

	/**
	 * Full rebuild from files: registers the xml files, loads them, saves to the database and
	 * indexes with overwrite true, whatever the load count. loadStandards instead stops when
	 * nothing loaded and does not index.
	 */
	public void setupResources()
	{
		if ( stdsManager != null )
		{
			List sourceFiles = getStandardsSourceFiles();
			if ( sourceFiles != null && !sourceFiles.isEmpty() )
			{
				stdsManager.setStandardsSourceFiles(sourceFiles);
				stdsManager.loadStandardsFromSourceFiles();
				stdsManager.saveLoadedStandardsToDB();
				stdsManager.indexLoadedStandards(true);
			}
			else
			{
				log
						.error("No source files specified for loading standard documents.");
			}
		}
		else
		{
			log.error("StandardsManager is not available to setup resources.");
		}
	}

	/**
	 * Collects the xml files from each configured directory in list order; a directory with none
	 * is logged and skipped. The returned list is never null but may be empty.
	 */
	private List getStandardsSourceFiles()
	{
		ArrayList sourceFiles = new ArrayList();
		List standardsSourceDirs = PropertyHolder
				.getListValue(STANDARDS_SOURCE_LOCATION_KEY);
		if ( standardsSourceDirs != null && !standardsSourceDirs.isEmpty() )
		{
			String dir;

			for ( Iterator iterator = standardsSourceDirs.iterator(); iterator
					.hasNext(); )
			{
				dir = (String) iterator.next();
				File[] files = FileSearch.getFiles(dir, "xml", false);
				if ( files != null && files.length > 0 )
				{
					for ( int i = 0; i < files.length; i++ )
					{
						sourceFiles.add(files[i]);
					}
				}
				else
				{
					log.error("No xml files present in directory - " + dir);
				}
			}
		}
		else
		{
			log.error("No standards source locations specified through - " + STANDARDS_SOURCE_LOCATION_KEY);
		}
		return sourceFiles;
	}

	/**
	 * Searches with the service's useFeedback flag, then fills each row's text. Unlike the
	 * four-argument overload, it neither stores the plan on the result set nor searches when no
	 * plan matches.
	 */
	public void suggestStandards(String urls,
			MetadataConstraints constraints, ResultSet resultSet)
			throws IOException
	{
		LessonPlan lessonPlan = getLessonPlan(urls);
		if ( lessonPlan != null )
		{
			searcher.searchStandards(lessonPlan, constraints, useFeedback,
					resultSet);
			List resultRows = resultSet.getResultRows();
			if ( resultRows != null )
			{
				updateResultSetWithStandards(resultRows);
			}
			else
			{
				log.debug("No ResultRows to update.");
			}
		}
		else
		{
			log.error("Failed to obtain CNLPQuery for urls - " + urls);
		}
	}

	/**
	 * Copies each row's text from its Standard and its display text from the manager's
	 * getDLESEText. A row whose identifier resolves to no standard keeps its old text, and only an
	 * error is logged.
	 */
	private void updateResultSetWithStandards(List resultRows)
	{
		int size = resultRows.size();
		for ( int i = 0; i < size; i++ )
		{
			ResultRow resultRow = (ResultRow) resultRows.get(i);
			String identifier = resultRow.getStandardIdentifier();
			Standard standard = getStandard(identifier);
			if ( standard != null )
			{
				resultRow.setText(standard.getText());
				resultRow.setDisplayText(stdsManager.getDLESEText(standard));
			}
			else
			{
				log.error("Failed to obtain standard for result row identifier - "
						+ resultRow.getStandardIdentifier());
			}
		}
	}

	/**
	 * Returns null, after logging, when no standards manager is set; otherwise it returns whatever
	 * the manager gives for the identifier.
	 */
	public Standard getStandard(String standardIdentifier)
	{
		Standard standard = null;
		if ( stdsManager != null )
		{
			standard = stdsManager.getStandard(standardIdentifier);
		}
		else
		{
			log.error("StandardsManager not available.");
		}
		return standard;
	}

	/**
	 * When no plan matches, an empty LessonPlan (blank content, no URLs) is searched instead, so
	 * the constraints and feedback standards still produce rows; only a found plan is stored on
	 * the result set. The five-argument overload already fills row texts, and this method fills
	 * them again with the same values.
	 */
	public void suggestStandards(String urls,
			MetadataConstraints constraints, Set feedbackStandards,
			ResultSet resultSet) throws IOException
	{
		LessonPlan lessonPlan = getLessonPlan(urls);
		if ( lessonPlan == null )
		{
			lessonPlan = new LessonPlan("", new ArrayList());
		}
		else
		{
			resultSet.setLessonPlan(lessonPlan);
		}
		suggestStandards(lessonPlan, constraints, feedbackStandards,
				useFeedback, resultSet);
		List resultRows = resultSet.getResultRows();
		if ( resultRows != null )
		{
			updateResultSetWithStandards(resultRows);
		}
		else
		{
			log.debug("No ResultRows to update.");
		}
	}

	/**
	 * Get-or-create for a single URI: a plan built from content is registered only when the
	 * manager has none for [uri]. An existing plan is returned as stored and content is ignored.
	 * Returns null when no manager is set.
	 */
	public LessonPlan getLessonPlan(String uri, String content)
	{
		LessonPlan lp = null;
		if ( lpManager != null )
		{
			List urls = new ArrayList();
			urls.add(uri);
			if ( !lpManager.hasLessonPlan(urls) )
			{
				lp = new LessonPlan(content, urls);
				lpManager.addLessonPlan(lp);
			}
			else
			{
				lp = lpManager.getLessonPlan(urls);
			}
		}
		else
		{
			log.error("No lessonplan manager available to get lessonplan.");
		}
		return lp;
	}

	/**
	 * Its useFeedback parameter overrides the service field. Rows are written into the caller's
	 * result set, then completed with standard texts.
	 */
	public void suggestStandards(LessonPlan lessonPlan,
			MetadataConstraints constraints, Set feedbackStandards,
			boolean useFeedback, ResultSet resultSet) throws IOException
	{
		searcher.getStandardResults(lessonPlan, constraints, feedbackStandards,
				useFeedback, resultSet);
		List resultRows = resultSet.getResultRows();
		if ( resultRows != null )
		{
			updateResultSetWithStandards(resultRows);
		}
		else
		{
			log.debug("No ResultRows to update.");
		}
	}

	/**
	 * Returns null when the identifier resolves to no standard.
	 */
	public String getDisplayText(String standardIdentifier)
	{
		String displayText = null;
		Standard standard = getStandard(standardIdentifier);
		if ( standard != null )
		{
			displayText = getDisplayText(standard);
		}
		return displayText;
	}

	/**
	 * Saves to the database only when at least one standard loaded; a load count of 0 returns
	 * false with nothing saved. It does not index; indexStandards does that separately.
	 */
	public boolean loadStandards()
	{
		boolean success = false;
		if ( stdsManager != null )
		{
			List sourceFiles = getStandardsSourceFiles();
			if ( sourceFiles != null && !sourceFiles.isEmpty() )
			{
				stdsManager.setStandardsSourceFiles(sourceFiles);
				int loaded = stdsManager.loadStandardsFromSourceFiles();
				if ( loaded > 0 )
				{
					stdsManager.saveLoadedStandardsToDB();
					log.info("Saved " + loaded + " standards to database.");
					success = true;
				}
				else
				{
					log.error("No standards loaded from database.");
				}
			}
			else
			{
				log.error("No Standards source files available.");
			}
		}
		else
		{
			log
					.error("StandardsManager not available for loading standards from database.");
		}
		return success;
	}

	/**
	 * Overwrites an existing index or creates a new one. After a non-zero count, the shared
	 * searcher is pointed at the index directory again so that later searches read it.
	 */
	public boolean indexStandards()
	{
		boolean success = false;
		if ( stdsManager != null )
		{
			boolean overwrite = false;
			if ( stdsManager.indexExists() )
				overwrite = true;
			int indexed = stdsManager.indexLoadedStandards(overwrite);
			if ( indexed > 0 )
			{
				success = true;
				searcher.setIndexDir(PropertyHolder.getProperty(INDEX_DIR_KEY, "index"));
			}
			else
			{
				log.error("No standards indexed in database.");
			}
		}
		else
		{
			log.error("StandardsManager not available for indexing standards.");
		}
		return success;
	}

	/**
	 * Returns null, not an empty list, when no relevance manager is set.
	 */
	public List getAssignments(User user)
	{
		List assignments = null;
		if ( relManager != null )
		{
			assignments = relManager.getRelevanceAssignments(user);
		}
		else
		{
			log.error("No relevance manager available to fetch relevance assignments for user - " + user);
		}
		return assignments;
	}

	public void deleteAssignments(User user)
	{
		if ( relManager != null )
		{
			relManager.deleteAssignments(user);
		}
		else
		{
			log.error("No relevance manager available to delete assignments for user - " + user);
		}
	}

	/**
	 * With no relevance manager this only logs, so the call returns normally without saving.
	 */
	public void saveAssignments(LessonPlan lessonPlan, Set standards,
			User user) throws Exception
	{
		if ( relManager != null )
		{
			relManager.addRelevanceAssignment(lessonPlan, standards, user);
		}
		else
		{
			log.error("No RelevanceManager present. Cannot save assignments.");
		}
	}

	public void deleteAssignment(LessonPlan lessonPlan, User user)
			throws Exception
	{
		if ( relManager != null )
		{
			relManager.deleteAssignment(lessonPlan, user);
		}
		else
		{
			log
					.error("No RelevanceManager present. Cannot delete assignment assignments.");
		}
	}

	/**
	 * Removes the given standards from the user's existing assignment for the plan; when no
	 * assignment exists, nothing is created and an error is logged.
	 */
	public void editAssignment(LessonPlan lessonPlan, Set removeStandards,
			User user) throws Exception
	{
		if ( relManager != null )
		{
			RelevanceAssignment relAssignment = relManager
					.getRelevanceAssignment(lessonPlan, user);
			if ( relAssignment != null )
				relManager.removeStandards(relAssignment, removeStandards);
			else
				log.error("Failed to get RelevanceAssignment for LessonPlan = " + lessonPlan
						+ " for user = " + user);
		}
		else
		{
			log
					.error("No RelevanceManager present.Cannot edit assignment.");
		}
	}
	
	/**
	 * Returns false both when no plan exists and when no lesson plan manager is set.
	 */
	public boolean hasLessonPlan(List urls)
	{
		boolean hasLessonPlan = false;
		if ( lpManager != null )
		{
			hasLessonPlan = lpManager.hasLessonPlan(urls);
		}
		else
		{
			log.error("Failed to obtain LessonPlan Manager. Cannot find out if lessonplan exists for  - "
					+ urls);
		}
		return hasLessonPlan;
	}
	
	/**
	 * Returns null when no manager is set or when the manager holds no plan for the URLs.
	 */
	public LessonPlan getLessonPlan(List urls)
	{
		LessonPlan lp = null;
		if ( lpManager != null )
		{
			lp = lpManager.getLessonPlan(urls);
		}
		else
		{
			log.error("Failed to obtain LessonPlan Manager. Cannot retrieve LessonPlan for urls - " + urls);
		}
		return lp;
	}
	

	/**
	 * Splits the query before checking the manager, so a null query throws NullPointerException
	 * from getURLList.
	 */
	public boolean hasLessonPlan(String query)
	{
		boolean hasLessonPlan = false;
		List urls = getURLList(query);
		if ( lpManager != null )
		{
			hasLessonPlan = lpManager.hasLessonPlan(urls);
		}
		else
		{
			log.error("Failed to obtain LessonPlan Manager. Cannot find out if lessonplan exists for urlstring - "
					+ query);
		}
		return hasLessonPlan;
	}
	
	/**
	 * Starts as true, so a missing user service, a missing "guest" group, a null member set or a
	 * DatabaseException all classify the user as a guest. Only a readable member set that lacks
	 * the user returns false, and membership relies on the set's contains and therefore on User
	 * equality.
	 */
	public boolean isGuestUser(User user)
	{
	 boolean isGuestUser = true;
	try
	{
	 if ( userService != null )
	 {
	 Group group = userService.getGroup("guest");
	 if ( group != null )
	 {
			 Set users = group.getUsers();
			 if ( users != null )
			 {
			 isGuestUser = users.contains(user);
			 }
		 }
	 }
	 else {
	  log
	    .error("User Service is not set up. Failed to get group information for user.");
	 }
	 
	} catch (DatabaseException e)
	{
	 log.error(
	   "Failed to get group information from user service.", e);
	}
	return isGuestUser;
	}
	
	public void setUserService(UserService userService)
	{
		this.userService =  userService;
	}
	
}
