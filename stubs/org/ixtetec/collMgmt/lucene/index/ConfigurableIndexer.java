/* Stand-in for the maker's org.ixtetec.collMgmt library (not published here): written from CASAA's callers. */
package org.ixtetec.collMgmt.lucene.index;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.RAMDirectory;
import org.ixtetec.analysis.lucene.AnalyzerFactory;
import org.ixtetec.collMgmt.index.ContentProcessor;
import org.ixtetec.collMgmt.index.Index;
import org.ixtetec.collMgmt.index.IndexFileInfo;
import org.ixtetec.collMgmt.index.Indexer;
import org.ixtetec.collMgmt.index.IndexerException;
import org.ixtetec.content.ContentHandler;
import org.ixtetec.utils.classes.ClassHelper;
import org.ixtetec.utils.properties.PropertyHolder;

/**
 * Indexes files into a Lucene index. A file's extension selects its content
 * processor (ExtensionContentProcessorFactory) and its content handler, the
 * class named by the setting <code>ext.handler.class</code>. Subclasses index
 * objects of their own with the protected fields.
 */
public class ConfigurableIndexer implements Indexer {

    private static Log log = LogFactory.getLog(ConfigurableIndexer.class);

    /** The index written. */
    protected Index index;

    protected ExtensionContentProcessorFactory contentProcessorFty = ExtensionContentProcessorFactory.getInstance();

    /** Write into memory only (nothing is kept). */
    protected boolean ramDirectory = false;

    /** Lucene merge factor of the writers. */
    protected int mergeFactor = 10;

    private List files = new ArrayList();

    public void setIndex(Index index) {
        this.index = index;
    }

    public void addFile(File file) {
        files.add(file);
    }

    public int index(boolean overwrite, boolean failFast, List failures) throws IndexerException {
        if (index == null || index.getLocation() == null) {
            throw new IndexerException("No index location set: " + index);
        }
        Analyzer analyzer = AnalyzerFactory.getInstance().getAnalyzer(index.getAnalyzerName());
        if (analyzer == null) {
            throw new IndexerException("No analyzer for index " + index);
        }
        String location = index.getLocation();
        if (!IndexReader.indexExists(location)) {
            new File(location).mkdirs();
            overwrite = true;
        }
        IndexReader reader = IndexReaderManager.getInstance().removeIndexReader(index);
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                log.warn("Failed to close the reader of " + index, e);
            }
        }
        log.info("Indexing " + files.size() + " files into " + index + ", overwrite: " + overwrite);
        int indexed = 0;
        IndexWriter writer = null;
        try {
            if (ramDirectory) {
                writer = new IndexWriter(new RAMDirectory(), analyzer, true);
            } else {
                writer = new IndexWriter(location, analyzer, overwrite);
            }
            writer.mergeFactor = mergeFactor;
            for (Iterator iterator = files.iterator(); iterator.hasNext();) {
                File file = (File) iterator.next();
                Document document = null;
                String reason = null;
                try {
                    document = getDocument(file);
                } catch (IOException e) {
                    reason = e.getMessage();
                } catch (RuntimeException e) {
                    reason = e.toString();
                }
                if (document != null) {
                    writer.addDocument(document);
                    indexed++;
                } else {
                    log.warn("Failed to index " + file + ": " + reason);
                    if (failures != null) {
                        failures.add(new IndexFileInfo(file, reason));
                    }
                    if (failFast) {
                        throw new IndexerException("Failed to index " + file + ": " + reason);
                    }
                }
            }
            writer.optimize();
        } catch (IOException e) {
            throw new IndexerException("Failed to write index " + index, e);
        } finally {
            files.clear();
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    log.error("Failed to close the writer of " + index, e);
                }
            }
        }
        return indexed;
    }

    private Document getDocument(File file) throws IOException {
        String name = file.getName();
        String extension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1) : "";
        ContentProcessor processor = contentProcessorFty.getContentProcessor(extension);
        if (processor == null) {
            throw new IOException("No content processor for extension '" + extension + "'");
        }
        String handlerClass = PropertyHolder.getProperty(extension + ".handler.class");
        Object handler = handlerClass == null ? null : ClassHelper.newInstance(handlerClass);
        if (!(handler instanceof ContentHandler)) {
            throw new IOException("No content handler for extension '" + extension + "' (setting "
                    + extension + ".handler.class)");
        }
        ContentHandler contentHandler = (ContentHandler) handler;
        contentHandler.init();
        contentHandler.setInput(file);
        processor.setInput(contentHandler);
        processor.process();
        return FileProcessor.getDocument(processor);
    }
}
