/*
 * A read-only view of one scored standard match, with its identifier, document id and descriptive
 * text.
 */
package org.ixtetec.casaa.search.results;

public interface StandardResult {
	public double getScore();

	public String getStandardIdentifier();

	public int docId();

	public String getTTNG();

	public String getGradeLevels();

	public String getAuthor();

	public String getTopic();

}
