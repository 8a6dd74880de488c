/*
 * A mutable holder for one standard search result, implementing the result interface with plain
 * fields. Score and standard identifier are fixed at construction, while author, grade levels,
 * topic, ttng and document id can also be set afterwards. The constructors differ only in how many
 * fields they fill. Unset strings stay null, and the document id is -1 unless a constructor takes
 * one.
 */
package org.ixtetec.casaa.search.results;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StandardResultImpl implements StandardResult {
	private static Log log = LogFactory.getLog(StandardResultImpl.class);

	private double score;
	/**
	 * Document id, where -1 marks a result built without one. Both docId() and getDocId() read
	 * this same field.
	 */
	private int docId;
	private String standardIdentifier;
	private String ttng;
	private String gradeLevels;
	private String author;
	private String topic;

	public StandardResultImpl(double score, String standardIdentifier) {
		docId = -1;
		this.score = score;
		this.standardIdentifier = standardIdentifier;

	}

	/**
	 * The float score widens to double, so 0.1f is kept as 0.10000000149011612 rather than 0.1.
	 */
	public StandardResultImpl(float score, String standardIdentifier, String ttng) {
		docId = -1;
		this.score = score;
		this.standardIdentifier = standardIdentifier;
		this.ttng = ttng;
	}

	/**
	 * Copies every field that the interface exposes except the document id. The id is reset to -1
	 * because the source's docId() is never read.
	 */
	public StandardResultImpl(StandardResult sResult) {
		docId = -1;
		score = sResult.getScore();
		standardIdentifier = sResult.getStandardIdentifier();
		ttng = sResult.getTTNG();
		gradeLevels = sResult.getGradeLevels();
		author = sResult.getAuthor();
		topic = sResult.getTopic();
	}

	public StandardResultImpl(float score, String standardIdentifier,
			String ttng, String gradeLevels) {
		docId = -1;
		this.score = score;
		this.standardIdentifier = standardIdentifier;
		this.ttng = ttng;
		this.gradeLevels = gradeLevels;

	}

	public StandardResultImpl(double score, String standardIdentifier,
			String ttng, String gradeLevels, String author) {
		docId = -1;
		this.score = score;
		this.standardIdentifier = standardIdentifier;
		this.ttng = ttng;
		this.gradeLevels = gradeLevels;
		this.author = author;
	}

	/**
	 * The only constructor that takes the document id without first setting it to -1.
	 */
	public StandardResultImpl(double score, String standardIdentifier,
			String ttng, String gradeLevels, String author, int docId) {
		this.score = score;
		this.standardIdentifier = standardIdentifier;
		this.ttng = ttng;
		this.gradeLevels = gradeLevels;
		this.author = author;
		this.docId = docId;

	}

	public StandardResultImpl(double score, String standardIdentifier,
			String ttng, String gradeLevels, String author, String topic, int id) {
		// The -1 here is overwritten by id below, so the final document id is always id.
		docId = -1;
		this.score = score;
		this.standardIdentifier = standardIdentifier;
		this.ttng = ttng;
		this.gradeLevels = gradeLevels;
		this.author = author;
		this.topic = topic;
		this.docId = id;

	}

	/**
	 * @return Returns the author.
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @param author
	 *            The author to set.
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * @return Returns the id.
	 */
	public int getDocId() {
		return docId;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public void setDocId(int id) {
		this.docId = id;
	}

	/**
	 * @return Returns the gradeLevels.
	 */
	public String getGradeLevels() {
		return gradeLevels;
	}

	/**
	 * @param gradeLevels
	 *            The gradeLevels to set.
	 */
	public void setGradeLevels(String gradeLevels) {
		this.gradeLevels = gradeLevels;
	}

	/**
	 * @return Returns the score.
	 */
	public double getScore() {
		return score;
	}

	/**
	 * @return Returns the standardIdentifier.
	 */
	public String getStandardIdentifier() {
		return standardIdentifier;
	}

	/**
	 * @return Returns the topic.
	 */
	public String getTopic() {
		return this.topic;
	}

	/**
	 * @param topic
	 *            The topic to set.
	 */
	public void setTopic(String topic) {
		this.topic = topic;
	}

	/**
	 * @param ttng
	 *            The ttng to set.
	 */
	public void setTtng(String ttng) {
		this.ttng = ttng;
	}

	/**
	 * Shows only the identifier and score, for example "Id: K1, score: 0.5", and leaves the other
	 * fields out.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("Id: ").append(standardIdentifier);
		buff.append(", score: ").append(score);
		return buff.toString();
	}

	/**
	 * Returns the same value as getDocId(); this is the name the interface declares.
	 */
	public int docId() {
		return docId;
	}

	public String getTTNG() {
		return ttng;
	}

}
