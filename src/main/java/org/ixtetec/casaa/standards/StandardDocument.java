/*
 * Holds the descriptive fields of one standards document plus the set of standards it contains, as
 * a plain bean whose equality and hash rest on six identifying fields.
 */
package org.ixtetec.casaa.standards;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StandardDocument
{
	private static Log log = LogFactory.getLog(StandardDocument.class);

	private String id;
	private String jurisdiction;
	private String docIdentifier;
	private String docDescription;
	private String title;
	private String author;
	private String docTopic;
	private String status;

	/**
	 * Raw set of the document's standards; the constructor and setStandards store the given set
	 * itself, not a copy, so later changes by the caller show here.
	 */
	private Set standards;

	/**
	 * Leaves every field null, to be filled through the setters.
	 */
	public StandardDocument()
	{
	}

	/**
	 * Sets every field but id, which stays null until setId; the description argument goes to
	 * docDescription.
	 */
	public StandardDocument(String jurisdiction,
	                         String docIdentifier,
	                         String description,
	                         String title,
	                         String author,
	                         String docTopic,
	                         String status, Set standards)
	{
		this.jurisdiction = jurisdiction;
		this.docIdentifier = docIdentifier;
		this.docDescription = description;
		this.title = title;
		this.author = author;
		this.docTopic = docTopic;
		this.status = status;
		this.standards = standards;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getDocDescription()
	{
		return docDescription;
	}

	public void setDocDescription(String docDescription)
	{
		this.docDescription = docDescription;
	}

	public String getDocIdentifier()
	{
		return docIdentifier;
	}

	public void setDocIdentifier(String docIdentifier)
	{
		this.docIdentifier = docIdentifier;
	}

	public String getDocTopic()
	{
		return docTopic;
	}

	public void setDocTopic(String docTopic)
	{
		this.docTopic = docTopic;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getJurisdiction()
	{
		return jurisdiction;
	}

	public void setJurisdiction(String jurisdiction)
	{
		this.jurisdiction = jurisdiction;
	}

	/**
	 * Returns the stored set itself, so callers can change the document's standards through it.
	 */
	public Set getStandards()
	{
		return standards;
	}

	public void setStandards(Set standards)
	{
		this.standards = standards;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Compares only id, jurisdiction, docIdentifier, title, author and docTopic; docDescription,
	 * status and standards are ignored, so documents that differ only in status or contents are
	 * equal.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof StandardDocument)) return false;

		final StandardDocument standardDocument = (StandardDocument) o;

		// Each test is null-safe: two nulls match, and a null against a value does not.
		if (author != null ? !author.equals(standardDocument.author) : standardDocument.author != null) return false;
		if (docIdentifier != null ? !docIdentifier.equals(standardDocument.docIdentifier) : standardDocument.docIdentifier != null) return false;
		if (docTopic != null ? !docTopic.equals(standardDocument.docTopic) : standardDocument.docTopic != null) return false;
		if (id != null ? !id.equals(standardDocument.id) : standardDocument.id != null) return false;
		if (jurisdiction != null ? !jurisdiction.equals(standardDocument.jurisdiction) : standardDocument.jurisdiction != null) return false;
		if (title != null ? !title.equals(standardDocument.title) : standardDocument.title != null) return false;

		return true;
	}

	/**
	 * Folds the same six fields that equals compares, using multiplier 29 and counting a null as
	 * 0, so equal documents hash alike; with only id set, the result is id's hash times 29 to the
	 * fifth, wrapping on int overflow.
	 */
	public int hashCode()
	{
		int result;
		result = (id != null ? id.hashCode() : 0);
		result = 29 * result + (jurisdiction != null ? jurisdiction.hashCode() : 0);
		result = 29 * result + (docIdentifier != null ? docIdentifier.hashCode() : 0);
		result = 29 * result + (title != null ? title.hashCode() : 0);
		result = 29 * result + (author != null ? author.hashCode() : 0);
		result = 29 * result + (docTopic != null ? docTopic.hashCode() : 0);
		return result;
	}
}
