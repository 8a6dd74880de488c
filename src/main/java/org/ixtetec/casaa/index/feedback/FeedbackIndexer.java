/*
 * Turns a map from each Standard to its list of feedback terms into Lucene documents and writes
 * them into the index at indexPath. Either init or the setters must supply indexPath and analyzer
 * before indexFeedback runs. indexFeedback first calls getDocuments. That method deletes each
 * standard's old document by identifier through an IndexReader and builds a replacement with
 * getDocument and getTermListContent. Only after that reader is closed does indexFeedback open an
 * IndexWriter and add the new documents.
 */
package org.ixtetec.casaa.index.feedback;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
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
import org.ixtetec.analysis.lucene.AnalyzerFactory;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.collMgmt.ManagerFactory;
import org.ixtetec.collMgmt.lucene.index.LuceneIndex;
import org.ixtetec.utils.strings.StringHelper;

public class FeedbackIndexer {
	
	/**
	 * Property keys are built from the fully qualified class name plus a suffix.
	 */
	public static final String INDEXES_DIR_KEY = FeedbackIndexer.class.getName() + ".indexes.dir";
	public static final String INDEX_NAME_KEY = FeedbackIndexer.class.getName() + ".index.name";
	
	private static Log log = LogFactory.getLog(FeedbackIndexer.class);

	/**
	 * getDocuments deletes by IDENTIFIER_FIELD and getDocument writes it, so both must use the
	 * same name for an old document to be found and replaced.
	 */
	private static final String IDENTIFIER_FIELD = "identifier";
	private static final String FEEDBACK_FIELD = "contents";
	
	private static final String INDEX_NAME = "casaa";
	
	private String indexPath;
	private Analyzer analyzer;
	private IndexWriter writer;
	/**
	 * Copied onto each new IndexWriter in indexFeedback, so a change here applies only to writers
	 * opened afterwards.
	 */
	private int mergeFactor = 10;
	private String indexName;

	public Analyzer getAnalyzer() {
		return analyzer;
	}

	public void setAnalyzer(Analyzer analyzer) {
		this.analyzer = analyzer;
	}
	
	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public String getIndexPath() {
		return indexPath;
	}

	public void setIndexPath(String indexPath) {
		this.indexPath = indexPath;
	}

	public int getMergeFactor() {
		return mergeFactor;
	}

	public void setMergeFactor(int mergeFactor) {
		this.mergeFactor = mergeFactor;
	}

	public IndexWriter getWriter() {
		return writer;
	}

	public void setWriter(IndexWriter writer) {
		this.writer = writer;
	}
	
	/**
	 * standardFeedbackMap maps each Standard to a List of Term. updateIndex is passed to
	 * IndexWriter as its create flag, so true builds a new index at indexPath and false adds to
	 * the existing one.
	 */
	public void indexFeedback(Map standardFeedbackMap, boolean updateIndex) throws IOException {
		//for each standard: delete its old document from the index (if the index exists),
		//build a new document from its term list and add it to the index
		
		List documents = getDocuments(standardFeedbackMap);
		
		try {

			// With no index on disk, a writer opened with create false cannot open the index, so
			// the flag is forced to true.
			if(!IndexReader.indexExists(indexPath) ) {
				log.info("No index exists @ " + indexPath + ". Creating new index.");
				updateIndex = true;
			}
			
			writer = new IndexWriter(indexPath, analyzer, updateIndex);
			writer.mergeFactor = mergeFactor;
		
			if(writer != null) {
				int size = documents.size();
			
				for(int i=0; i<size; i++) {
					Document document = (Document)documents.get(i);
					writer.addDocument(document);
				}
				
			} else {
				log.error("Failed to obtain IndexWriter.");
			}

			writer.close();

		}  catch (IOException e) {
			log.error("Failed to write index @ " + indexPath, e);
			throw e;
		}

	}

	private List getDocuments(Map standardFeedbackMap) throws IOException {
		List documents = new ArrayList();

		IndexReader reader = null;

		// On a first run there is nothing to delete, so reader stays null and only the documents
		// are built.
		if(IndexReader.indexExists(indexPath) ) {

			reader = IndexReader.open(indexPath);
		}

		Set standards = standardFeedbackMap.keySet();
		Iterator standardsIter = standards.iterator();

		while(standardsIter.hasNext()) {
			Standard standard = (Standard)standardsIter.next();
			
			List termList = (List)standardFeedbackMap.get(standard);

			String identifier = standard.getIdentifier();
		
			if(reader != null) {
				org.apache.lucene.index.Term idTerm = new org.apache.lucene.index.Term(IDENTIFIER_FIELD, identifier);
				// Removes every document whose identifier field equals this standard's identifier,
				// so indexing the same standard again replaces its document rather than adding a
				// second one.
				reader.delete(idTerm);
			}
		
			Document document = getDocument(standard, termList);

			documents.add(document);
		}
		
		if(reader != null) {
			reader.close();
		}
		
		return documents;
	}
	
	private Document getDocument(Standard standard, List termList) {		
		Document document = null;
		
		String identifier = standard.getIdentifier();
		document = new Document();
		
		// Keyword indexes the identifier as one untokenized term, which is what lets the exact
		// Term delete in getDocuments match it.
		Field idField = Field.Keyword(IDENTIFIER_FIELD, identifier);
		document.add(idField);		
		log.info("Adding field = " + idField);
		
		String termListContent = getTermListContent(termList);
		StringReader readerContent = new StringReader(termListContent);
		
		// A Text field built from a Reader is tokenized by the analyzer and indexed but not
		// stored, so the term list is searchable but cannot be read back from the document.
		Field textField = Field.Text(FEEDBACK_FIELD, readerContent);
		log.info("Adding field = " + textField);
		
		document.add(textField);

		return document;		
	}
	
	/**
	 * Writes one line per term: its text, a colon and its zero-based position in the list. For the
	 * terms cell then energy the result is cell:0 and energy:1, each followed by
	 * StringHelper.LINE_SEP. An empty list gives an empty string.
	 */
	private String getTermListContent(List termList) {		
		StringBuffer sb = new StringBuffer();
		
		Iterator termsIter = termList.iterator();
		
		int posn = 0;
		
		while(termsIter.hasNext()) {
			Term term = (Term)termsIter.next();

			sb.append(term.getText());
			sb.append(":");
			sb.append(posn++);
			sb.append(StringHelper.LINE_SEP);
		}
		
		return sb.toString();
	}
	
	/**
	 * Stores the path and name, looks up the named LuceneIndex through the ManagerFactory index
	 * manager, and uses the analyzer that index names, so documents written here go through that
	 * analyzer.
	 */
	public void init(String indexPath, String indexName) throws IOException {
		this.indexPath = indexPath;
		this.indexName = indexName;

		LuceneIndex index = (LuceneIndex)ManagerFactory.getInstance().getIndexManager().getIndex(indexName);
		
		String analyzerName = index.getAnalyzerName();
	
		analyzer = AnalyzerFactory.getInstance().getAnalyzer(analyzerName);
		
	}
	

}
