/*
 * Declares the bean properties of one standard in a hierarchy: identifiers, text, topic,
 * authorship, grade range and links to its parent and children, plus shared constants.
 */
package org.ixtetec.casaa.standards;

import java.io.Serializable;
import java.util.List;

/**
 * Extends Cloneable without declaring clone, so copying still depends on an implementing class
 * making clone public.
 */
public interface Standard extends Serializable, Cloneable
{
	/**
	 * Grade levels are ints, so a range from kindergarten through grade two runs from 0 to 2.
	 */
	public static final int K = 0;	// grade zero == kindergarten

	/**
	 * Labels for a node's kind; only their string values are fixed here.
	 */
	public static final String LEAF = "leaf";
	public static final String ROOT = "root";
	public static final String OTHER = "other";

	public abstract String getAuthor();

	public abstract String getCatalogingOrganization();

	public abstract String getChildOf();

	public abstract List getChildren();

	public abstract String getCreated();

	public abstract int getEndGradeLevel();

	public abstract String getId();

	public abstract String getIdentifier();

	public abstract String getDepth();

	public abstract String getPartOf();

	public abstract int getStartGradeLevel();

	public abstract String getTTNG();

	public abstract String getText();
	/**
	 * Only getText has a setter; this interface declares none for the display text.
	 */
	public abstract String getDisplayText();

	public abstract String getTopic();

	public abstract void setAuthor(String author);

	public abstract void setCatalogingOrganization(String catalogingOrganization);

	public abstract void setChildOf(String childOf);

	public abstract void setChildren(List children);

	public abstract void setCreated(String created);

	public abstract void setEndGradeLevel(int endGradeLevel);

	public abstract void setId(String id);

	public abstract void setIdentifier(String identifier);

	public abstract void setDepth(String depth);

	public abstract void setPartOf(String partOf);

	public abstract void setStartGradeLevel(int startGradeLevel);

	public abstract void setTTNG(String ttng);

	public abstract void setText(String text);

	public abstract void setTopic(String topic);
}
