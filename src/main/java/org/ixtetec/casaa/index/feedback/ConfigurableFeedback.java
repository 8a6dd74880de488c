/*
 * Builds a short, ranked list of feedback terms from the lesson plans held in the inherited
 * lessonPlans field. Each plan's text is tokenized by a configured Lucene analyzer and tokens
 * containing digits are dropped. The remaining tokens are counted in a bag and turned into Term
 * objects. These are scored by a TermScorer, passed through a TermFilter, sorted, and cut to the
 * top positively scored ones. Settings come from PropertyHolder keys prefixed with the instance
 * name, so init(String) must run before getTerms. Per-plan token lists are cached across calls.
 */
package org.ixtetec.casaa.index.feedback;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.bag.HashBag;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.ixtetec.analysis.lucene.AnalyzerFactory;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.l2l.L2L;
import org.ixtetec.l2l.def.CNLPQuery;
import org.ixtetec.l2l.ttng2cnlp.handlers.CNLPQueryHandler;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.strings.StringHelper;

public class ConfigurableFeedback extends AbstractFeedback{


	private static Log log  = LogFactory.getLog(ConfigurableFeedback.class);
	
	private L2L l2l;
	
	/**
	 * Rebuilt from scratch on every getTerms call, so counts never carry over between calls.
	 */
	private HashBag termsBag;
	
	/**
	 * Keyed by LessonPlan object, so hits depend on its equals and hashCode; nothing in this class
	 * clears it.
	 */
	private Map termStringsCache = new HashMap();
	
	private static final String TERM_SCORER_KEY =  ConfigurableFeedback.class.getName()+".termScorer";
	public static final String DUMMY_TERMSCORER_CLASS = DummyTermScorer.class.getName();
	private static final String TERM_FILTER_KEY =  ConfigurableFeedback.class.getName()+".termFilter";
	private static final String DUMMY_TERMFILTER_CLASS = DummyTermFilter.class.getName();
	private static final String TOPN_KEY = ConfigurableFeedback.class.getName()+".topn";
	/**
	 * Starts from the global key; init replaces it with the name-prefixed value, defaulting to 10.
	 */
	private int TOPN =  PropertyHolder.getIntProperty(TOPN_KEY, 10);
	
	private static final String CONTENTS_FIELD =  "contents";
	public static final char[] DIGITS = {'0','1','2','3','4','5','6','7','8','9'};
		
	private Analyzer lessonPlanAnalyzer; 
		
	private TermFilter termFilter;
	
	private String name;
	
	private static final String USE_HALF_LESSONPLANS_KEY =  ConfigurableFeedback.class.getName()+".use.half.lessonplans";

	public static final String LESSONPLAN_ANALYZER_KEY =  ConfigurableFeedback.class.getName()+".lessonplan.analyzer.name";

	/**
	 * The name is set first because each loader below reads name-prefixed keys.
	 */
	public void init(String name) {
		setName(name);
		init();
	}
	
	private void init(){
		// The analyzer is loaded once; on failure it stays null and every uncached plan then
		// yields an empty token list.
		if (lessonPlanAnalyzer == null){
			try{
				loadLessonPlanAnalyzer();
			} 
			catch(Exception e){
				log.error("Could not load lessonplan analyzer.", e);
			}
		}
		
        loadTermScorer();
        loadTermFilter();
        
        if (name != null){
        	TOPN = PropertyHolder.getIntProperty(name+"."+TOPN_KEY, 10);
        }
	}
	
	private void loadLessonPlanAnalyzer() throws Exception {
        String analyzerName = PropertyHolder.getProperty(LESSONPLAN_ANALYZER_KEY);
        
        // For a named instance the prefixed value replaces the global one even when it is absent,
        // which leaves the analyzer null.
        if(name != null)
        	analyzerName = PropertyHolder.getProperty(name+"."+LESSONPLAN_ANALYZER_KEY);
        
        if(analyzerName != null){
        	lessonPlanAnalyzer = AnalyzerFactory.getInstance().getAnalyzer(analyzerName);
        }
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	private void loadTermScorer() {
	       if (name != null){
				String termScorerNameKey = name + "." + TERM_SCORER_KEY;
				String termScorerName = PropertyHolder.getProperty(termScorerNameKey);
	        		
	            	// A missing scorer property falls back to DummyTermScorer, so termScorer is
	            	// never left unset here.
	            	if (( termScorerName != null)){
	            		termScorer = TermScorerFactory.getTermScorer(termScorerName);
	            	}
	            	else{
						log.error("No property: "+termScorerNameKey +" defined. Failed to load Term scorer.");
						termScorer = new DummyTermScorer();
	            	}
			}
	        else{
				log.error("No TermScorer specified. Using "+DUMMY_TERMSCORER_CLASS);
				termScorer = new DummyTermScorer();
	        }        		
	}
	
	private void loadTermFilter(){
	       if (name != null){
				String termFilterNameKey = name + "." + TERM_FILTER_KEY;
				String termFilterName = PropertyHolder.getProperty(termFilterNameKey);
	        		
	            	if (( termFilterName != null)){
	            		termFilter = TermFilterFactory.getTermFilter(termFilterName);
	            	}
	            	else{
						// Unlike the scorer, no fallback is set here, so termFilter keeps its
						// prior value and getTerms skips filtering with a warning.
						log.error("No property: "+termFilterNameKey +" defined. Failed to load Term Filter.");
	            	}
			}
	        else{
				log.error("No TermFilter specified. Using "+DUMMY_TERMFILTER_CLASS);
	            termFilter = new DummyTermFilter();
	        }        		
	}
	
	
	public List getTerms() {
		
		termsBag = new HashBag();
		
		if (lessonPlans != null){
			int half = lessonPlans.size();

			// With the flag on, plans used = size/2 + 1: 5 plans gives 3, 4 gives 3, 1 gives 1.
			if(PropertyHolder.getBooleanProperty(USE_HALF_LESSONPLANS_KEY, false)){
				half = (lessonPlans.size()/2)+1;
			}
			log.debug("Using only "+ half +" of "+lessonPlans.size()+ " relevant lessonplans.");
			
			StringBuffer sb = new StringBuffer();
			int used = 0;
			for(Iterator iterator = lessonPlans.iterator(); iterator.hasNext();){
				// The count is checked before next() is called, so the loop stops as soon as the
				// limit is reached.
				if (used++ < half) {
					LessonPlan lessonPlan = (LessonPlan) iterator.next();
					sb.append(lessonPlan.getText()).append(StringHelper.LINE_SEP);

					List termStrings = null;
					// A cached empty list is returned as is, so a plan that failed once is not
					// retokenized on later calls.
					if (termStringsCache.containsKey(lessonPlan)){
						termStrings = (List) termStringsCache.get(lessonPlan);
					}
					else{
						termStrings = getTermStrings(lessonPlan);
						termStringsCache.put(lessonPlan, termStrings);
					}
					
					if (termStrings != null && !termStrings.isEmpty()){
						termsBag.addAll(termStrings);
					}
					else{
						log.error("Failed to get term strings for lessonplan - "+lessonPlan.getUrls());
					}
				}
				else{
					break;
				}
			}
		}
		else{
			log.error("No lessonplans available for feedback.");
		}
		

		List termsList = new ArrayList(termsBag.size());
		Set uniqueSet = termsBag.uniqueSet();
		if (uniqueSet != null && !uniqueSet.isEmpty()){
			for(Iterator iterator = uniqueSet.iterator(); iterator.hasNext();){
				String termString = (String) iterator.next();
				int count = termsBag.getCount(termString);
				// Score starts at 0.0 and the bag count is passed through; the scorer must set a
				// positive score for the term to survive.
				Term term = new Term(termString, 0.0, count, 0 );
				termsList.add(term);
			}
		}
		else{
			log.error("Failed to get unique set from terms bag - "+termsBag.toString());
		}
		
		if(termScorer != null){
			termScorer.scoreTerms(termsList);
		}
		else{
			log.warn("No TermScorer specified for Feedback.");
		}
		
		if (termFilter != null){
			termFilter.filterTerms(termsList);
		}
		else{
			log.warn("No TermFilter specified for Feedback.");
		}
		
		Term[] terms = new Term[termsList.size()];
		terms = (Term[])termsList.toArray(terms);
		
		// The output order depends entirely on TermScoreComparator.
		Arrays.sort(terms, new TermScoreComparator());
		
		int length = terms.length;
		List returnList = new ArrayList();
		
		int added = 0;
		for(int i=0; i<length; i++){
			// Only terms with a positive score count toward TOPN. With TOPN 10 and four positive
			// terms, four are returned; TOPN 0 returns an empty list; a negative TOPN never
			// matches, so every positive term is kept.
			if (added != TOPN){
				if (terms[i].getScore() > 0.0){
					added++;
					log.debug("adding term: "+terms[i].getText()+":"+terms[i].getScore());
					returnList.add(terms[i]);
				}
			}
			else{
				break;
			}
		}
		
		return returnList;
	}
	
	/**
	 * Turns text into a CNLPQuery through L2L and reads the handler's term list; a null query
	 * yields an empty list.
	 */
	private List getTermStrings(String lessonPlanTexts){
		List termStrings = new ArrayList();
		
		CNLPQuery cnlpQuery = l2l.getL2L(lessonPlanTexts, false);
		if (cnlpQuery != null){

			CNLPQueryHandler handler = new CNLPQueryHandler(cnlpQuery);
			if(handler != null){
				termStrings = handler.getTermsList();				
			}
			else{
				log.error("Failed to get L2L handler for lessonplan text - "+lessonPlanTexts);
			}
		}
		else{
			log.error("Failed to get L2L representation for text - "+lessonPlanTexts);
		}
		
		return termStrings;
	}
	
	
	/**
	 * Tokenizes under the contents field; a null text or missing analyzer yields an empty list.
	 */
	private List getTermStrings(LessonPlan lessonPlan) {
		List termStrings = new ArrayList();
		String text = lessonPlan.getText();

		if(text != null){
			if (lessonPlanAnalyzer != null){
				Reader reader = new StringReader(text);
	
				TokenStream tStream = lessonPlanAnalyzer.tokenStream(CONTENTS_FIELD, reader);
				if ( tStream != null){
					Token token = null;
					try{
						while ((token = tStream.next()) != null){
							
							String termText = token.termText();
							
							// Any token holding an ASCII digit is dropped, e.g. "grade3" or
							// "2005".
							if (!hasNumericChars(termText)){
								termStrings.add(termText);
							}
						}
					}
					catch(IOException e){
						log.error("Failed to iterate token stream.", e);
					}			
				}
				else{
					log.error("Failed to get TokenStream from Analyzer");
				}
			}
			else{
				log.error("No LessonPlan analyzer available to tokenize LessonPlan text.");
			}
		}
		
		return termStrings;
	}
	
	/**
	 * Scans for any character from '0' to '9' and returns on the first match; an empty string
	 * gives false.
	 */
	public static boolean hasNumericChars(String termText){
		boolean hasNumericChars = false;
		
		char[] chars = termText.toCharArray();
		
		for (int x = 0; x < chars.length; x++){
			char c = chars[x];
			if ( (c >= '0') && (c <= '9')){
				hasNumericChars = true;
				break;
			}
		}
		
		return hasNumericChars;
	}
}
