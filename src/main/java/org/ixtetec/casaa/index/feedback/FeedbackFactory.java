/*
 * Builds a Feedback by reading its implementing class name from the property key feedbackName plus
 * ".feedback.class", creating it through ClassHelper and calling init with the same name.
 */
package org.ixtetec.casaa.index.feedback;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.utils.classes.ClassHelper;
import org.ixtetec.utils.properties.PropertyHolder;

public class FeedbackFactory  {

	private static Log log = LogFactory.getLog(FeedbackFactory.class);

	private static final String FEEDBACK_CLASS_KEY_SUFFIX = ".feedback.class";

	public static Feedback getFeedback(String feedbackName) {
		Feedback feedback = null;

		String feedbackClassKey = feedbackName + FEEDBACK_CLASS_KEY_SUFFIX;
		String feedbackClass = PropertyHolder.getProperty(feedbackClassKey);

		if(feedbackClass != null) {
			feedback = (Feedback)ClassHelper.newInstance(feedbackClass);

			if(feedback != null) {
				feedback.init(feedbackName);
			} else {
				log.error("Failed to load feedback class: " + feedbackClass + " for feedback named: " + feedbackName);
			}

		} else {
			log.error("No " + feedbackClassKey + " property found. Feedback class not loaded.");
		}

		// Null comes back when the property is absent or instantiation yields null; both cases are
		// only logged, so callers must check.
		return feedback;

	}

}
