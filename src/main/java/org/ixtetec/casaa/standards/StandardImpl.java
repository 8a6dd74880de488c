/*
 * A mutable record for a single Standard: the catalog strings, grade range, depth, children list
 * and owning StandardDocument are held in fields and reached through plain getters and setters.
 * The copy constructor fills a new instance from any Standard through that interface's getters.
 * getDisplayText gives a length-capped view of the text for display. equals and hashCode use the
 * same four fields, so instances can serve as set members or map keys while those fields stay
 * unchanged.
 */
package org.ixtetec.casaa.standards;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.Constants;

public  class StandardImpl
	implements Standard, Cloneable {

    private static Log log =
        LogFactory.getLog(StandardImpl.class);
	private String
		created,
		catalogingOrganization,
		identifier,
		text,
		topic,
		partOf,
		childOf;
	private List children;
	private String
		ttng;
	/**
	 * Both grade levels start at 0 until a setter or the copy constructor sets them.
	 */
	private int endGrade, startGrade;
	private String author;
	private String id;
	/**
	 * setDepth ignores null, so depth keeps this default until a non-null value is set.
	 */
	private String depth=Standard.OTHER;
	private StandardDocument standardDocument;

	public StandardImpl() {
	}
	
	public StandardImpl(Standard s) {
		copy(s);
	}
	
	/**
	 * id and standardDocument are not copied, so a copy made from a source with a non-null id is
	 * not equal to that source. The children reference is stored as the source's getter returns
	 * it, with no new list made here.
	 */
	private void copy(Standard s) {
		this.setCatalogingOrganization(s.getCatalogingOrganization());
		this.setChildOf(s.getChildOf());
		this.setChildren(s.getChildren());
		this.setCreated(s.getCreated());
		this.setIdentifier(s.getIdentifier());
		this.setPartOf(s.getPartOf());
		this.setText(s.getText());
		this.setTTNG(s.getTTNG());
		this.setTopic(s.getTopic());
		this.setAuthor(s.getAuthor());
		this.setDepth(s.getDepth());
		this.setStartGradeLevel(s.getStartGradeLevel());
		this.setEndGradeLevel(s.getEndGradeLevel());
	}

	public void setTTNG(String ttng) {
		this.ttng = ttng; 
	}
	
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCatalogingOrganization() {
		return catalogingOrganization;
	}

	public void setCatalogingOrganization(String catalogingOrganization) {
		this.catalogingOrganization = catalogingOrganization;
	}

	public String getChildOf() {
		return childOf;
	}

	public void setChildOf(String childOf) {
		this.childOf = childOf;
	}

	public List getChildren() {
		return children;
	}

	public void setChildren(List children) {
		this.children = children;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getDepth() {
		return depth;
	}

	public void setDepth(String depth) {
		// A null depth leaves the previous value in place rather than clearing it.
		if (depth != null) {
			this.depth = depth;
		}
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getPartOf() {
		return partOf;
	}

	public void setPartOf(String partOf) {
		this.partOf = partOf;
	}

	public StandardDocument getStandardDocument() {
		return standardDocument;
	}

	public void setStandardDocument(StandardDocument standardDocument) {
		this.standardDocument = standardDocument;
	}

	public String getText() {
		return text;
	}
    
    public String getDisplayText() {
        String displayText=text;
        // Null text, or text no longer than the limit, is returned unchanged. Longer text is cut
        // to exactly STANDARDS_TEXT_DISPLAY_LENGTH characters with no ellipsis added; with a limit
        // of 10, 25-character text returns its first 10 characters.
        if (text!=null && text.length()>Constants.STANDARDS_TEXT_DISPLAY_LENGTH) {
            displayText = text.substring(0,Constants.STANDARDS_TEXT_DISPLAY_LENGTH);
        }
        return displayText;
    }

	public void setText(String text) {
		this.text = text;
	}

	public String getTopic() {
		return topic;
	}
    
	public void setTopic(String topic) {
		this.topic = topic;
	}

	public int getEndGradeLevel() {
		return endGrade;
	}

	public int getStartGradeLevel() {
		return startGrade;
	}

	public String getTTNG() {
		return ttng;
	}

	public void setEndGradeLevel(int endGradeLevel) {
		this.endGrade = endGradeLevel;
	}

	public void setStartGradeLevel(int startGradeLevel) {
		this.startGrade = startGradeLevel;
	}

	public String toString() {
		// May return null when no identifier has been set.
		return this.identifier;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
	    if (this == o) return true;
	    // The instanceof test also lets subclass instances compare equal. Only author, id,
	    // identifier and partOf are compared below; text, depth, grades and the other fields are
	    // ignored.
	    if (!(o instanceof StandardImpl)) return false;

	    final StandardImpl standard = (StandardImpl) o;

	    if (author != null ? !author.equals(standard.author) : standard.author != null) return false;
	    if (id != null ? !id.equals(standard.id) : standard.id != null) return false;
	    if (identifier != null ? !identifier.equals(standard.identifier) : standard.identifier != null) return false;
	    if (partOf != null ? !partOf.equals(standard.partOf) : standard.partOf != null) return false;

	    return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
	    int result;
	    // Hashes the same four fields that equals compares, so equal instances always give equal
	    // hashes. Each null field adds 0, so an instance with all four fields null hashes to 0.
	    result = (identifier != null ? identifier.hashCode() : 0);
	    result = 29 * result + (partOf != null ? partOf.hashCode() : 0);
	    result = 29 * result + (author != null ? author.hashCode() : 0);
	    result = 29 * result + (id != null ? id.hashCode() : 0);
	    return result;
	}

}
