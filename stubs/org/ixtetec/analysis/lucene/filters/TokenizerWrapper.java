/* Stand-in for the maker's org.ixtetec.analysis library (not published here): written from CASAA's callers. */
package org.ixtetec.analysis.lucene.filters;

import java.io.Reader;

import org.apache.lucene.analysis.TokenStream;

/**
 * Turns a reader into a TokenStream; AnalyzerFactory builds an Analyzer on a
 * named implementation, with one new wrapper per stream.
 */
public interface TokenizerWrapper {

    void setName(String name);

    void init();

    /** Reads the whole content to tokenize. */
    void setReader(Reader reader);

    /** @return the tokens of the content read */
    TokenStream getTokenStream();
}
