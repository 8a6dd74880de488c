/* Stand-in for the maker's org.ixtetec.collMgmt library (not published here): written from CASAA's callers. */
package org.ixtetec.collMgmt.lucene.index;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.collMgmt.index.ContentProcessor;
import org.ixtetec.utils.properties.PropertyHolder;

/**
 * Content processors by extension (a file's extension, or a pseudo type):
 * the extensions listed in the setting
 * <code>org.ixtetec.collMgmt.lucene.index.ExtensionContentProcessorFactory.extensions</code>
 * are processed by a FileProcessor.
 */
public class ExtensionContentProcessorFactory {

    private static Log log = LogFactory.getLog(ExtensionContentProcessorFactory.class);

    private static final String EXTENSIONS_KEY = ExtensionContentProcessorFactory.class.getName() + ".extensions";

    private static final ExtensionContentProcessorFactory instance = new ExtensionContentProcessorFactory();

    public static ExtensionContentProcessorFactory getInstance() {
        return instance;
    }

    /**
     * @return a new processor, or null when the extension is not listed
     */
    public ContentProcessor getContentProcessor(String extension) {
        List extensions = PropertyHolder.getListValue(EXTENSIONS_KEY);
        if (extensions != null && extensions.contains(extension)) {
            return new FileProcessor();
        }
        log.warn("No content processor for extension " + extension + " (setting " + EXTENSIONS_KEY + ").");
        return null;
    }
}
