package org.ixtetec.casaa.search.evaluation;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.relevance.RelevanceAssignment;
import org.ixtetec.casaa.search.MetadataConstraints;
import org.ixtetec.casaa.search.StandardsSearcher;
import org.ixtetec.casaa.search.StandardsSearcherImpl;
import org.ixtetec.casaa.search.results.StandardResult;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.casaa.standards.StandardsManager;
import org.ixtetec.utils.files.FileHelper;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.strings.StringHelper;

/**
 * Runs a standards searcher over lesson plan texts. It writes precision and recall at each rank
 * against user relevance assignments, counting a retrieved child of a relevant standard as a hit.
 */
public class ConfigurableEvaluator extends AbstractEvaluator implements
		Evaluator {
	private static Log log = LogFactory.getLog(ConfigurableEvaluator.class);

	/** Searcher being evaluated */
	private StandardsSearcher searcher;

	/**
	 * Cache of all standards present in the system. Will be used to determine
	 * parents of standards.
	 */
	private StandardsManager stdsManager;

	/**
	 * Value to get index directory <br>
	 * Property
	 */
	private static final String INDEX_DIR_KEY = ConfigurableEvaluator.class
			.getName()
			+ ".index.dir";

	/** Value to get top N */
	private static final String TOPN_KEY = ConfigurableEvaluator.class
			.getName()
			+ ".topn.results";

	/** Number of top results to consider in evaluation */
	private int topn = PropertyHolder.getIntProperty(TOPN_KEY, 20);

	/**
	 * Value to get file where evaluation results are written to. <br>
	 * Property
	 */
	private static final String EVAL_FILE_KEY = ConfigurableEvaluator.class
			.getName()
			+ ".eval.file";

	/** File where evaluation results are written to */
	private File evalFile;

	/** Used for floating point formatting to a particular locale */
	private static NumberFormat numberFormatter = NumberFormat.getInstance();

	/** Tab character */
	private static final char TAB = '\t';

	/**
	 * Creates an instance of the evaluator with default index directory taken
	 * from the properties file.
	 */
	public ConfigurableEvaluator() {
		// The index directory defaults to "index" when the property is absent.
		this(PropertyHolder.getProperty(INDEX_DIR_KEY, "index"));
	}

	public ConfigurableEvaluator(String indexDir) {
		stdsManager = StandardsManager.getInstance();
		searcher = new StandardsSearcherImpl(indexDir);
		// The limit is set before any search so the searcher returns at most topn results.
		searcher.setResultsLimit(topn);

		evalFile = new File(PropertyHolder.getProperty(EVAL_FILE_KEY,
				"eval.txt"));
	}

	public ConfigurableEvaluator(StandardsSearcher searcher) {
		stdsManager = StandardsManager.getInstance();
		this.searcher = searcher;
		searcher.setResultsLimit(topn);

		evalFile = new File(PropertyHolder.getProperty(EVAL_FILE_KEY,
				"eval.txt"));

		// The formatter is static, so this replaces the one shared by all instances.
		numberFormatter = NumberFormat.getInstance();
	}

	/**
	 * Evaluates the current relevance assignments against the searcher's
	 * results. Precision and recall for each lessonplan and the aggregate over
	 * all evaluated lessonplans are written to the evaluation file, preceded by
	 * the given run message.
	 */
	public void evaluate(final boolean useFeedback,
			final String runMessage) {

		// Every write to the evaluation file appends, so successive runs accumulate, each headed
		// by its run message.
		FileHelper.stringToFile(StringHelper.LINE_SEP + runMessage
				+ StringHelper.LINE_SEP, evalFile, true);

		int evaluated = 0, maxResultLength = 0, totalLastRelevantPosition = 0;
		// stores all the results from evaluation of each lessonplan
		List evalResults = new ArrayList();

		for (final Iterator iterator = relAssignments.iterator(); iterator
				.hasNext();) {
			final RelevanceAssignment relAssignment = (RelevanceAssignment) iterator
					.next();
			final LessonPlan lp = relAssignment.getLessonPlan();

			final Set standardIds = getStandardIds(relAssignment
					.getRelStandards());
			// Assumes every relevance assignment has at least one relevant standard. The author
			// and topic of whichever standard the set's iterator returns first constrain the
			// search for the whole lesson plan. An empty set throws here, outside the inner try,
			// and ends the run.
			final Standard firstStandard = (Standard) relAssignment
					.getRelStandards().iterator().next();
			String reqdAuthor = firstStandard.getAuthor().trim();
			String reqdTopic = firstStandard.getTopic().trim();
			// The topic is rewritten case-insensitively before it is passed to the searcher.
			if (reqdTopic.equalsIgnoreCase("Mathematics")) {
				reqdTopic = "Math";
			}
			// just check to make sure author is ok to use - that is,
			// confirm that author exist in the database
			final String authors[] = stdsManager.getAuthors();
			final List authorList = Arrays.asList(authors);
			// This is an exact, case-sensitive match of the trimmed author against the manager's
			// author list. Assignments with other authors are logged and skipped.
			if (authorList.contains(reqdAuthor)) {
				if (lp != null) {
					final String text = lp.getText();
					if (text != null) {
						try {
							int trueRelevant = 0; // number of true relevants
													// found
							int totalRelevant = standardIds.size(); // actual
																	// number
																	// of
																	// relevants
							int length = 0; // how many results should actually
											// be returned (if less than topn)

							log
									.debug("********************************************************");
							log.debug("Evaluating lessonplan text: " + text);
							log
									.debug("********************************************************");

							final StandardResult[] results = searcher
									.getStandardResults(text, MetadataConstraints.ANY_GRADE, 12,
											reqdAuthor, reqdTopic, useFeedback);

							// Lesson plans with no results are not counted, so result ids run 1,
							// 2, 3… over evaluated plans only.
							if (!((results == null) || (results.length <= 0))) {
								evaluated++;
								final Result evalResult = new Result(lp
										.getUrls().toString(), evaluated,
										totalRelevant, topn);

								// This is the smaller of the returned count and topn.
								length = (results.length < topn) ? results.length
										: topn;

								// The longest evaluated list sets how many ranks the aggregate
								// covers, even though each Result holds topn ranks.
								if (length > maxResultLength) {
									maxResultLength = length;
								}
								evalResult.length = length;

								// stores matched parent standards
								final Set matchedParents = new HashSet();

								double precisionAtI = 0.0;
								double recallAtI = 0.0;

								boolean retrievedAll = false;
								int lastRelevantPosition = 0;
								log.info("Retrieved " + results.length
										+ " results.");
								for (int i = 0; i < length; i++) {
									final StandardResult result = results[i];
									final String resultIdentifier = result
											.getStandardIdentifier();
									if (standardIds.contains(resultIdentifier)) {
										// get truly relevant standards
										// found withing topN
										trueRelevant++;
										// This is the 1-based rank of the last relevant hit, or 0
										// when none was found. Zeros still enter the average
										// written at the end.
										lastRelevantPosition = i + 1;
									} else {
										// see if this result standard
										// corresponds to parent of the true
										// relevant standards in topN
										if (checkParents(resultIdentifier,
												standardIds, matchedParents)) {
											trueRelevant++;
											lastRelevantPosition = i + 1;
										}
									}
									// if not already retrieved all relevant
									// standards, set precision and recall at i
									if (!retrievedAll) {
										precisionAtI = (double) trueRelevant
												/ (i + 1);
										recallAtI = (double) trueRelevant
												/ totalRelevant;
									}

									// check if retrieved all relevant standards
									if (trueRelevant >= totalRelevant) {
										retrievedAll = true;
									} else {
										retrievedAll = false;
									}

									evalResult.precisionAt[i] = precisionAtI;
									evalResult.recallAt[i] = recallAtI;
									evalResult.totalRetrievedRelevant = trueRelevant;
								} // for results
								int lastIndex = length - 1;
								// this loop won't be entered if length == topN
								for (int i = length; i < topn; i++) {
									if (trueRelevant == totalRelevant) {
										// retrieved all relevants
										evalResult.precisionAt[i] = evalResult.precisionAt[lastIndex];
									} else {
										evalResult.precisionAt[i] = (double) trueRelevant
												/ (i + 1);
									}
									evalResult.recallAt[i] = evalResult.recallAt[lastIndex];
								}
								evalResults.add(evalResult);
								totalLastRelevantPosition += lastRelevantPosition;

								log.info(StringHelper.LINE_SEP
										+ evalResult.toString());

								FileHelper
										.stringToFile(
												"Source: "
														+ relAssignment.getUser()
														+ StringHelper.LINE_SEP
														+ evalResult.toString()
														+ StringHelper.LINE_SEP,
												evalFile, true);

							} else {
								log
										.error("Failed to get any results for lessonplan - "
												+ lp.getUrls());
							}
						} // inner try
						catch (final Exception e) {
							// A failure for one lesson plan is logged, and the loop moves on to
							// the next assignment.
							log
									.error(
											"Failed to get standard results for evaluation for lessonplan - "
													+ lp.toString(), e);
						}
					}
				}
			} else {
				log.error("Author " + reqdAuthor
						+ " does not have records in database.");
			}
		} // for all relevance assignements

		if (evaluated > 0) {
			// The total is divided by the number of evaluated lesson plans, not by all
			// assignments.
			final double averageLastRelevantPosition = (double) totalLastRelevantPosition
					/ evaluated;
			final AggregateResult aggrResult = new AggregateResult(
					maxResultLength);
			aggrResult.aggregateResults(evalResults, evaluated);
			FileHelper.stringToFile(aggrResult.toString(), evalFile, true);
			FileHelper.stringToFile(StringHelper.LINE_SEP
					+ " Average Last relevant position - "
					+ averageLastRelevantPosition, evalFile, true);
		} else {
			log
					.error("No results obtained for evaluation lessonplans. Evaluation aborted");
		}

	}

	/**
	 * Checks if a standard's parent appears in the set of truly relevant
	 * standards. If the parent appears, then the parent identifier is added to
	 * the matches list.
	 * 
	 * @param standardIdentifier
	 *            the identifier of the standard whose parent must be checked
	 * @param standardIds
	 *            all truly relevant standards
	 * @param matchedParents the already matched parents
	 * @return <b>true<b> if the parent of a child appears in the list of relevant
	 * 			      standards, <br>
	 *          <b>false<b> otherwise.
	 */
	private boolean checkParents(final String standardIdentifier,
			final Set standardIds, final Set matchedParents) {
		boolean relevant = false;
		// gets the cached version
		final Standard curStandard = stdsManager
				.getStandard(standardIdentifier);

		// This climbs the childOf chain one level per call and stops at a standard with no parent.
		// A parent already credited does not stop the climb, so a grandparent can still match.
		final String parentIdentifier = curStandard.getChildOf();
		if (parentIdentifier != null) {

			if (!matchedParents.contains(parentIdentifier)
					&& standardIds.contains(parentIdentifier)) {
				relevant = true;
				matchedParents.add(parentIdentifier);
			} else {
				relevant = checkParents(parentIdentifier, standardIds,
						matchedParents);
			}
		}
		return relevant;
	}

	/**
	 * Gets the identifiers of the given standards.<br>
	 * 
	 * @param relStandards
	 *            a set of relevant standards
	 * @return the set of <i><b>standard identifiers</b></i> of all specified
	 *         standards, trimmed and in lower case.
	 */
	private Set getStandardIds(Set relStandards) {
		final Set standardIds = new HashSet(relStandards.size());
		for (final Iterator iterator = relStandards.iterator(); iterator
				.hasNext();) {
			final Standard standard = (Standard) iterator.next();
			// Identifiers are only trimmed and keep their case, so matching against result
			// identifiers is case-sensitive.
			standardIds.add(standard.getIdentifier().trim());
		} // for

		return standardIds;
	}

	/**
	 * Holds precision and recall at each rank 1..topn for one evaluated lesson plan.
	 */
	public class Result {
		public double[] precisionAt;
		public double[] recallAt;

		// actual relevant standards
		public int actualRelevant;

		// actual relevant retrieved standards
		public int totalRetrievedRelevant;

		// how many results actually retrieved
		public int length;

		public String lessonPlanId;

		// result id assigned - each result will have a different value
		private int resultId;

		public Result(String lessonPlanId, int resultId, int actualRelevant,
				int topn) {
			this.lessonPlanId = lessonPlanId;
			this.resultId = resultId;
			this.actualRelevant = actualRelevant;
			this.precisionAt = new double[topn];
			this.recallAt = new double[topn];
		}

		public String toString() {
			final StringBuffer sb = new StringBuffer();
			sb.append("Result Id - ").append(resultId).append(
					StringHelper.LINE_SEP).append(lessonPlanId).append(
					StringHelper.LINE_SEP).append(StringHelper.LINE_SEP)
					.append("Actual relevant    # ").append(actualRelevant)
					.append(StringHelper.LINE_SEP).append(
							"Retrieved relevant # ").append(
							totalRetrievedRelevant).append(
							StringHelper.LINE_SEP).append(StringHelper.LINE_SEP)
					.append("Rank").append(TAB).append("Precision").append(TAB)
					.append("Recall").append(StringHelper.LINE_SEP);

			// This prints all topn ranks, matching the array size fixed in the constructor.
			for (int i = 0; i < topn; i++) {
				sb.append("@")
						.append(String.valueOf((i + 1)))
						.append(TAB)
						.append(formatDouble(precisionAt[i]))
						.append(TAB)
						.append(TAB)
						.append(
								formatDouble(recallAt[i])).append(
								StringHelper.LINE_SEP);
			}

			return sb.toString();
		}
	}// end Result

	/**
	 * Holds per-rank averages over evaluated lesson plans, for the first maxLength ranks only.
	 */
	public class AggregateResult {
		public double[] averagePrecisionAt;
		public double[] averageRecallAt;
		public double averageActualRelevant;
		public int aggregateCount = 0;

		public AggregateResult() {
			this(topn);
		}

		public AggregateResult(int maxLength) {
			averagePrecisionAt = new double[maxLength];
			averageRecallAt = new double[maxLength];

			for (int i = 0; i < maxLength; i++) {
				averagePrecisionAt[i] = 0.0;
				averageRecallAt[i] = 0.0;
			}
		}

		/**
		 * Aggregates a set of results
		 * 
		 * @param results
		 *            <b>Result</b> objects
		 */
		public void aggregateResults(final List results, final int resultLength) {
			Result result;
			for (final Iterator iterator = results.iterator(); iterator
					.hasNext();) {
				// The divisor is the number of list entries seen across calls.
				aggregateCount++;
				result = (Result) iterator.next();
				for (int i = 0; i < averagePrecisionAt.length; i++) {
					averagePrecisionAt[i] += result.precisionAt[i];
					averageRecallAt[i] += result.recallAt[i];
				}
				averageActualRelevant += result.actualRelevant;
			}

			for (int i = 0; i < averagePrecisionAt.length; i++) {
				averagePrecisionAt[i] = averagePrecisionAt[i] / aggregateCount;
				averageRecallAt[i] = averageRecallAt[i] / aggregateCount;
			}

			averageActualRelevant = averageActualRelevant / aggregateCount;

		}

		public String toString() {
			final StringBuffer sb = new StringBuffer();

			sb.append("Aggregate Results: ").append(StringHelper.LINE_SEP)
					.append("Averaged over ").append(aggregateCount).append(
							" results.").append(StringHelper.LINE_SEP).append(
							StringHelper.LINE_SEP).append("Rank").append(TAB)
					.append("Precision").append(TAB).append("Recall").append(
							StringHelper.LINE_SEP);

			for (int i = 0; i < averagePrecisionAt.length; i++) {
				sb.append("@")
						.append(String.valueOf((i + 1)))
						.append(TAB)
						.append(formatDouble(averagePrecisionAt[i]))
						.append(TAB)
						.append(TAB)
						.append(formatDouble(averageRecallAt[i]))
						.append(StringHelper.LINE_SEP);
			}
			sb.append("Average actual relevant: " + averageActualRelevant);
			return sb.toString();
		}
	}

	/** Formats a double value to 3 fraction digits */
	public String formatDouble(final double doubleVal) {
		return formatDouble(doubleVal, 3);
	}

	/**
	 * formats a double value to appropriate number of fraction digits
	 * 
	 * @param doubleVal
	 *            the value to format
	 * @param digits
	 *            the number of fraction digits
	 * @return the formatted value
	 */
	public String formatDouble(final double doubleVal, final int digits) {
		// The digits are set on every call because the formatter is shared and other calls may
		// have changed them.
		numberFormatter.setMinimumFractionDigits(digits);
		numberFormatter.setMaximumFractionDigits(digits);
		return numberFormatter.format(doubleVal);
	}

	
}
