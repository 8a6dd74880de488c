/*
 * Indexes a Standard by copying its identifier, source, TTNG text, grade range, author and topic
 * into the inherited contentMap. It then passes the TTNG text to the inherited setInput(String),
 * which adds the token contents, title and location.
 */
package org.ixtetec.casaa.index;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.content.ContentHandler;

public class StandardContentHandler extends SimpleTTNGContentHandler implements
		ContentHandler {
	
	public static final String IDENTIFIER_KEY = "identifier";

	public static final String SOURCE_KEY = "source";

	public static final String GRADELEVEL_SEPARATOR = "-";

	private static Log log = LogFactory.getLog(StandardContentHandler.class);

	private static final String TTNG_KEY = "ttng";

	private static final String GRADE_LEVELS_KEY = "gradelevels";

	private static final String AUTHOR_KEY = "author";

	private static final String TOPIC_KEY = "topic";

	/**
	 * setInput(Standard) does not write this field; its local topic goes only into contentMap.
	 */
	private String topic = "ALL";

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	/**
	 * setInput(Standard) never clears the map, so call this between standards, or keys such as
	 * author linger from the previous one.
	 */
	public void init() {
		super.init();
	}

	public void setInput(Standard s) {
		String identifier = s.getIdentifier();
		if (identifier != null) {
			Map contentMap = super.getContentMap();
			contentMap.put(IDENTIFIER_KEY, identifier);
			String source = s.getPartOf();
			if (source != null) {
				contentMap.put(SOURCE_KEY, source);
			} else {
				log.debug("No parOf info available for Standard - "
						+ identifier);
			}
			String ttng = s.getTTNG();
			// Only a standard with TTNG text gets grade levels, author, topic and token contents;
			// otherwise just the identifier and source are stored.
			if (ttng != null) {
				contentMap.put(TTNG_KEY, s.getTTNG());
				// Start and end are joined with GRADELEVEL_SEPARATOR, so 3 and 5 give 3-5.
				String gradeLevels = s.getStartGradeLevel()
						+ GRADELEVEL_SEPARATOR + s.getEndGradeLevel();
				contentMap.put(GRADE_LEVELS_KEY, gradeLevels);
				String author = s.getAuthor();
				if (author != null) {
					contentMap.put(AUTHOR_KEY, author);
				} else {
					log.debug("No author information available for standard - "
							+ s.getIdentifier());
				}
				String topic = s.getTopic();
				if (topic != null) {
					contentMap.put(TOPIC_KEY, topic);
				} else {
					log.debug("No topic informatin available for standard - "
							+ s.getIdentifier());
				}
				setInput(s.getTTNG());
			} else {
				log.debug("No ttng content available for standard - "
						+ s.getIdentifier() + " at depth " + s.getDepth());
			}
		} else {
			log.error("No identifier set for Standard. Ignoring setInput.");
		}
	}
}
