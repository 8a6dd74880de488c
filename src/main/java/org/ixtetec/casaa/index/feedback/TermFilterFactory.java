/*
 * Builds a configured TermFilter by name. It reads the class name from the property
 * "<name>.termFilter.class", instantiates it through ClassHelper, and calls init with the same
 * name so the filter can read its own prefixed settings.
 */
package org.ixtetec.casaa.index.feedback;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.utils.classes.ClassHelper;
import org.ixtetec.utils.properties.PropertyHolder;

public class TermFilterFactory {

    private static Log log = LogFactory.getLog(org.ixtetec.casaa.index.feedback.TermFilterFactory.class);

    private static final String TERM_FILTER_CLASS_KEY = ".termFilter.class";

    public static TermFilter getTermFilter(String termFilterName) {
        TermFilter termFilter = null;
        String termFilterClass = PropertyHolder.getProperty(termFilterName + TERM_FILTER_CLASS_KEY);
        // When the property is absent, an error is logged and null is returned, so callers must
        // check the result.
        if(termFilterClass != null) {
            termFilter = (TermFilter) (ClassHelper.newInstance(termFilterClass));
            termFilter.init(termFilterName);
        }
        else {
            log.error("No termFilter class specified: " + termFilterName + TERM_FILTER_CLASS_KEY);
        }
        return termFilter;
    }
}
