package org.ixtetec.casaa.search.results;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.search.MetadataConstraints;

/**
 * Holds one search's rows together with the query, lesson plan, resource and constraints that
 * produced it. Each field is set on its own and may be null.
 */
public class ResultSet {

	private List resultRows;
	private LessonPlan lessonPlan;
	private Query query;
	private String queryText;
	private String learningResourceContent;
	private String learningResourceURL;
	private MetadataConstraints constraints;

	private BooleanQuery feedbackQuery;
	private static Log log = LogFactory.getLog(ResultSet.class);

	/**
	 * @return Returns the constraints.
	 */
	public MetadataConstraints getConstraints() {
		return constraints;
	}

	/**
	 * @param constraints
	 *            The constraints to set.
	 */
	public void setConstraints(MetadataConstraints constraints) {
		this.constraints = constraints;
	}

	/**
	 * @return Returns the feedbackQuery.
	 */
	public BooleanQuery getFeedbackQuery() {
		return feedbackQuery;
	}

	/**
	 * @param feedbackQuery
	 *            The feedbackQuery to set.
	 */
	public void setFeedbackQuery(
			BooleanQuery feedbackQuery) {
		this.feedbackQuery = feedbackQuery;
	}

	/**
	 * @return Returns the learningResourceContent.
	 */
	public String getLearningResourceContent() {
		return learningResourceContent;
	}

	/**
	 * @param learningResourceContent
	 *            The learningResourceContent to set.
	 */
	public void setLearningResourceContent(String learningResourceContent) {
		this.learningResourceContent = learningResourceContent;
	}

	/**
	 * @return Returns the learningResourceURL.
	 */
	public String getLearningResourceURL() {
		return learningResourceURL;
	}

	/**
	 * @param learningResourceURL
	 *            The learningResourceURL to set.
	 */
	public void setLearningResourceURL(String learningResourceURL) {
		this.learningResourceURL = learningResourceURL;
	}

	/**
	 * @return Returns the lessonPlan.
	 */
	public LessonPlan getLessonPlan() {
		return lessonPlan;
	}

	/**
	 * @param lessonPlan
	 *            The lessonPlan to set.
	 */
	public void setLessonPlan(LessonPlan lessonPlan) {
		this.lessonPlan = lessonPlan;
	}

	/**
	 * @return Returns the query.
	 */
	public Query getQuery() {
		return query;
	}

	/**
	 * @param query
	 *            The query to set.
	 */
	public void setQuery(Query query) {
		this.query = query;
	}

	/**
	 * @return Returns the queryText.
	 */
	public String getQueryText() {
		return queryText;
	}

	/**
	 * @param queryText
	 *            The queryText to set.
	 */
	public void setQueryText(String queryText) {
		this.queryText = queryText;
	}

	/**
	 * @return Returns the resultRows.
	 */
	public List getResultRows() {
		return resultRows;

	}

	/**
	 * @param resultRows
	 *            The resultRows to set.
	 */
	public void setResultRows(List resultRows) {
		this.resultRows = resultRows;
	}

	/**
	 * Builds a new set on each call, so list order is not kept and changing the set leaves the
	 * rows untouched. A null or empty list logs an error and returns an empty set. Each element
	 * must be a ResultRow or the cast throws.
	 */
	public Set getSelectedResultRows() {
		Set selectedRows = new HashSet();
		if (this.resultRows == null || this.resultRows.isEmpty()) {
			log.error("No result rows available.");
		} else {
			int s = this.resultRows.size();

			for (int i = 0; i < s; i++) {
				ResultRow row = (ResultRow) this.resultRows.get(i);
				if (row.isSelected()) {
					selectedRows.add(row);
				}
			}

		}
		return selectedRows;
	}

	/**
	 * A null list counts as size 0.
	 */
	public int getSize() {
		int s = 0;
		if (resultRows != null)
			s = resultRows.size();
		return s;
	}

	/**
	 * Lesson plan URLs and the row count are each added only when present.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("ResultSet = ");
		if (lessonPlan != null)
			buff.append(lessonPlan.getUrls());
		if (resultRows != null)
			buff.append(" Size of result rows = ").append(resultRows.size());
		return buff.toString();
	}

	/**
	 * Gives null, not an exception, when there are no rows or the index is at or past the end.
	 */
	public ResultRow getResultRow(int index) {
		ResultRow rr = null;
		if ((resultRows != null) && (index < resultRows.size())) {
			rr = (ResultRow) resultRows.get(index);
		}
		return rr;
	}

	/**
	 * Only replaces an existing slot. With no list or an index at or past the end, the call does
	 * nothing and never appends.
	 */
	public void setResultRow(int index, ResultRow rr) {
		if ((resultRows != null) && (index < resultRows.size())) {
			resultRows.set(index, rr);
		}
	}
}
