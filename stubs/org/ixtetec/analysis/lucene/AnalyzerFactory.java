/* Stand-in for the maker's org.ixtetec.analysis library (not published here): written from CASAA's callers. */
package org.ixtetec.analysis.lucene;

import java.io.Reader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.ixtetec.analysis.lucene.filters.TokenizerWrapper;
import org.ixtetec.utils.classes.ClassHelper;
import org.ixtetec.utils.properties.PropertyHolder;

/**
 * Analyzers by name: the setting <code>name.analyzer.class</code> names either
 * a Lucene Analyzer or a TokenizerWrapper (then each token stream comes from a
 * new instance of the wrapper).
 */
public class AnalyzerFactory {

    private static Log log = LogFactory.getLog(AnalyzerFactory.class);

    private static final AnalyzerFactory instance = new AnalyzerFactory();

    public static AnalyzerFactory getInstance() {
        return instance;
    }

    /**
     * @return a new analyzer, or null when the name is null or unknown
     */
    public Analyzer getAnalyzer(String name) {
        if (name == null) {
            log.error("No analyzer name given.");
            return null;
        }
        final String className = PropertyHolder.getProperty(name + ".analyzer.class");
        if (className == null) {
            log.error("No analyzer defined for name " + name + " (no " + name + ".analyzer.class setting).");
            return null;
        }
        Object object = ClassHelper.newInstance(className);
        if (object instanceof Analyzer) {
            return (Analyzer) object;
        }
        if (object instanceof TokenizerWrapper) {
            final String wrapperName = name;
            return new Analyzer() {
                public TokenStream tokenStream(String fieldName, Reader reader) {
                    TokenizerWrapper wrapper = (TokenizerWrapper) ClassHelper.newInstance(className);
                    wrapper.setName(wrapperName);
                    wrapper.init();
                    wrapper.setReader(reader);
                    return wrapper.getTokenStream();
                }
            };
        }
        log.error(className + " is neither an Analyzer nor a TokenizerWrapper.");
        return null;
    }
}
