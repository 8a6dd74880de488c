/*
 * Builds a Lucene index from lesson plans collected in memory and writes it to the directory that
 * the configured index location names. Callers set the index, add lesson plans, then call index.
 * Each plan's text is wrapped in a plain-text content handler, run through the processor
 * registered for the lessonplan extension, and added as one document. When the inherited
 * ramDirectory flag is set, documents go first to an in-memory directory and are merged into the
 * on-disk index afterwards. Failures are logged rather than thrown, and the return value counts
 * the plans that were added.
 */
package org.ixtetec.casaa.index;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.ixtetec.analysis.lucene.AnalyzerFactory;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.lessonplans.LessonPlanManager;
import org.ixtetec.collMgmt.index.ContentProcessor;
import org.ixtetec.collMgmt.index.Index;
import org.ixtetec.collMgmt.index.Indexer;
import org.ixtetec.collMgmt.lucene.index.ConfigurableIndexer;
import org.ixtetec.collMgmt.lucene.index.ExtensionContentProcessorFactory;
import org.ixtetec.collMgmt.lucene.index.FileProcessor;
import org.ixtetec.collMgmt.lucene.index.IndexReaderManager;
import org.ixtetec.content.ContentHandler;
import org.ixtetec.content.SimpleTextContentHandler;
import org.ixtetec.utils.properties.PropertyHolder;

public class LessonPlanIndexer extends ConfigurableIndexer implements Indexer{
	
	private static Log log = LogFactory.getLog(LessonPlanIndexer.class);
	/**
	 * Plans accumulate across addLessonPlans calls, and nothing here clears them, so each index
	 * call re-adds every plan collected so far; as a set it keeps equal plans once.
	 */
	private Set lessonPlans = new HashSet();
	private static final String LESSON_PLAN_EXT = "lessonplan";

	public static final String CONTENTS_FIELD = "contents";

	public LessonPlanIndexer()
	{
		contentProcessorFty = ExtensionContentProcessorFactory.getInstance();
	}
	
	public void setIndex(Index index)
	{
		super.setIndex(index);
		// Replaces any location the index already had with the configured lesson-plan directory,
		// falling back to the relative path "index".
		index.setLocation(PropertyHolder.getProperty(LessonPlanManager.LESSONPLAN_INDEX_DIR_KEY, "index"));
	}

	public void addLessonPlans(Collection lessonPlans)
	{
		this.lessonPlans.addAll(lessonPlans);
	}
	
	public int index(boolean overwrite)
	{
		int indexed = 0;

		try
		{
			Date start = new Date();
			// Used only in the log message; the count actually added is tracked separately in
			// indexed.
			int numFiles = lessonPlans.size();
			if (index != null)
			{
				String analyzerName = index.getAnalyzerName();		
				String indexPath = index.getLocation();
				if (indexPath != null)
				{
					Analyzer analyzer = AnalyzerFactory.getInstance().getAnalyzer(analyzerName);
		
					if (analyzer != null)
					{
						if (log.isInfoEnabled())
						{
							log.info("Indexing files: " + numFiles + " in " + indexPath + " using Analyzer: " + analyzerName
								+ " Overwrite existing index:" + overwrite);
						}
						
						File indexPathFile = new File (indexPath);
						
						if (!indexPathFile.exists())
						{
							log.info("Creating index directory - " + indexPathFile );
							indexPathFile.mkdirs();	
							//now we MUST overwrite
							overwrite = true;
						}
		
						if (indexPathFile.isDirectory())
						{
							// Before the index is recreated, any cached reader for it is removed
							// and closed so it stops serving the replaced files; errors on close
							// are ignored.
							if (overwrite)
							{
								//close any existing index readers
								IndexReader reader = IndexReaderManager.getInstance().removeIndexReader(index);
								if (reader != null)
								{
									try 
									{
										reader.close();
									}
									catch(IOException e){}
								}
							}
							
							IndexWriter writer;
							RAMDirectory ramDir = new RAMDirectory();
		
							if (!ramDirectory)
							{
								writer = new IndexWriter(indexPath, analyzer, overwrite);
							}
							else
							{
								//merged into the index below
								writer = new IndexWriter(ramDir, analyzer, true);
							}
		
							// The merge factor comes from the inherited configuration and applies
							// to whichever writer was chosen above.
							writer.mergeFactor = mergeFactor;
		
							for(Iterator it = lessonPlans.iterator(); it.hasNext();)
							{
								LessonPlan plan = (LessonPlan)it.next();
								// A failed plan is logged and skipped, so the result can be lower
								// than numFiles; for example, five plans with one failure return
								// 4.
								if (indexLessonPlan(plan, writer))
								{
									indexed++;
								}
								else
								{
									log.error("Failed to index lessonplan - " + plan.getUrls());
								}
							}
		
							// The first writer is closed here so that, in RAM mode, its documents
							// are complete before they are merged below.
							writer.optimize();
							writer.close();

							if (ramDirectory)
							{
								// The RAM index was created fresh, but this disk writer honours
								// overwrite: true replaces the on-disk index with only these
								// plans, and false appends them.
								writer = new IndexWriter(indexPath, analyzer, overwrite);
								writer.addIndexes(new Directory[] {ramDir});
								writer.close();
							}
						}
						else
						{
							log.error("Index location is not a directory - "
								+ indexPathFile.getAbsolutePath() + ". Indexing lessonplans failed.");
						}
					}
					else
					{
						log.error("No analyzer specified for index. Indexing aborted.");
					}
				}
				else
				{
					log.error("No indexPath set on index. Indexing aborted.");
				}
			}
			else
			{
				log.error("No index set. Indexing aborted.");
			}
		}
		catch (IOException ioe)
		{
			// An IOException from creating, optimizing or merging stops the rest of the run, and
			// the count reached so far is still returned.
			log.error("Failed to index lessonplans ", ioe);
		}
		return indexed;
	}

	
	/**
	 * Returns true only when a processor exists for the lessonplan extension and addDocument
	 * succeeds.
	 */
	private boolean indexLessonPlan(LessonPlan lessonPlan, IndexWriter writer)
	{
		boolean success = false;
		ContentHandler handler = new SimpleTextContentHandler();
		if (handler != null)
		{
			handler.setInput(lessonPlan.getText());
			ContentProcessor contentProc = contentProcessorFty.getContentProcessor(LESSON_PLAN_EXT);
			if (contentProc != null)
			{
				contentProc.setInput(handler);
				contentProc.process();
				try
				{
					writer.addDocument(FileProcessor.getDocument(contentProc));
					success = true;
				}
				catch(IOException e)
				{
					log.error("Failed to index lessonplan - " + lessonPlan.getUrls(), e);
				}
			}
			else
			{
				log.warn("No processor: " + LESSON_PLAN_EXT);
			}
		}
		else
		{
			log.warn("No handler.");
		}
		return success;
	}

	/**
	 * Looks the analyzer up again by name on each call and returns null when there is no index or
	 * no analyzer name.
	 */
	public Analyzer getAnalyzer()
	{
		Analyzer analyzer = null;
		if (index != null)
		{
			String analyzerName = index.getAnalyzerName();
			if (analyzerName != null)
			{
				analyzer = AnalyzerFactory.getInstance().getAnalyzer(analyzerName);
			}
		}
		return analyzer;
	}

	/**
	 * Holds nothing to free, since index closes every writer it opens.
	 */
	public void release()
	{
	}
}
