package org.ixtetec.casaa.index;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.collMgmt.ManagerFactory;
import org.ixtetec.collMgmt.index.Index;
import org.ixtetec.collMgmt.index.IndexFileInfo;
import org.ixtetec.collMgmt.index.IndexManager;
import org.ixtetec.collMgmt.index.Indexer;
import org.ixtetec.collMgmt.index.IndexerException;
import org.ixtetec.utils.files.FileSearch;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.strings.StringHelper;

/**
 * A driver for indexing
 */
public class CASAAIndexerDriver {


  private static Log log = LogFactory.getLog(CASAAIndexerDriver.class);

  private static final String INDEX_NAME_KEY =
        CASAAIndexerDriver.class.getName() + ".index.name";

  private static final String DEFAULT_INDEX_NAME = "casaa-index";

  private static final String INDEXER_NAME_KEY =
        CASAAIndexerDriver.class.getName() + ".indexer.name";

  private static final String DEFAULT_INDEXER_NAME = "indexer";

  private static final String STANDARDS_LOCATION_KEY =
        CASAAIndexerDriver.class.getName() + ".standards.location";

  private static final String DEFAULT_STANDARDS_LOCATION = "standards";


  /**
   * Default method - uses STANDARDS_LOCATION_KEY from property file to determine
   * where to search for TTNG content files.
   *
   */

  public void index() {

    String standardsLocation = PropertyHolder.getProperty(STANDARDS_LOCATION_KEY,
          DEFAULT_STANDARDS_LOCATION);

    index(standardsLocation);

  }


  /**
   * Overloaded method that takes in a directory location. This is the location
   * were files exist.
   *
   * @param standardsLocation - directory containing files
   */

  public void index(String standardsLocation) {

    File[] files = FileSearch.getFiles(standardsLocation, "ttng", true);

    index(files);

  }


  /**
   * Overloaded method.
   *
   * @param files - files to index
   */

  public void index(File[] files) {

    ManagerFactory factory = ManagerFactory.getInstance();

    String indexerName = PropertyHolder.getProperty(INDEXER_NAME_KEY,
          DEFAULT_INDEXER_NAME);

    if (indexerName == null) {
      log.error("No indexer name specified.");
      log.error("Index operation failed.");
      return;
    }

    Indexer indexer = factory.getIndexerManager().getIndexer(indexerName);

    if (indexer != null) {
      IndexManager indexMgr = factory.getIndexManager();

      String indexName = PropertyHolder.getProperty(INDEX_NAME_KEY,
            DEFAULT_INDEX_NAME);

      Index index = indexMgr.getIndex(indexName);

      if (index != null) {
        indexer.setIndex(index);

        if (files != null && files.length > 0) {

          for (int i = 0; i < files.length; ++i) {
            indexer.addFile(files[i]);
          }

          log.info("Indexing " + files.length + " files.");

          int count = 0;

          try {
            List failures = new ArrayList();
            count = indexer.index(true, false, failures);

            if (!failures.isEmpty()) {
              int j = 0;
              StringBuffer sb = new StringBuffer(1024);
              sb.append("Failed to index files: ").append(StringHelper.LINE_SEP);
              for (Iterator iterator = failures.iterator(); iterator.hasNext();) {
                IndexFileInfo info = (IndexFileInfo) iterator.next();
                sb.append(j++ + "] " + info.toString()).append(StringHelper.LINE_SEP);
              }
              log.error(sb.toString());
            }
          }
          catch (IndexerException e) {
            log.error("Failed to index standards.", e);
          }

          log.info("Indexed " + count + " files.");

        }
        else {
          log.warn("No files to index, doing nothing");
        }
      }
      else {
        log.error("Index Name does not exist: " + indexName);
        log.error("Failed to obtain index information.");
      }
    }
    else {
      log.error("No Indexer available for indexer class: " + indexerName);

    }

  }


  /**
   * Main method.
   * <p/>
   * This method takes in no arguments, because we simply read out of the
   * property file to determine the location of the files to index and the
   * name of the index.
   *
   * @param args
   */

  public static void main(String[] args) {

    PropertyHolder.loadProperties();
    //Lemmatize the index
    SimpleTTNGContentHandler.setLemmatized(true);

    CASAAIndexerDriver driver = new CASAAIndexerDriver();

    driver.index();

  }


}
