/*
 * Builds a Lucene index of Standard objects and later adds a feedback field to standards already
 * in it. The add methods queue standards in processedStandards. index(overwrite) turns each one
 * into a Document through a StandardContentHandler and the processor registered for
 * STANDARD_ITEM_EXT, writes them to the configured location, and clears the queue. The re-index
 * methods find a document by its identifier term, copy it with feedback text added, delete the
 * original and add the copy. isReIndexable reads reIndexPath, which only setupReindexer fills.
 * release closes the reader left in reReader.
 */
package org.ixtetec.casaa.index;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.ixtetec.analysis.lucene.AnalyzerFactory;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.collMgmt.index.ContentProcessor;
import org.ixtetec.collMgmt.index.Index;
import org.ixtetec.collMgmt.index.Indexer;
import org.ixtetec.collMgmt.lucene.index.ConfigurableIndexer;
import org.ixtetec.collMgmt.lucene.index.ExtensionContentProcessorFactory;
import org.ixtetec.collMgmt.lucene.index.FileProcessor;
import org.ixtetec.collMgmt.lucene.index.IndexReaderManager;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.strings.StringHelper;

public class StandardsIndexer extends ConfigurableIndexer implements Indexer {

    /** Logger **/
    private static Log log = LogFactory.getLog(StandardsIndexer.class);

    /** List of standards objects to be indexed */
    private List processedStandards = new ArrayList();

    /** Standards Processing Extension - pseudo MIME type */
    public static final String STANDARD_ITEM_EXT = "ttngProc";

    /**
     * Configuration key read by setIndex; the key is this class's fully qualified name followed by
     * ".standards.index".
     */
    public static final String PROCESSED_STANDARDS_LOCATION
        = StandardsIndexer.class.getName() + ".standards.index";

    /** Identifier field */
    private static final String IDENTIFIER_FIELD = "identifier";

    /** Feedback field */
    protected static final String FEEDBACK_FIELD = "feedback";

    /** Re-Indexer** */

    /** Index writer */
    private IndexWriter reWriter;

    /** Re-Index Analyzer */
    private Analyzer reAnalyzer;

    /** Re-Index path */
    private String reIndexPath;

    /** ReIndexReader */
    private IndexReader reReader;

    /**
     * contentProcessorFty is inherited from ConfigurableIndexer. indexStandardItem asks it for the
     * processor registered under the pseudo-extension STANDARD_ITEM_EXT, so it has to be an
     * extension-based factory.
     */
    public StandardsIndexer() {
        contentProcessorFty =
            ExtensionContentProcessorFactory.getInstance();
    }

    /**
     * super.setIndex runs first, then the location on the given Index is replaced by the
     * configured one, or by the relative path "index" when the property is absent. Any location
     * set on the Index beforehand is therefore lost.
     */
    public void setIndex(Index index) {
        super.setIndex(index);

        // over-ride index - Read location from configuration
        index.setLocation(PropertyHolder
                          .getProperty(PROCESSED_STANDARDS_LOCATION, "index"));

        return;
    }

    public void addStandard(Standard standard) {
        // Only queues the standard; duplicates are kept, and nothing reaches the index until
        // index(boolean) is called.
        processedStandards.add(standard);

        return;
    }

    public void addStandards(Collection standards) {
        // ArrayList.addAll throws NullPointerException for a null collection.
        processedStandards.addAll(standards);

        return;
    }

    public void addStandards(Standard[] standards) {
        // A null array fails here with NullPointerException; null elements are queued as given.
        for (int i = 0; i < standards.length; i++) {
            processedStandards.add(standards[i]);
        }

        return;
    }

    /**
     * Returns the number of documents added by this call. It returns 0 when the index or analyzer
     * is missing or the path is not a directory. Any exception is caught and logged, and the
     * partial count is returned. The queue is cleared only after a successful write, so on failure
     * the standards stay queued for the next call.
     */
    public int index(boolean overwrite) {
        int indexed = 0;

        try {
            Date start = new Date();
            // Captured before the queue is cleared so the timing log can still report how many
            // standards were submitted.
            int numFiles = processedStandards.size();

            if (index != null) {

                // get analyzer name & instance
                String analyzerName = index.getAnalyzerName();
                String indexPath = index.getLocation();
                Analyzer analyzer = AnalyzerFactory.getInstance()
                    .getAnalyzer(analyzerName);

                if (analyzer != null) {
                    if (log.isInfoEnabled()) {
                        log.info("Indexing files: " +
                                 numFiles +
                                 " in " +
                                 indexPath +
                                 " using Analyzer: " +
                                 analyzerName +
                                 " Overwrite existing index:" +
                                 overwrite);
                    }

                    File indexPathFile = new File(indexPath);

                    // check to see if the indexPath directory exists
                    if (!indexPathFile.exists()) {

                        // if not - create the path
                        log.info("Creating index directory - " +
                                 indexPathFile);

                        // The mkdirs result is not checked; a failure shows up in the isDirectory
                        // test below. A freshly created directory holds no index to append to, so
                        // overwrite is forced true and the writer creates one.
                        indexPathFile.mkdirs();

                        // overwrite anyway
                        overwrite = true;
                    }

                    // check again to verify the path is a directory
                    if (indexPathFile.isDirectory()) {
                        // Before an index is replaced, the shared IndexReaderManager drops its
                        // cached reader for this Index. The reader is then closed, and a failure
                        // to close is ignored.
                        if (overwrite) {

                            // get the IndexReader
                            IndexReader reader =
                                IndexReaderManager.getInstance()
                                .removeIndexReader(index);

                            if (reader != null) {
                                try {

                                    // if the reader is non-null, close it.
                                    reader.close();
                                } catch (IOException ioe) {}                         // don't care

                            }
                        }

                        IndexWriter writer = null;
                        RAMDirectory ramDir = new RAMDirectory();

                        // On the file system the overwrite flag applies directly. The RAM writer
                        // always starts an empty in-memory index, and overwrite is applied later
                        // when that index is merged into the location.
                        if (!ramDirectory) {
                            writer =
                                new IndexWriter(indexPath, analyzer,
                                                overwrite);
                        }                 // use the file system
                        else {
                            writer =
                                new IndexWriter(ramDir,
                                                analyzer, true);
                        }                 // use a RAM Directory, merged below

                        // set MergeFactor
                        writer.mergeFactor = mergeFactor;

                        Standard standard;
                        Iterator iterator =
                            processedStandards.iterator();
                        int numCached = 0;

                        // index the queued standards
                        while (iterator.hasNext()) {
                            // indexStandardItem returns 1 or 0, so the total counts only standards
                            // whose document was actually added.
                            standard = (Standard) iterator.next();
                            indexed +=
                                indexStandardItem(writer, standard);
                        }

                        // optimize and close
                        writer.optimize();
                        writer.close();

                        // With overwrite true the merge writer replaces the on-disk index with the
                        // RAM contents; with false the RAM documents are appended to it.
                        if (ramDirectory) {
                            // merge the RAM Directory into the index
                            writer = new IndexWriter(indexPath, analyzer,
                                                     overwrite);
                            writer.addIndexes(new Directory[] {ramDir});
                            writer.close();
                        }

                        // clear files to index
                        processedStandards.clear();

                    } else {
                        log.error("Invalid Index Path specified, doing " +
                                  "nothing" + indexPath);
                    }    // if

                } else {
                    log.warn("No Analyzer available for: " +
                             analyzerName);
                }
            } else {
                log.warn("Index is not defined.");
            }

            // start is set inside the try block, so the timing is logged only when no exception
            // was thrown.
            if (log.isInfoEnabled()) {
                Date end = new Date();
                log.info("Indexing took " + (end.getTime() -
                                             start.getTime()) +
                         " total ms for " +
                         numFiles);
            }
        } catch (Exception e) {
            log.error("Exception indexing documents", e);
        }

        log.debug("Indexed " + indexed + " standards.");

        return indexed;
    }

    /**
     * Process StandardItem.
     *
     * @param writer <code>IndexWriter</code>
     * <p>
     * @param standard <code>Standard</code>
     * <p>
     * @return <code>int</code>
     */
    private int indexStandardItem(IndexWriter writer, Standard standard) {
        // A new StandardContentHandler wraps each Standard. The extension processor consumes the
        // handler, and FileProcessor.getDocument converts the processor's output into a Document.
        // The method returns 1 when the document is added, and 0 when no processor is registered
        // or addDocument throws IOException.
        int indexed = 0;

        if (log.isDebugEnabled()) {
            log.debug("adding " + standard.getIdentifier());
        }

        StandardContentHandler handler = new StandardContentHandler();

        if (handler != null) {

            // pass StandardItem
            handler.setInput(standard);

            ContentProcessor contentProc = contentProcessorFty
                .getContentProcessor(StandardsIndexer.STANDARD_ITEM_EXT);

            if (contentProc != null) {

                // process content
                contentProc.setInput(handler);
                contentProc.process();

                try {
                    writer.addDocument(FileProcessor
                        .getDocument(contentProc));
                    indexed++;
                } catch (IOException e) {
                    log.error("Couldn't index Standard: " +
                              standard.getIdentifier(),
                              e);
                }
            } else {
                log.warn("No processor: " +
                         StandardsIndexer.STANDARD_ITEM_EXT);
            }

        } else {
            log.warn("No handler for extension: " +
                     StandardsIndexer.STANDARD_ITEM_EXT);
        }                                         // if(handler not null)

        return indexed;
    }

    /**
     * Setup re-indexing. Prepare index for query and modification with term
     * vector data.
     *
     * @return <code>boolean</code>
     */
    public boolean setupReindexer() {
        // Stores the location and analyzer in fields shared with reindexStandards and
        // isReIndexable. It reports success whenever the location is non-null, even if the
        // analyzer lookup returned null. It returns false without logging when no Index is set.
        boolean success = false;

        if (index != null) {

            // get reindex path
            reIndexPath = index.getLocation();

            if (reIndexPath != null) {

                // get analyzer name & instance
                String analyzerName = index.getAnalyzerName();
                reAnalyzer =
                    AnalyzerFactory.getInstance()
                    .getAnalyzer(analyzerName);
                success = true;
            } else {
                log.error("No index location specified.");
            }
        }

        return success;
    }

    public boolean isReIndexable(Standard standard) {
        boolean reIndexable = false;

        // Create search term
        Term idTerm = new Term(IDENTIFIER_FIELD, standard.getIdentifier());

        // Opens a fresh reader on reIndexPath for each call. The result is true when at least one
        // document carries this standard's identifier term. On IOException it logs and returns
        // false. If the exception happens after open, the reader stays in reReader for release to
        // close.
        try {

            // open re-indexer
            reReader = IndexReader.open(reIndexPath);

            // gather query hits
            reIndexable = reReader.termDocs(idTerm).next();

            // close reader
            reReader.close();

        } catch (IOException e) {
            log.error("Standard is not reIndexable - " +
                      standard.getIdentifier(),
                      e);
        }

        return reIndexable;
    }

    /**
     * The keys are Standard objects and each value is the List of feedback Terms for that key. A
     * failure on one standard is logged and the loop continues with the next. After the loop the
     * index is optimized once.
     */
    public void reindexStandards(Map standardTermLists) {
        if (setupReindexer()) {

            // obtain mapKeys
            Set standards = standardTermLists.keySet();
            Iterator iterator = standards.iterator();
            List termList;
            Standard standard;

            while (iterator.hasNext()) {
                standard = (Standard) iterator.next();
                termList = (List) standardTermLists.get(standard);

                // build terms
                Term idTerm =
                    new Term(IDENTIFIER_FIELD, standard.getIdentifier());

                try {

                    // open for querying
                    reReader = IndexReader.open(reIndexPath);
                    TermDocs termDocs = reReader.termDocs(idTerm);

                    // Only the first document with this identifier is copied. The delete at 385
                    // removes every document with that identifier, so duplicates collapse into a
                    // single copy.
                    if (termDocs.next()) {
                        int doc = termDocs.doc();
                        Document document = reReader.document(doc);

                        String content = getTermListContent(termList);

                        // getTermListContent returns an empty string for an empty list, so such a
                        // standard keeps its document unchanged.
                        if ((content != null) && !content.trim().equals("")) {
                            // The flags mean not stored, indexed and tokenized. The feedback is
                            // searchable, but it is absent from the stored document that a later
                            // re-index reads back.
                            Field feedbackField =
                                new Field(FEEDBACK_FIELD, content,
                                          false, true, true);

                            document.add(feedbackField);
                            reReader.delete(idTerm);
                            // The reader's deletion and the writer both change the index, so the
                            // reader is closed before the writer opens in append mode.
                            reReader.close();

                            // open for adding document
                            reWriter = new IndexWriter(reIndexPath,
                                                       reAnalyzer,
                                                       false);

                            // set MergeFactor
                            reWriter.mergeFactor = mergeFactor;

                            // add document - New object added, cannot
                            // reappend it to indexreader
                            reWriter.addDocument(document);
                            reWriter.close();
                        }
                    }
                } catch (IOException e) {
                    log.error("Exception accessing index.", e);
                }
            }                             // while(iterator)

            // all standards re-indexed
            try {
                // Opened with create false so the optimize works on the existing index rather than
                // replacing it.
                reWriter = new IndexWriter(reIndexPath,
                                           reAnalyzer, false);
                reWriter.optimize();
                reWriter.close();
            } catch (IOException e) {
                log.error("Exception accessing index.", e);
            }
        } else {
            log.error("Failed to setup reindexer.");
        }

        return;
    }

    /**
     * Single-standard form of reindexStandards. It takes the location straight from the Index
     * instead of from setupReindexer's fields, and it honours ramDirectory. In RAM mode the copied
     * document is written to an empty RAMDirectory and then appended to the on-disk index.
     */
    public void reindexStandard(Standard standard, List termList) {
        if (index != null) {
            String indexPath = index.getLocation();

            if (indexPath != null) {
                try {

                    // open for querying
                    IndexReader reader = IndexReader.open(indexPath);
                    IndexWriter writer = null;

                    // get analyzer name & instance
                    String analyzerName = index.getAnalyzerName();
                    Analyzer analyzer = AnalyzerFactory.getInstance()
                        .getAnalyzer(analyzerName);

                    if (analyzer != null) {

                        // create search term
                        Term idTerm =
                            new Term(IDENTIFIER_FIELD, standard
                                     .getIdentifier());
                        TermDocs termDocs = reader.termDocs(idTerm);

                        if (termDocs.next()) {
                            int doc = termDocs.doc();
                            Document document = reader.document(doc);

                            String content = getTermListContent(termList);

                            // An empty or whitespace-only result means there is no feedback to
                            // add, which is logged as an error.
                            if ((content != null) &&
                                !content.trim().equals("")) {
                                Field feedbackField =
                                    new Field(FEEDBACK_FIELD, content,
                                              false, true, true);

                                document.add(feedbackField);
                                reader.delete(idTerm);
                                reader.close();

                                RAMDirectory ramDir = new RAMDirectory();

                                if (!ramDirectory) {
                                    writer = new IndexWriter(indexPath,
                                                             analyzer,
                                                             false);
                                }          // use the file system
                                else {
                                    // use a RAM Directory, merged below
                                    writer = new IndexWriter(ramDir,
                                                             analyzer,
                                                             true);
                                }

                                // set MergeFactor
                                writer.mergeFactor = mergeFactor;

                                // create new document &
                                // append feedback
                                writer.addDocument(document);

                                // optimize to increase
                                // value of feedback
                                writer.optimize();

                                writer.close();

                                // Merging with create false appends the single re-indexed document
                                // instead of replacing the index.
                                if (ramDirectory) {
                                    // merge the RAM Directory into the index
                                    writer = new IndexWriter(indexPath,
                                                             analyzer,
                                                             false);
                                    writer.addIndexes(new Directory[] {ramDir});
                                    writer.close();
                                }
                            } else {
                                log.error("Failed to obtain content for " +
                                          "TermList.");
                            }
                        } else {
                            log.debug("No TermDocs found for idterm - " +
                                      idTerm.toString());
                        }
                    } else {
                        log.debug("No analyzer found for indexer. " +
                                  "Re-indexing standard failed.");
                    }
                } catch (IOException e) {
                    log.error("Failed to open IndexReader for index @ " +
                              indexPath,
                              e);
                }

            } else {
                log.error("No index location specified. Failed to " +
                          "re-index standard.");
            }                                                 // if(getIndexPath != null)

        } else {
            log.error("No index available for re-indexing standards.");
        }

        return;
    }

    /**
     * Create content for Term feedback data from List of Terms. Format is <word:
     * pos>
     *
     * @param termList <code>List</code>
     * <p>
     * @return <code>String</code>
     */
    private String getTermListContent(List termList) {
        // Numbers the terms by their order in the list, one "text:position" line each. For
        // example, terms "alpha" and "beta" give "alpha:0", a line separator, "beta:1" and another
        // separator. This is the line format that TTNGTokenizerWrapper.process parses into tokens
        // with position increments. A null list throws NullPointerException.
        StringBuffer sb = new StringBuffer();
        int positionIndex = 0;
        org.ixtetec.casaa.index.feedback.Term term;

        Iterator iterator = termList.iterator();

        while (iterator.hasNext()) {
            term =
                (org.ixtetec.casaa.index.feedback.Term) iterator.next();
            sb.append(term.getText())
                .append(":")
                .append(positionIndex++)
                .append(StringHelper.LINE_SEP);
        }

        return sb.toString();
    }

    /**
     * Closes only the reader held in reReader, the one opened by isReIndexable or
     * reindexStandards. A close failure is logged and not rethrown.
     */
    public void release() {
        try {
            if (reReader != null) {
                reReader.close();          // IndexReader
            }
        } catch (IOException e) {
            log.error("Failed to close IndexReader for feedback.", e);
        }

        return;
    }
}
