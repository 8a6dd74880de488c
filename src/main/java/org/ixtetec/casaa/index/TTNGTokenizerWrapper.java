package org.ixtetec.casaa.index;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.ixtetec.analysis.lucene.filters.TokenizerWrapper;

/**
 * Tokenizer Wrapper for  ID-Source format. Implementation is invalid for a 
 * reader containing other wrapper format lines, comments etc.
 */
public final class TTNGTokenizerWrapper implements TokenizerWrapper {

    /** logger */
    private static Log log = LogFactory.getLog(TTNGTokenizerWrapper.class);

    /** reader for content processing */
    private BufferedReader reader;

    /** name of tokenizer */
    private String name;

    /** Simple TokenStream implementation */
    private SimpleTokenStream tokenStream;

    /** invalid position returned by getPosition */
    public static final int INVALID_POSITION = -2;

    /** position seperator*/
    public static final String POSITION_SEPERATOR = ":";
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;

        return;
    }

    /**
     * Restarts iteration on every call, so the same tokens can be read repeatedly. setReader must
     * have been called first.
     */
    public TokenStream getTokenStream() {
        tokenStream.startIteration();

        return tokenStream;
    }

    public void init() {
        // do nothing

        return;
    }

    /**
     * The whole reader is parsed here, and the result replaces any earlier tokens.
     */
    public void setReader(Reader reader) {
        this.reader = new BufferedReader(reader);
        process();

        return;
    }
    
    /**
     * Process content of the reader. Parse each line to contain a token and a 
     * position. The offsets of each token follow from the lengths of the
     * preceding tokens. Add Token to a local TokenStream for output by the
     * TokenizerWrapper getTokenStream method.
     * Valid output is implentation dependant and cannot actually be out-of-order.
     */
    private void process() {
        tokenStream = new SimpleTokenStream();
        String line;             // line from reader
        String tokenText;        // token text
        // Offsets assume one character between tokens. For example, "ab:0" then "cde:1" give
        // offsets 0-2 and 3-6.
        int start     = 0;
        int end       = 0;
        int currentPosition = 0;
        int previousPosition = 0;
        
        Token token;

        try {
            while ((line = reader.readLine()) != null) {
                line = line.trim();

                if (line.length() > 0) {
                    // get token
                    tokenText = getToken(line); 
                    
                    // build end of token
                    end = start + tokenText.length();
                    
                    // create token
                    token = new Token(tokenText, start, end);
                    
                    // get position
                    currentPosition = getPosition(line);
                                                                 
                    // A line whose position does not parse is dropped and does not advance the
                    // offsets. A line without a separator gets -1 and keeps the default increment,
                    // leaving previousPosition unchanged. Explicit negative positions are treated
                    // the same way, except -2, which drops the line.
                    if(currentPosition == INVALID_POSITION) {
                        continue;
                    } else if(currentPosition >= 0) {
                        // implementation requires positions to be logged 
                        // in order.
                        int positionIncrement 
                            = currentPosition - previousPosition;
                            // The increment is the gap from the last explicit position. For
                            // example, "dog:1" then "cat:4" gives 3. A decreasing position gives a
                            // negative increment.
                            token.setPositionIncrement(positionIncrement);
                            previousPosition = currentPosition;
                    }
                    
                    // add token
                    tokenStream.addToken(token);
                    
                    // increment start
                    start = end + 1;
                }
            }
        } catch (Exception e) {
            // A failure stops parsing, and the tokens already added stay in the stream.
            log.error(" Failed to process content. ", e);
        }

        return;
    }

    /**
     * Extracts token from line of input.
     * 
     * @return <code>String</code>
     */
    private String getToken(String line) {
        int index = 0;
        
        // lastIndexOf keeps earlier separators in the text, so "a:b:7" gives token "a:b" at
        // position 7. A separator at index 0 does not count, so ":5" is the whole token.
        if((index = line.lastIndexOf(POSITION_SEPERATOR)) > 0) {
            return line.substring(0, index);
        }
        
        return line;
    }

    /**
     * Extracts position from line of input.
     * 
     * @return <code>int</code>
     */
    private int getPosition(String line) {
        int index = 0;
        int position = -1;
        
        if((index = line.lastIndexOf(POSITION_SEPERATOR)) > 0) {
            try {
                // "word:" parses an empty string and fails, so that line is dropped.
                position = Integer.parseInt(line.substring(index + 1));
            } catch(Exception e) {
                return INVALID_POSITION;
            }
        }
         
        return position;
    }
    /**
     * A Simple TokenStream implementation to return a list of Token objects.
     */
    public class SimpleTokenStream extends TokenStream {
        private Iterator iterator;
        private List     tokensList = new ArrayList();

        /**
         * Adds a Token to the List of tokens. 
         */
        public void addToken(Token token) {
            tokensList.add(token);

            return;
        }

        /**
         * Starts iteration of the stream.
         */
        public void startIteration() {
            iterator = tokensList.iterator();

            return;
        }

        /**
         * Returns the nex token in the stream or null.
         * 
         * @return <code>Token</code>
         */
        public Token next() throws IOException {
            // startIteration must have been called first, otherwise iterator is null.
            if (iterator.hasNext()) {
                return (Token) iterator.next();
            } else {
                return null;
            }
        }
    }
}
