/*
 * Derives feedback terms for standards from the lesson plans that relevance assignments link to
 * them, and hands those terms to the StandardsIndexer for reindexing. The constructor fetches
 * singletons, builds the lesson plan index if none exists, and reads the Feedback implementation
 * and an optional export file from properties. indexFeedback(boolean) loads or reuses the map from
 * standard to lesson plans and walks each assigned standard down to its leaves. For each leaf it
 * asks the shared Feedback object for terms, collects them in standardTermList and can append a
 * report to the feedback file. Finally it passes the whole collection to reindexStandards.
 */
package org.ixtetec.casaa.index.feedback;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.db.DBManager;
import org.ixtetec.casaa.index.StandardsIndexer;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.lessonplans.LessonPlanManager;
import org.ixtetec.casaa.relevance.RelevanceAssignment;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.casaa.standards.StandardsManager;
import org.ixtetec.utils.files.FileHelper;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.strings.StringHelper;

public class FeedbackManager  {

	/**
	 * Selects every persisted RelevanceAssignment. getStandardsAssignments runs it through
	 * dbManager.find.
	 */
	public static final String REL_ASSIGNMENTS_QUERY =
		"select relAssignment from relAssignment in class " + RelevanceAssignment.class.getName();

	private static Log log = LogFactory.getLog(FeedbackManager.class);
	
	public static final String FEEDBACK_KEY = FeedbackManager.class.getName() + ".feedback";
	public static final String FEEDBACK_FILE_KEY = FeedbackManager.class.getName() + ".feedback.file";

	private StandardsIndexer indexer;
	private Feedback feedback;
	private DBManager dbManager;
	private StandardsManager standardsManager;
	/**
	 * Cache mapping each Standard to a Set of LessonPlan, built by getStandardsAssignments and
	 * reused until a reload is requested or the cache is empty.
	 */
	private Map standardsAssignments;
	/**
	 * Maps each Standard to the List of Term handed to reindexStandards. It is never cleared, so
	 * entries from earlier runs remain and a later run only replaces the lists of the leaves it
	 * reaches.
	 */
	private Map standardTermList = new HashMap();
	
    /**
     * Null unless the feedback file property is set, and exportFeedback runs only when it is
     * present.
     */
    private File feedbackFile;
    
	public FeedbackManager() throws Exception {
		init();
	}
	
	private void init() throws Exception {

		standardsManager = StandardsManager.getInstance();
		
		// The indexer comes from standardsManager, so the manager must be fetched first.
		indexer = standardsManager.getIndexer();
		
		dbManager = DBManager.getInstance();

		//index lesson plans if no index exists yet
		manageLessonPlanIndex();
		
		feedback = loadFeedback();

        String feedbackFilePath = PropertyHolder.getProperty(FEEDBACK_FILE_KEY);
        
        if(feedbackFilePath != null) {
            feedbackFile = new File(feedbackFilePath);
        }        
	}


	private void manageLessonPlanIndex() throws Exception {
	
		LessonPlanManager manager = LessonPlanManager.getInstance();

		if(!manager.indexExists()) {
			manager.indexLessonPlans();
		}
	
	}


	/**
	 * Returns null and logs an error when FEEDBACK_KEY is undefined; otherwise FeedbackFactory
	 * resolves the configured name.
	 */
	private Feedback loadFeedback() {
		Feedback feedback = null;

		String feedbackName = PropertyHolder.getProperty(FEEDBACK_KEY);

		if(feedbackName != null) {
			feedback = FeedbackFactory.getFeedback(feedbackName);
		} else {
			log.error("No feedback specified: " + FEEDBACK_KEY + " not defined.");
		}

		return feedback;
	}


	/**
	 * These setters replace what init already fetched, and they take effect for later
	 * indexFeedback calls.
	 */
	public void setStandardsManager(StandardsManager manager) {
		this.standardsManager = manager;
	}

	public void setIndex(StandardsIndexer indexer) {
		this.indexer = indexer;
	}

	public void setFeedback(Feedback feedback) {
		this.feedback = feedback;
	}

	public void setDBManager(DBManager manager) {
		this.dbManager = manager;
	}

	
	//loads relevance assignments from db and creates feedback
	public void indexFeedback() throws Exception {
		// Reuses the cached assignments when the cache is non-empty.
		indexFeedback(false);	
	}

	//loads relevance assignments from db and creates feedback
	//optionally reloads the standards assignments from the db
	public void indexFeedback(boolean reloadStandardAssignments) throws Exception {

		Map standardsAssignments = getStandardsAssignments(reloadStandardAssignments);
		
		if(standardsAssignments != null && !standardsAssignments.isEmpty()) {

			log.debug("Loaded relevant lessonplans for " + standardsAssignments.size() + " standards.");
	
			Set standards = standardsAssignments.keySet();
			
			if(indexer != null) {
		
				// Nothing is collected or reindexed unless setupReindexer returns true.
				if(indexer.setupReindexer()) {

					Iterator standardsIter = standards.iterator();
		
					while(standardsIter.hasNext()) {
						Standard standard = (Standard)standardsIter.next();

						Set lessonPlans = (Set)standardsAssignments.get(standard);

						// A standard mapped to a null or empty set is logged and skipped.
						if(lessonPlans != null && !lessonPlans.isEmpty()) {

							// Lesson plans assigned to an inner standard are applied to each of
							// its leaf descendants instead of to the standard itself.
							List children = standard.getChildren();
							if(children == null || children.isEmpty()) {
								indexFeedback(standard, lessonPlans);
							} else {						
								indexFeedback(children, lessonPlans);
							}
					
						} else {
							log.error("Failed to get lessonplans for standard - " + standard.getIdentifier());
						}
					}

					// Called once after every standard has been walked, with all collected
					// entries, including any left over from previous runs.
					indexer.reindexStandards(standardTermList);

				} else {
					log.error("Failed to set up reindexer.");
				}
			}
		
		} else {
			log.error("No standards assignments collected from relevance assignements.");
		}
	}

	/**
	 * Depth-first walk that gives the same lesson plan set to every leaf under the given children.
	 * For a standard A with a leaf child B and a child C whose child D is a leaf, B and D both get
	 * A's lesson plans.
	 */
	private void indexFeedback(List children, Set lessonPlans) {//only indexes leaf nodes i.e. without children
		
		Iterator childIter = children.iterator();

		while(childIter.hasNext()) {
			Standard standard = (Standard)childIter.next();
		
			List moreChildren = standard.getChildren();
			if(moreChildren == null || moreChildren.isEmpty()) {	
				indexFeedback(standard, lessonPlans);
			} else {//still has children so go one more level deep
				indexFeedback(moreChildren, lessonPlans);
			}
		}
	}
	
	/**
	 * setStandard and setLessonPlans must come before getTerms, because the single shared Feedback
	 * object carries these inputs from one call to the next.
	 */
	private void indexFeedback(Standard standard, Set lessonPlans) {
		log.debug("Adding feedback for standard - " + standard.getAuthor() + "-" + standard.getTopic() + ":" + standard.getIdentifier());
		
		// A standard the indexer will not reindex gets no terms, only an error log.
		if(indexer.isReIndexable(standard)) {
		
			feedback.setStandard(standard);
			feedback.setLessonPlans(lessonPlans);

			List terms = feedback.getTerms();
		
			List children = standard.getChildren();

			//Only store feedback terms for leaf nodes in standardsTree
			
			if(children == null || children.isEmpty()) {
				
				// The report is written even for an empty term list; only a null list skips it.
				if(feedbackFile != null && terms != null) {
					log.debug("Feedback Terms used: " + terms);
					exportFeedback(standard, lessonPlans, terms);
				}
				
			
				if(terms != null && !terms.isEmpty()) {
					// If a leaf is reached from more than one assigned standard, put keeps the
					// terms from whichever of them is processed last.
					addTermsToStandardIndex(standard, terms);					
				} else {
					log.error("No Terms obtained from lessonplans for standard - " + standard.getIdentifier());
				}				
			}		
		} else {
			log.error("Standard " + standard.getIdentifier() + " is not indexed. Cannot add feedback.");
		}
	}

	/**
	 * Builds one block per standard: a line of asterisks, the identifier, one Lesson Plans line
	 * with URLs per plan, a Terms List header, one line per term using its toString, and a blank
	 * line. The block is then passed to FileHelper.stringToFile with the flag true.
	 */
	private void exportFeedback(Standard standard, Set lessonPlans, List listTerms) {		

		String identifier = standard.getIdentifier();
         
		StringBuffer sb = new StringBuffer();
		sb.append("**************************************").append(StringHelper.LINE_SEP);		
		sb.append("Standard: ").append(identifier).append(StringHelper.LINE_SEP);
		
		Iterator lessonPlansIter = lessonPlans.iterator();
		
		while(lessonPlansIter.hasNext()) {
			LessonPlan lessonPlan = (LessonPlan)lessonPlansIter.next();				
			sb.append("Lesson Plans: ").append(lessonPlan.getUrls()).append(StringHelper.LINE_SEP);
		}
		
		sb.append("Terms List: ").append(StringHelper.LINE_SEP);
		
		Iterator listTermsIter = listTerms.iterator();
		
		while(listTermsIter.hasNext()) {
			Term term = (Term)listTermsIter.next();				
			sb.append(term).append(StringHelper.LINE_SEP);
		}
		
		sb.append(StringHelper.LINE_SEP);
         
		FileHelper.stringToFile(sb.toString(), feedbackFile, true);		
	}


	private void addTermsToStandardIndex(Standard standard, List terms) {
		//standard to terms
		standardTermList.put(standard, terms);
	}


	/**
	 * Rebuilds when asked, or when the cache is null or empty, so an empty result is also rebuilt
	 * on the next call.
	 */
	private Map getStandardsAssignments(boolean reloadStandardAssignments) throws Exception {
		
		if(reloadStandardAssignments || standardsAssignments == null || standardsAssignments.isEmpty()) {

			standardsAssignments = new HashMap();

			List relevanceAssignments =
				dbManager.find(REL_ASSIGNMENTS_QUERY);

			if(relevanceAssignments != null) {
				
				Iterator relAssignmentsIter = relevanceAssignments.iterator();
				
				while(relAssignmentsIter.hasNext()) {
					
					RelevanceAssignment relevanceAssignment = (RelevanceAssignment)relAssignmentsIter.next();
					
					Set standards = relevanceAssignment.getRelStandards();

					Iterator standardsIter = standards.iterator();

					while(standardsIter.hasNext()) {
						Standard standard = (Standard)standardsIter.next();

						LessonPlan lessonPlan = relevanceAssignment.getLessonPlan();

						if(lessonPlan != null) {

							// Lesson plans are gathered into a Set per standard, and a plan
							// already in the set is not added again. For assignments (P1; S1, S2)
							// and (P2; S1) the map becomes S1 to {P1, P2} and S2 to {P1}.
							if(standardsAssignments.containsKey(standard)) {

								Set lessonPlans = (Set)standardsAssignments.get(standard);
								lessonPlans.add(lessonPlan);

							} else {
								Set lessonPlans = new HashSet();
								lessonPlans.add(lessonPlan);
								standardsAssignments.put(standard, lessonPlans);
							}
						} else {
							// An assignment without a lesson plan logs once for each of its
							// standards and adds nothing to the map.
							log.error("No lessonplan found in relevant assignment for standard - " + standard);
						}
					}			
				}					
			} else {
				// With no query result the stored map stays empty, so indexFeedback logs that no
				// assignments were collected.
				log.error("No relevance assignments available for performing feedback.");
			}
	
		}
		
		return standardsAssignments;
	}
	
	public Feedback getFeedback() {
		return feedback;
	}

}
