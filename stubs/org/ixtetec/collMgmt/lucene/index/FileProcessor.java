/* Stand-in for the maker's org.ixtetec.collMgmt library (not published here): written from CASAA's callers. */
package org.ixtetec.collMgmt.lucene.index;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.ixtetec.collMgmt.index.ContentProcessor;
import org.ixtetec.content.ContentHandler;
import org.ixtetec.utils.properties.PropertyHolder;

/**
 * Turns a handler's sections into the fields of one Lucene document: the
 * keyword sections (setting <code>...FileProcessor.keyword.sections</code>,
 * default <code>identifier</code>) are indexed untokenized; the text sections
 * (<code>...FileProcessor.text.sections</code>, default <code>contents</code>)
 * are tokenized with term vectors; every section is stored. A document needs
 * a non-empty text section.
 */
public class FileProcessor implements ContentProcessor {

    private static Log log = LogFactory.getLog(FileProcessor.class);

    private static final String KEYWORD_SECTIONS_KEY = FileProcessor.class.getName() + ".keyword.sections";

    private static final String TEXT_SECTIONS_KEY = FileProcessor.class.getName() + ".text.sections";

    private ContentHandler handler;

    private Document document;

    private String failure;

    public void setInput(ContentHandler handler) {
        this.handler = handler;
    }

    public void process() {
        document = null;
        failure = null;
        if (handler == null) {
            failure = "No content handler set.";
            return;
        }
        List keywordSections = getSections(KEYWORD_SECTIONS_KEY, "identifier");
        List textSections = getSections(TEXT_SECTIONS_KEY, "contents");
        Document doc = new Document();
        boolean hasText = false;
        String[] names = handler.getSectionNames();
        for (int i = 0; i < names.length; i++) {
            String value = handler.getContent(names[i]);
            if (value == null) {
                continue;
            }
            if (textSections.contains(names[i])) {
                if (value.trim().length() == 0) {
                    continue;
                }
                hasText = true;
                doc.add(new Field(names[i], value, Field.Store.YES, Field.Index.TOKENIZED, Field.TermVector.YES));
            } else if (keywordSections.contains(names[i])) {
                doc.add(new Field(names[i], value, Field.Store.YES, Field.Index.UN_TOKENIZED));
            } else {
                doc.add(new Field(names[i], value, Field.Store.YES, Field.Index.NO));
            }
        }
        if (hasText) {
            document = doc;
        } else {
            failure = "No text to index (sections " + textSections + " missing or empty)";
            log.debug(failure);
        }
    }

    private static List getSections(String key, String defaultSection) {
        List sections = PropertyHolder.getListValue(key);
        return sections != null ? sections : Collections.singletonList(defaultSection);
    }

    /**
     * @return the document made by the processor's last process()
     * @throws IOException when the processor made none (no text, or a
     *         processor of another kind)
     */
    public static Document getDocument(ContentProcessor processor) throws IOException {
        if (!(processor instanceof FileProcessor)) {
            throw new IOException("Not a FileProcessor: " + processor);
        }
        FileProcessor fileProcessor = (FileProcessor) processor;
        if (fileProcessor.document == null) {
            throw new IOException(fileProcessor.failure != null ? fileProcessor.failure : "Nothing processed.");
        }
        return fileProcessor.document;
    }
}
