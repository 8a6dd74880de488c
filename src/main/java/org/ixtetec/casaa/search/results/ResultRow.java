/*
 * Wraps a scored result with rank, texts and two selection flags. Every constructor sets selected
 * to true, so rows start chosen until setSelected(false), while inSelection starts false.
 * compareTo orders rows by score but calls rows with the same standard identifier equal whatever
 * their scores.
 */
package org.ixtetec.casaa.search.results;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResultRow extends StandardResultImpl implements StandardResult,
		Comparable {

	private static Log log = LogFactory
			.getLog(ResultRow.class);
	private String displayText;
	/**
	 * Public, so it can be set directly as well as through setRank.
	 */
	public int rank;
	/**
	 * getSelected and isSelected both return this value, and toString prints it.
	 */
	public boolean selected;
	private String text;
	private boolean inSelection = false;

	public ResultRow(double score, String standardIdentifier) {
		super(score, standardIdentifier);
		selected = true;
	}

	public ResultRow(float score, String standardIdentifier, String ttng) {
		super(score, standardIdentifier, ttng);
		selected = true;
	}

	public ResultRow(float score, String standardIdentifier, String ttng,
			String gradeLevels) {
		super(score, standardIdentifier, ttng, gradeLevels);
		selected = true;
	}

	public ResultRow(double score, String standardIdentifier, String ttng,
			String gradeLevels, String author) {
		super(score, standardIdentifier, ttng, gradeLevels, author);
		selected = true;
	}

	public ResultRow(StandardResult sResult) {
		super(sResult);
		selected = true;
	}

	public ResultRow(double score, String standardIdentifier, String ttng,
			String gradeLevels, String author, String topic, int docId) {
		super(score, standardIdentifier, ttng, gradeLevels, author, topic,
				docId);
		selected = true;
	}

	/**
	 * @return Returns the displayText.
	 */
	public String getDisplayText() {
		return displayText;
	}

	/**
	 * @param dleseText
	 *            The displayText to set.
	 */
	public void setDisplayText(String dleseText) {
		this.displayText = dleseText;
	}

	/**
	 * @return Returns the rank.
	 */
	public int getRank() {
		return rank;
	}

	/**
	 * @param rank
	 *            The rank to set.
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * @return Returns the selected.
	 */
	public boolean getSelected() {
		return selected;
	}

	public boolean isSelected() {
		return this.selected;
	}

	/**
	 * @param selected
	 *            The selected to set.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @return Returns the text.
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            The text to set.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public boolean isInSelection() {
		return inSelection;
	}

	public void setInSelection(boolean inSelection) {
		this.inSelection = inSelection;
	}

	/**
	 * Throws ClassCastException if the argument is not a StandardResult. Order is ascending by
	 * score: different identifiers scored 0.2 and 0.5 give -1, so higher scores sort last.
	 * Different identifiers with equal scores also give 0, so a TreeSet would keep only one of
	 * them.
	 */
	public int compareTo(Object other) {
		StandardResult res = (StandardResult) other;
		// The identifier check runs first, so a match returns 0 even when scores differ; a null
		// identifier on the argument throws here.
		if (res.getStandardIdentifier().equals(this.getStandardIdentifier()))
			return 0;
		else if (this.getScore() < res.getScore())
			return -1;
		else if (this.getScore() > res.getScore())
			return 1;
		else
			return 0;

	}

	/**
	 * Prints the identifier, a space and the selected flag, e.g. identifier X gives "X true".
	 */
	public String toString() {
		return new StringBuffer().append(this.getStandardIdentifier()).append(
				" ").append(this.selected).toString();
	}

}
