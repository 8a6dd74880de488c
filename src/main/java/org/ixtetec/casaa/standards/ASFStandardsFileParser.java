/*
 * Reads an XML standards document into Standard objects linked as a tree. parse first fills a
 * StandardDocument from document-level tags. It then builds one StandardImpl for each
 * LearningStandardItem that has an itemIdentifier, keyed by that identifier in standardsMap, with
 * defaults for a missing topic or grade range. parseLinks then joins each item to the one named by
 * its isChildOf and sorts them into roots, leaves and inner nodes. The getters and
 * getIndexableText read that state, so they need parse to have run.
 */
package org.ixtetec.casaa.standards;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.utils.strings.StringHelper;
import org.ixtetec.utils.xml.XMLHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ASFStandardsFileParser extends AbstractStandardsFileParser
	implements StandardsFileParser
{
	public static final String LEARNING_STANDARD_ITEM = "LearningStandardItem";
	public static final String CREATED = "created";
	public static final String ITEM_IDENTIFIER = "itemIdentifier";
	public static final String CATALOGING_ORGANIZATION = "catalogingOrganization";
	public static final String IS_CHILD_OF = "isChildOf";
	public static final String IS_PART_OF = "isPartOf";
	public static final String ITEM_TEXT = "itemText";
	public static final String ITEM_TOPIC = "itemTopic";
	public static final String ITEM_EDUCATION_LEVEL = "itemEducationLevel";

	private static Log log = LogFactory.getLog(ASFStandardsFileParser.class);

	/**
	 * Holds items that have no isChildOf; parseLinks only adds to it and never clears it, so a
	 * second parse on the same parser keeps the earlier roots unless setRoots replaces the set.
	 */
	private Set roots = new HashSet();

	/**
	 * Set by parse and stamped on each Standard it creates; holds _NA_ when the author tag is
	 * absent or blank.
	 */
	private String author;

	private static final String AUTHOR_TAG = "author";
	private static final String JURISDICTION_TAG = "jurisdiction";
	private static final String DESCRIPTION_TAG = "description";
	private static final String DOC_IDENTIFIER_TAG = "docIdentifier";
	private static final String DOC_TOPIC_TAG = "docTopic";
	private static final String STATUS_TAG = "status";
	private static final String TITLE_TAG = "title";

    public static final String NSES_AUTHOR = "NSES";
    public static final String BR_TEXT = "<br>";

	/**
	 * Topic used for any item whose itemTopic is missing or blank, so it must be read before the
	 * items are created.
	 */
	private String docTopic;

	/**
	 * Returns the field itself, so changes made by the caller show in the parser.
	 */
	public Collection getRoots()
	{
		return roots;
	}

	public void setRoots(Set roots)
	{
		this.roots = roots;
	}

	public Map getStandardsMap()
	{
		return standardsMap;
	}

	public String getIndexableText(Standard standard)
	{
		return getIndexableText(standard, standardsMap);
	}

	/**
	 * Builds text from the standard and then its ancestors: the item text, a line separator, then
	 * the parent's text, recursing until an item has no parent or names an unknown one. For a
	 * chain C to B to A the result is the texts of C, B and A joined by LINE_SEP.
	 */
	public String getIndexableText(Standard standard, Map standardsMap)
	{
		StringBuffer indexableText = new StringBuffer();
		indexableText.append(standard.getText());

		String parentIdentifier = standard.getChildOf();
		if (parentIdentifier != null) {
			// If the parent's author and the grandparent's text contain NSES,
			// only the part of the parent text before the first <br> is used;
			// otherwise the full indexable text of the parent is appended
			Standard parent = (Standard) standardsMap.get(parentIdentifier);
			if (parent != null) {
				indexableText.append(StringHelper.LINE_SEP);
				String indexableParentText = "";
				// A non-null result ends the walk here, so the grandparent and higher are not
				// appended; null, as when the parent text has no <br> or starts with it, falls
				// through to the full recursion.
				if ((indexableParentText = getNSESDuplicationRemovedText(parent, standardsMap)) != null) {
					indexableText.append(indexableParentText);
				}
				else {
					indexableText.append(getIndexableText(parent, standardsMap));
				}
			}
			else {
				// An unknown parent id ends the chain, but the text gathered so far is still
				// returned.
				log.error("Bad parent identifier - " +
						parentIdentifier + " for Standard - " + standard.getIdentifier());
			}
		}

		return indexableText.toString();
	}

	/**
	 * Returns null unless every check passes. Example: parent author NSES, grandparent text
	 * containing NSES and parent text "Grade 5<br>more" give "Grade 5".
	 */
	private String getNSESDuplicationRemovedText(Standard parent, Map standardsMap)
	{
		String indexableParentText = null;
        String author = parent.getAuthor();
        if (author != null && author.indexOf(NSES_AUTHOR) >= 0) {
            String parentParent = parent.getChildOf();
            Standard grandParent = (Standard) standardsMap.get(parentParent);
            if (grandParent != null) {
                String text = grandParent.getText();
                if (text != null && text.indexOf(NSES_AUTHOR) >= 0) {
                    String parentText = parent.getText();
                    int index = parentText.indexOf(BR_TEXT);
                    // Index 0 is excluded so an empty prefix is never returned; the caller then
                    // uses the whole parent chain instead.
                    if (index > 0) {
                        indexableParentText = parentText.substring(0, index);
                    }
                }
            }
        }
        return indexableParentText;
	}

	protected void parse(Document document)
	{
		// Must run first, since it sets docTopic, which createStandardItem falls back on.
		parseStandardDocumentMetadata(document);

		try {
			// Overwrites the author read by the metadata step; the StandardDocument keeps that
			// earlier value, so only the items see the _NA_ replacement below.
			author = XMLHelper.getText(document.getElementsByTagName(AUTHOR_TAG).item(0));
		}
		catch (Exception e) {
			log.error("No author information available with standard document", e);
			author = "_NA_";
		}

		if (author == null || "".equalsIgnoreCase(author.trim())) {
			author = "_NA_";	// don't just leave as null
		}

		// Loop through all LearningStandardItem items
		NodeList lStandardItems = document.getElementsByTagName(LEARNING_STANDARD_ITEM);
		int length = lStandardItems.getLength();
		// A fresh map for each parse; an item whose identifier repeats replaces the earlier one
		// when it is put below.
		standardsMap = new HashMap();
		for (int i = 0; i < length; i++) {
			Element standardItemElement = (Element) lStandardItems.item(i);
			Standard standard = createStandardItem(standardItemElement);
			if (standard != null) {
				standardsMap.put(standard.getIdentifier(), standard);
			}
			else {
				log.error("Failed to create standard item from - " +
						XMLHelper.getText(standardItemElement));
			}
		}

		// Needs the complete map, since a child may come before its parent in the file.
		parseLinks();
	}

	private void parseStandardDocumentMetadata(Document document)
	{
		standardDocument = new StandardDocument();
		author = getElementText(document, AUTHOR_TAG);
		standardDocument.setAuthor(author);
		standardDocument.setDocDescription(getElementText(document, DESCRIPTION_TAG));
		standardDocument.setDocIdentifier(getElementText(document, DOC_IDENTIFIER_TAG));
		docTopic = getElementText(document, DOC_TOPIC_TAG);
		standardDocument.setDocTopic(docTopic);
		standardDocument.setStatus(getElementText(document, STATUS_TAG));
		standardDocument.setTitle(getElementText(document, TITLE_TAG));
	}

	private String getElementText(Document document, String tagName)
	{
		// Stays empty when the lookup throws; the exception is logged, not rethrown.
		String text = "";
		try {
			// document-level elements are looked up across the whole document
			text = XMLHelper.getText(document.getElementsByTagName(tagName).item(0));
		}
		catch (Exception e) {
			log.error("No author information available with standard document", e);
		}
		return text;
	}

	/**
	 * Returns null only when itemIdentifier is absent or has no text; other absent fields are left
	 * unset, apart from topic and grades, which get defaults.
	 */
	private Standard createStandardItem(Element standardItemElement)
	{
		Standard standard = null;
		String elementText = getElementText(standardItemElement, ITEM_IDENTIFIER);
		// if the element is present set the value
		if (elementText != null) {
			standard = new StandardImpl();
			standard.setIdentifier(elementText);

			elementText = getElementText(standardItemElement, CREATED);
			if (elementText != null) {
				standard.setCreated(elementText);
			}

			elementText = getElementText(standardItemElement, CATALOGING_ORGANIZATION);
			if (elementText != null) {
				standard.setCatalogingOrganization(elementText);
			}

			elementText = getElementText(standardItemElement, ITEM_TEXT);
			if (elementText != null) {
				standard.setText(elementText);
			}

			elementText = getElementText(standardItemElement, IS_PART_OF);
			if (elementText != null) {
				standard.setPartOf(elementText);
			}

			elementText = getElementText(standardItemElement, IS_CHILD_OF);
			if (elementText != null) {
				standard.setChildOf(elementText);
			}

			elementText = getElementText(standardItemElement, ITEM_TOPIC);
			// Make sure an item exists and that it is populated
			if (elementText != null && elementText.trim().length() > 0) {
				standard.setTopic(elementText);
			}
			else {
				if (log.isDebugEnabled()) {
					log.debug("No topic information available for Standard - " +
					standard.getIdentifier() + " Using docTopic.");
				}
				standard.setTopic(docTopic);
			}

			// Parse and store start and end grades
			String[] elementTexts = getElementTexts(standardItemElement, ITEM_EDUCATION_LEVEL);
			if (elementTexts != null && elementTexts.length > 0) {
				setStartAndEndGrade(standard, elementTexts);
			}
			else {
				// With no itemEducationLevel the item spans 0 to 12; the strings go through the
				// same parsing as real levels.
				setStartAndEndGrade(standard, new String[] {"0", "12"});
			}
		}
		else {
			try {
				log.error("No identifier available for LearningStandardItem element - " +
							XMLHelper.serialize(standardItemElement));
			}
			catch (Exception e) {
				log.error("Failed to  serialize LearningStandardItem element.", e);
			}
		}
		if (standard != null) {
			// Each created item gets the document author, including the _NA_ fallback.
			standard.setAuthor(author);
		}
		return standard;
	}

	/**
	 * getElementsByTagName searches all descendants, not only direct children. Returns null if the
	 * tag is missing or empty, or if its first child is an element, whose node value is null.
	 */
	private String getElementText(Element standardItemElement, String elementTagName)
	{
		String elementText = null;
		NodeList nodeList;
		Element element;
		Node node;
		// get corresponding text - only the first instance is used
		if ((nodeList = standardItemElement.getElementsByTagName(elementTagName)) != null &&
				(element = (Element)nodeList.item(0)) != null &&
				(node = element.getFirstChild()) != null)
		{
			elementText = node.getNodeValue();
		}
		return elementText;
	}

	private String[] getElementTexts(Element standardItemElement, String elementTagName)
	{
		// The set drops repeated levels and loses their order, which does not matter since only
		// the lowest and highest values are used.
		Set elementTexts = new HashSet();
		// collect the distinct texts of all instances
		NodeList nodeList;
		if ((nodeList = standardItemElement.getElementsByTagName(elementTagName)) != null) {
			Element element;
			Node node;
			int length = nodeList.getLength();
			for (int i = 0; i < length; i++) {
				if ((element = (Element)nodeList.item(i)) != null &&
					(node = element.getFirstChild()) != null)
				{
					elementTexts.add(node.getNodeValue());
				}
			}
		}
		String[] array = new String[elementTexts.size()];
		array = (String[]) elementTexts.toArray(array);
		return array;
	}

	/**
	 * startGrade begins at 12 and drops to the lowest number read, while endGrade begins at K and
	 * rises to the highest, so levels "3" and "5" give a start of 3. "k" or "pre-k" sets the start
	 * to K; any other text that is not a number is logged and skipped.
	 */
	private void setStartAndEndGrade(Standard standard, String[] educationLevels)
	{
		int startGrade = Standard.K;	// start from kindergarten
		int endGrade = Standard.K;
		
		if (educationLevels != null) {
			startGrade = 12;	// start with the highest grade
			for (int i = 0; i < educationLevels.length; i++) {
				if ("k".equalsIgnoreCase(educationLevels[i]) ||
					"pre-k".equalsIgnoreCase(educationLevels[i]))
				{
					startGrade = Standard.K;
				}
				else {
					int gradeLevel = -1;
					try {
						gradeLevel = Integer.parseInt(educationLevels[i]);
					}
					catch (NumberFormatException nfe) {
						log.error("Failed to obtain gradelevels for - " +
								standard.getIdentifier() + " from grade string - " +
								educationLevels[i]);
						continue;
					}
					if (gradeLevel < startGrade) {
						startGrade = gradeLevel;
					}

					if (gradeLevel > endGrade) {
						endGrade = gradeLevel;
					}
				}
			}
			// A lone "k" or "pre-k" leaves start and end both at K, which passes this check.
			if (startGrade > endGrade) {
				// no level could be read: all grades, as when none is given
				startGrade = Standard.K;
				endGrade = 12;
			}
		}
		else {
			// Reached only with a null array; createStandardItem never passes null and uses 0 and
			// 12 instead.
			startGrade = Standard.K;
			endGrade = 12;
			log.debug("No education levels set for standard - " + standard.getIdentifier());
		}
		standard.setStartGradeLevel(startGrade);
		standard.setEndGradeLevel(endGrade);
	}

	/**
	 * Runs once over the full map; HashMap order is arbitrary, so depths are corrected whichever
	 * of parent or child is visited first.
	 */
	private void parseLinks()
	{
		if (!standardsMap.isEmpty()) {
			Set identifiers = standardsMap.keySet();

			Standard standard, parentStandard;
			String childOf;

			List children;

			// hashset since you can't have duplicates
			Set removes = new HashSet();

			// start off with a list of all the values in the map
			// leaves will be parents and leaf nodes
			// remove all parents at the end of the operation to
			// get the actual list of leaves
			leaves = new ArrayList(standardsMap.values());

			Iterator iterator = identifiers.iterator();
			while (iterator.hasNext()) {
				String identifier = (String)iterator.next();
				standard = (Standard)standardsMap.get(identifier);
				childOf = standard.getChildOf();
				if (childOf != null) {
					parentStandard = (Standard)standardsMap.get(childOf);
					if (parentStandard != null) {
						// if parentStandard is a leaf mark as other
						if (parentStandard.getDepth().equals(Standard.LEAF)) {
							parentStandard.setDepth(Standard.OTHER);
						}

						// put in the remove pile; assists with removal later
						removes.add(parentStandard);

						// setup parent child relationship
						children = parentStandard.getChildren();
						if (children == null) {
							children = new ArrayList();
							parentStandard.setChildren(children);
						}

						// parent child relationship; mark standard as leaf,
						// unless it was already found to be a parent
						if (!removes.contains(standard)) {
							standard.setDepth(Standard.LEAF);
						}
						children.add(standard);
					}
					else {
						// Such an item is neither a root nor anyone's child, but it stays in
						// leaves unless it is itself a parent.
						log.error("Invalid parent Standard identifier - " + childOf);
					}
				}
				else {
					// must be a root. add to root node
					standard.setDepth(Standard.ROOT);
					// A root keeps its ROOT depth even if it is visited later as a parent, since
					// only LEAF is changed to OTHER.
					roots.add(standard);
				}
			}

			// remove the parents
			if (removes != null && !removes.isEmpty()) {
				// leaves then holds each item that is no one's parent, including roots that have
				// no children.
				leaves.removeAll(removes);
			}
		}
		else {
			log.error("No Standard Items loaded. Parse links aborted.");
		}

		// Runs even when the map is empty, giving the document an empty set.
		standardDocument.setStandards(new HashSet(standardsMap.values()));
	}
	
	public StandardDocument getStandardDocument()
	{
		return standardDocument;
	}
}
