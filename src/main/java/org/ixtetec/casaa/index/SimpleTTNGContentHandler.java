/*
 * Turns a TTNG XML document into index sections. setInput(File) reads the file, records a title
 * and location, and passes its text to setInput(String). That method parses the text to a DOM,
 * keeps the first orig-text element's text as content, binds the DOM to a DOC through JAXB and
 * loads it into the static handler. process() then has the inner TTNGHandlerWrapper walk that
 * handler's sentences, phrases and tokens, and stores the resulting text:position lines under
 * CONTENTS_SECTION in contentMap. Because handler and lemmatized are static, every instance sees
 * the last document loaded and the last text-form setting.
 */
package org.ixtetec.casaa.index;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.content.ContentHandler;
import org.ixtetec.l2l.ttng2cnlp.handlers.TTNGJAXBHandler;
import org.ixtetec.ttng.def.DOC;
import org.ixtetec.ttng.def.Phrase;
import org.ixtetec.ttng.def.Sentence;
import org.ixtetec.ttng.def.Tok;
import org.ixtetec.utils.files.FileHelper;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.strings.QEncDec;
import org.ixtetec.utils.xml.JAXBHelper;
import org.ixtetec.utils.xml.XMLHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SimpleTTNGContentHandler works with TTNG input XML.
 */
public class SimpleTTNGContentHandler implements ContentHandler {
	private static Log log = LogFactory
			.getLog(SimpleTTNGContentHandler.class);

	/**
	 * Static, so all instances share it; setInput(String) loads a document into it and the wrapper
	 * reads sentences back from it, so it must be loaded before process() runs.
	 */
	private static TTNGJAXBHandler handler = TTNGJAXBHandler.getInstance();

	/**
	 * When true, token and phrase text come from getBase() instead of the surface value; being
	 * static, a change from the constructor or setLemmatized affects every instance.
	 */
	private static boolean lemmatized = false;

	private static final String LINE_SEPARATOR = System
			.getProperty("line.separator");

	private static final String TEXT_FORM_PROPERTY =
			SimpleTTNGContentHandler.class.getName() + ".text.form";

	private static final String TTNG_TEXT_TAG = "orig-text";

	private static final String CONTENTS_SECTION_KEY =
			SimpleTTNGContentHandler.class.getName() + ".contents.section";

	/**
	 * Keys of contentMap are read from PropertyHolder once at class load, with the defaults shown.
	 */
	public static final String CONTENTS_SECTION = PropertyHolder.getProperty(
			CONTENTS_SECTION_KEY, "contents");

	private static final String LOCATION_SECTION_KEY =
			SimpleTTNGContentHandler.class.getName() + ".location.section";

	public static final String LOCATION_SECTION = PropertyHolder.getProperty(
			LOCATION_SECTION_KEY, "location");

	private static final String TITLE_SECTION_KEY =
			SimpleTTNGContentHandler.class.getName() + ".title.section";

	private static final String TITLE_SECTION = PropertyHolder.getProperty(
			TITLE_SECTION_KEY, "title");

	public static final String MIN_TOKEN_LENGTH_KEY =
			SimpleTTNGContentHandler.class.getName() + ".min.token.length";

	/**
	 * A token is emitted only when its trimmed text is strictly longer than this, so the default
	 * of 1 drops single-character tokens.
	 */
	public static final int MIN_TOKEN_LENGTH = PropertyHolder.getIntProperty(
			MIN_TOKEN_LENGTH_KEY, 1);

	private TTNGHandlerWrapper handlerWrapper = new TTNGHandlerWrapper();

	private String name;

	/**
	 * Maps section name to section text; only init() clears it, so entries from an earlier input
	 * stay until then.
	 */
	private Map contentMap = new HashMap();

	private String content;

	private File inputFile;

	private String inputString;

	/**
	 * Stays "_NA_" until a file is given; process() stores it whenever it is non-null, so
	 * string-only input gets "_NA_", or the previous file's path if the instance is reused.
	 */
	private String location = "_NA_";

	/**
	 * Acceptable values for property TEXT_FORM_PROPERTY are =
	 * <code>orig</code> or <code>lemma</code>. Default is orig.
	 */
	public SimpleTTNGContentHandler() {
		String textForm;
		// Only a non-null property changes the flag; any value other than lemma (case-insensitive)
		// selects the surface form, and without the property the current static value is kept.
		if ((textForm = PropertyHolder.getProperty(TEXT_FORM_PROPERTY)) != null) {
			lemmatized = "lemma".equalsIgnoreCase(textForm);
		}
	}

	public static void setLemmatized(boolean lem) {
		lemmatized = lem;
	}

	/**
	 * Returns "" rather than null when the file cannot be parsed, so callers treat empty as
	 * failure.
	 */
	public static String getDocumentContent(String inputFilePath) {
		Document doc;
		if ((doc = XMLHelper.fileToDocument(inputFilePath)) == null) {
			log.error(" Not a valid XML file - " + inputFilePath);
			log.error(" No content generated.");
			System.err.println("Not a valid XML file - " + inputFilePath);
			return "";
		}

		return getDocumentContent(doc);
	}

	private static String getDocumentContent(Document doc) {
		NodeList nl = doc.getElementsByTagName(TTNG_TEXT_TAG);
		if (nl == null) {
			log.error(" Not a valid TTNG document");
			log.error(" No content generated.");
			System.err.println("No ELEMENT with tag - " + TTNG_TEXT_TAG
					+ " found.");
			return "";
		}
		Node content = nl.item(0);
		if (content == null) {
			log.error(" Not a valid TTNG document");
			log.error(" No content generated.");
			System.err.println("No content for ELEMENT with tag - "
					+ TTNG_TEXT_TAG + ".");
			System.err.println("Not a valid TTNG document");
			return "";
		}
		String value;
		Node firstChild = content.getFirstChild();
		// Only the value of the first child node is taken, so an orig-text element whose first
		// child is not a text node yields null and is reported as empty.
		value = (firstChild == null) ? null : firstChild.getNodeValue();

		if (value == null || value.equalsIgnoreCase("")) {
			log.error(" Not a valid TTNG document");
			log.error(" No content generated.");
			System.err.println("Empty content for ELEMENT with tag - "
					+ TTNG_TEXT_TAG + ".");
			System.err.println("Not a valid TTNG document");
			return "";
		}
		return value;
	}

	/**
	 * @see org.ixtetec.content.ContentHandler#getContent()
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @see org.ixtetec.content.ContentHandler#getContentMap()
	 */
	public Map getContentMap() {
		return contentMap;
	}

	/**
	 * @see org.ixtetec.content.ContentHandler#getInputFile()
	 */
	public File getInputFile() {
		return inputFile;
	}

	/**
	 * @see org.ixtetec.content.ContentHandler#getInputString()
	 */
	public String getInputString() {
		return inputString;
	}

	/**
	 * @see org.ixtetec.content.ContentHandler#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * @see org.ixtetec.content.ContentHandler#setName(java.lang.String)
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @see org.ixtetec.content.ContentHandler#init()
	 */
	public void init() {
		contentMap.clear();
	}

	/**
	 * @see org.ixtetec.content.ContentHandler#setInput(java.io.File)
	 */
	public void setInput(File inputFile) {
		// The field is stored before the existence check, so a missing file still supplies title
		// and location to later setInput(String) calls.
		this.inputFile = inputFile;
		if (inputFile != null) {
			if (inputFile.exists()) {
				String filename = inputFile.getName();
				String title = getTitle(filename);

				contentMap.put(TITLE_SECTION, title);

				location = inputFile.getAbsolutePath();
				contentMap.put(LOCATION_SECTION, location);

				try {
					inputString = FileHelper.fileToString(inputFile);
				} catch (IOException e) {
					log.error(" Failed to access file. ", e);
					return;
				}
				setInput(inputString);
			} else {
				log.error("Input File @ " + inputFile.getAbsolutePath()
						+ " does not exist.");
			}
		} else {
			log.error(" No input file specified.");
		}
	}

	private String getTitle(String filename) {
		String title = filename;
		// Strips only the last extension and only when a dot occurs after the first character,
		// e.g. report.v2.xml becomes report.v2 while .hidden stays .hidden.
		if (filename.indexOf(".") > 0) {
			title = filename.substring(0, filename.lastIndexOf("."));
		}
		return title;
	}

	/**
	 * Sets <code>inputString</code> to the plain text of the given string,
	 * parses it as a TTNG document and processes its tokens.
	 * <p>
	 * It also sets the TITLE and LOCATION section information if
	 * <code>inputFile</code> != null from the <code>setInput(File)</code>
	 * method.
	 * </p>
	 * 
	 * @see org.ixtetec.content.ContentHandler#setInput(java.lang.String)
	 */
	public void setInput(String inputStr) {
		// The input is decoded with QEncDec.plainText first; a null result aborts before any
		// section is touched.
		inputString = QEncDec.plainText(inputStr);
		if (inputString == null) {
			log.error(" Not a valid input string.");
			return;
		}
		if (inputFile != null) {
			String filename = inputFile.getName();
			String title = getTitle(filename);

			contentMap.put(TITLE_SECTION, title);

			location = inputFile.getAbsolutePath();
			contentMap.put(LOCATION_SECTION, location);
		}
		Document doc;
		if ((doc = XMLHelper.stringToDocument(inputString)) == null) {
			log.error(" Failed to generate XML document from inputString.");
			return;
		}
		// getDocumentContent returns "" on every failure, so content becomes empty and processing
		// continues with the JAXB binding.
		if ((content = getDocumentContent(doc)) == null) {
			log.warn(" Failed to generate content from TTNG document.");
		}
		DOC ttngDoc = (DOC) JAXBHelper.getInstance("org.ixtetec.ttng.def", doc);
		if (ttngDoc == null) {
			log
					.error(" Failed to produce JAXB binding for ttng content.");
			return;
		}
		// The shared handler must hold this DOC before process() walks its sentences.
		handler.setInput(ttngDoc);
		process();
	}

	/**
	 * No reader is offered, which matches hasReader() returning false; text is read through
	 * getContent instead.
	 */
	public Reader getReader() {
		return null;
	}

	public String getContent(String sectionName) {
		if (!contentMap.containsKey(sectionName)) {
			log.error(" Bad section name - " + sectionName);
			return "";
		}
		return (String) contentMap.get(sectionName);
	}

	public String[] getSectionNames() {
		// Names come back in HashMap iteration order, not insertion order.
		String[] sectionNames = new String[0];
		Set namesSet;
		if ((namesSet = contentMap.keySet()) != null) {
			sectionNames = new String[namesSet.size()];
			sectionNames = (String[]) namesSet.toArray(sectionNames);
		}
		return sectionNames;
	}

	public boolean hasReader() {
		return false;
	}

	protected void process() {
		String tokensString = handlerWrapper.getTokensString();
		if (tokensString == null) {
			log.error(" No content obtained from TTNG document.");
			tokensString = "";
		}
		contentMap.put(CONTENTS_SECTION, tokensString);
		if (location != null) {
			contentMap.put(LOCATION_SECTION, location);
		}
		if (inputFile != null) {
			String filename = inputFile.getName();
			String title = getTitle(filename);
			if (title != null) {
				contentMap.put(TITLE_SECTION, title);
			}
		}

	}

	/**
	 * Walks the shared handler's sentences depth-first and renders each kept phrase or token as
	 * text:position plus the line separator; position is reset to 0 at the start of each public
	 * walk and grows as entries are written.
	 */
	private class TTNGHandlerWrapper {
		int position = 0;

		private static final String ALL = "all";

		/**
		 * pos and cat filter entries only when checkPosAndCat is true, and "all" in any case
		 * disables that filter; getPhraseContent leaves its values set afterwards.
		 */
		private String pos = ALL;

		private String cat = ALL;

		/**
		 * A phrase or token whose pos is one of these tags is skipped together with all its
		 * children, and position does not advance.
		 */
		private Set numericPOS = new HashSet();

		public TTNGHandlerWrapper() {
			numericPOS.add("NC");
			numericPOS.add("CD");
			numericPOS.add("TM");
		}

		public void setPos(String pos) {
			this.pos = pos;
		}

		public void setCat(String cat) {
			this.cat = cat;
		}

		public String getTokensString() {
			position = 0;
			return getTokensString(false);
		}

		public String getPhraseContent(String pos) {
			this.pos = pos;
			this.cat = ALL;
			position = 0;
			return getTokensString(true);
		}

		public String getPhraseContent(String pos, String cat) {
			this.pos = pos;
			this.cat = cat;
			position = 0;
			return getTokensString(true);
		}

		public String getTokensString(boolean checkPosAndCat) {
			String tokensString = "";
			List sentences = handler.getSentenceList(handler.getSentences());
			int ssize = sentences.size();
			for (int i = 0; i < ssize; i++) {
				Sentence s = (Sentence) sentences.get(i);
				tokensString = tokensString
						+ getTokensString(s, checkPosAndCat);
			}
			return tokensString;
		}

		private String getTokensString(Sentence s, boolean checkPosAndCat) {
			List toks = s.getPhraseOrTok();
			return getTokensString(toks, checkPosAndCat);

		}

		private String getTokensString(List toks, boolean checkPosAndCat) {
			String tokensString = "";
			int tsize = toks.size();
			for (int i = 0; i < tsize; i++) {
				Object tok = toks.get(i);
				if (tok instanceof Phrase) {
					Phrase phrase = (Phrase) tok;
					if (numericPOS.contains(phrase.getPos())) {
						continue;
					}
					tokensString = tokensString
							+ getTokensString(phrase, checkPosAndCat);
				} else {
					Tok t = (Tok) tok;
					if (numericPOS.contains(t.getPos())) {
						continue;
					}
					String tokString = getTokensString(t);
					if (checkPosAndCat) {
						if (!hasCorrectPosAndCat(t)) {
							tokString = "";
							// A token rejected by the filter adds nothing and does not advance
							// position.
							tokensString = tokensString + tokString;
							continue;
						}
					}
					tokensString = tokensString + tokString;
				}
			}
			return tokensString;
		}

		private boolean hasCorrectPosAndCat(Object obj) {
			// Matching is case-insensitive; a Tok has no category and always counts as unknown, as
			// does a phrase with a null or empty cat, so when cat is anything but all or unknown,
			// no plain token passes.
			String termPos =
				(obj instanceof Phrase) ? ((Phrase) obj)
						.getPos()
						: ((Tok) obj).getPos();
			if (!pos.equalsIgnoreCase(ALL) && !pos.equalsIgnoreCase(termPos)) {

				return false;
			}

			String termCat =
				(obj instanceof Phrase) ? ((Phrase) obj)
						.getCat()
						: "unknown";
			if (termCat == null || termCat.equalsIgnoreCase("")) {
				termCat = "unknown";
			}
			if (!cat.equalsIgnoreCase(ALL) && !cat.equalsIgnoreCase(termCat)) {
				return false;
			}
			return true;
		}

		private String getTokensString(Tok tok) {
			String tokensString = "";

			String tokText = getTokText(tok);
			if (tokText == null) {
				return tokensString;
			}

			tokText = tokText.trim();

			// With the default of 1, "of" at position 4 gives "of:4" and moves position to 5,
			// while "a" gives nothing and leaves position at 4.
			if (tokText.length() > MIN_TOKEN_LENGTH) {
				tokensString = tokensString + tokText + ":" + position
						+ LINE_SEPARATOR;
				position++;
			}
			return tokensString;
		}

		private String getTokText(Tok tok) {
			String tokText =
				(lemmatized) ? tok.getBase() : tok.getValue();
			if (tokText != null) {
				tokText = tokText.trim();
			}
			return tokText;
		}

		public String getTokensString(Phrase phrase, boolean checkPosAndCat) {
			String tokensString = "";

			// Phrase text is not checked against MIN_TOKEN_LENGTH.
			String tokText =
				(lemmatized) ? phrase.getBase()
						: constructPhraseText(phrase);
			if (tokText == null) {
				return tokensString;
			}

			tokText = tokText.trim();
			if (checkPosAndCat) {
				// A rejected phrase drops only its own line; its children are still visited below
				// and filtered on their own.
				if (!hasCorrectPosAndCat(phrase)) {
					tokText = "";
					tokensString = tokensString + tokText;
				} else {
					tokensString = tokensString + tokText + ":" + position
							+ LINE_SEPARATOR;
				}
			} else {
				tokensString = tokensString + tokText + ":" + position
						+ LINE_SEPARATOR;
			}
			List toks = phrase.getPhraseOrTok();
			// With several children the phrase line shares its position with the first child: new
			// york at 5 yields new york:5, new:5 and york:6, leaving position at 7. With one child
			// or none, the children are not emitted and position advances by one.
			if (toks != null && toks.size() > 1) {
				tokensString = tokensString
						+ getTokensString(toks, checkPosAndCat);
			} else {
				position++;
			}
			return tokensString;
		}

		private String constructPhraseText(Phrase p) {
			// The text is rebuilt from the handler's tokens for the phrase; a token with null text
			// is logged and left out.
			List toks = handler.getToks(p);
			if (toks == null || toks.isEmpty()) {
				log.error(" Bad phrase - " + p.getBase());
				return "";
			}
			String tokText = "";
			String text = "";
			
			int tsize = toks.size();
			for (int j = 0; j < tsize; j++) {
				Tok tok = (Tok) toks.get(j);
				if ((tokText = getTokText(tok)) == null) {
					log.error("Bad tok - " + tok.getTid());
				} else {
					text = text + tokText.trim();
					// j never reaches tsize inside the loop, so a space follows every token and
					// the final trim removes the last one.
					if (j != tsize) {
						text = text + " ";
					}
				}
			} // for j
			return text.trim();
		}

	}

}
