/*
 * Builds a QueryFeedback for a name by reading a class name from the property
 * "<name>.feedback.class", instantiating it through ClassHelper and calling init with the same
 * name. A missing property, a null instance or an exception from init is logged and yields null
 * rather than an exception.
 */
package org.ixtetec.casaa.search.feedback;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.utils.classes.ClassHelper;
import org.ixtetec.utils.properties.PropertyHolder;

public class QueryFeedbackFactory {
    private static Log log = LogFactory.getLog(QueryFeedbackFactory.class);
    private static final String QUERY_FEEDBACK_CLASS_KEY_SUFFIX 
        = ".feedback.class";
    
    public static QueryFeedback getQueryFeedback(String name) {
        QueryFeedback feedback = null;
        // For the name "title" the key becomes "title.feedback.class".
        String feedbackClassKey = new StringBuffer()
            .append(name).append(QUERY_FEEDBACK_CLASS_KEY_SUFFIX).toString();
        String feedbackClass = PropertyHolder.getProperty(feedbackClassKey);
        if (feedbackClass != null ) {
            feedback = (QueryFeedback) ClassHelper.newInstance(feedbackClass);
            if (feedback != null) {
                try {
                    // init receives the bare name as its property key prefix, not the full class
                    // key.
                    feedback.init(name);
                } catch (Exception e) {
                    log.error(new StringBuffer()
                            .append("Failed to initialize QueryFeedback - ")
                            .append(name).toString(), e);
                    // Drops the instance whose init threw, so callers never receive a
                    // half-initialized feedback.
                    feedback = null;
                }
            } else {
                log.error(new StringBuffer()
                        .append("Failed to load QueryFeedback class - ")
                        .append(feedbackClass)
                        .append(" for named feedback: ")
                        .append(name).toString());
            }
        } else {
            log.error(new StringBuffer()
                    .append("No property: ").append(feedbackClassKey)
                    .append(" specified. Failed to load QueryFeedback named - ")
                    .append(name).toString());
        }
        
        // Callers must check for null.
        return feedback;
    }

}
