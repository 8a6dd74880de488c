/*
 * A Lucene analyzer that treats each input line as one term, such as the one-base-per-line text
 * that CNLPFParser.parse produces. Each line is trimmed and lower-cased, then checked whole
 * against a stop list read once in the constructor. Single-word lines are returned at once as
 * tokens. Lines containing a space are held in a list and only returned, typed "phrase", after the
 * input is exhausted.
 */
package org.ixtetec.casaa.index;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;

/**
 * a Lucene analyzer that works on files split by line. Stop words are also
 * handled on a per line basis.
 * 
 */
public final class CnlpAnalyzer extends Analyzer {
	private final HashSet stopTable;

	public CnlpAnalyzer(File stopList) {
		//stopwords are stored trimmed and lower-cased
		HashSet stopwordList = new HashSet();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(stopList));
			String stopword = null;
			while (null != (stopword = in.readLine())) {
				// Blank lines are skipped. Entries match whole lines, so a stop entry with a space
				// can drop a phrase line.
				if (0 != (stopword = stopword.trim().toLowerCase()).length()) {
					stopwordList.add(stopword);
				}
			}
		} catch (IOException e) {
			// On a read error the words read so far are kept, and the analyzer is still built.
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {}
		}
		stopTable = stopwordList;
	}

	public TokenStream tokenStream(String fieldName, Reader reader) {
		return new LineTokenizer(reader);
	}

	private class LineTokenizer extends Tokenizer {
		
		private static final int PHRASE_POSITION_INCREMENT = 2;
		private static final String PHRASE = "phrase";

		private LinkedList phrases = new LinkedList();
		private Iterator phrasesIterator = null;

		private int offset = 0;
		private String line = null;

		LineTokenizer(Reader input) {
			this.input = new BufferedReader(input);
		}

		//TODO:stop word checking is done per line - should use N number of tokens?
		//TODO:only indexing Toks and phrases in file - needs to be lemmatized correctly
		public final Token next() throws IOException {
			int positionIncrement = 1;
			// Reading stops at the first single word that is not a stop word, or at the end of
			// input.
			while (null != (line = ((BufferedReader) input).readLine())) {
				if (0 != (line = line.trim().toLowerCase()).length()) {
					if (-1 != line.indexOf(" ")) {
						if (!stopTable.contains(line)) {
							phrases.add(line);
						}
						// The line is cleared so that the loop goes on and no single-word token is
						// returned for it.
						line = null;
					} else {
						if (!stopTable.contains(line)) {
							break;
						}
						else {
							line = null;
							// Skipped stop words widen the position gap: "the" followed by "cat"
							// gives "cat" an increment of 2.
							positionIncrement++;
						}
					}
				}
			}
			
			// A null line here means the input is exhausted, so queued phrases are handed out one
			// per call until none remain.
			if(null == line) {
				if (!phrases.isEmpty()) {
					if (null == phrasesIterator) {
						phrasesIterator = phrases.iterator();
					} 
					if (phrasesIterator.hasNext()) {
						String curPhrase = (String) phrasesIterator.next();
						int end = offset + curPhrase.length();
						Token nextToken =
							new Token(
								curPhrase,
								offset,
								end,
								PHRASE);
						nextToken.setPositionIncrement(PHRASE_POSITION_INCREMENT);
						// Offsets count as if the terms were joined by single spaces, not as real
						// character positions: "cat" spans 0 to 3, and the next term starts at 4.
						// Phrases continue the same counter.
						offset = end + 1; //space
						return nextToken;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} 
			int end = offset + line.length();
			Token nextToken = new Token(line, offset, end);
			offset = end + 1; //space
			nextToken.setPositionIncrement(positionIncrement);
			return nextToken;
		}
	}
}
