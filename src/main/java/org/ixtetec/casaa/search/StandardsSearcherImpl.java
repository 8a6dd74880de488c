/*
 * Finds educational standards in a Lucene index that match free text. Text from a string, a file
 * or a lesson plan is turned into a CNLPQuery by L2L, then into a Lucene Query by the
 * QueryFactory, and run against the index. The hits are filtered by author, topic and grade range,
 * then returned as StandardResult arrays or stored as ranked ResultRows in a ResultSet. L2L is
 * built from a TTManager connection at construction, and built again lazily on later searches if
 * that failed. The most recent search text, CNLPQuery and Query stay in fields so the getters and
 * getExplanation can report on them, and release closes the index searcher.
 */
package org.ixtetec.casaa.search;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.search.query.ConfigurableQueryFactory;
import org.ixtetec.casaa.search.query.QueryFactory;
import org.ixtetec.casaa.search.results.ResultRow;
import org.ixtetec.casaa.search.results.ResultSet;
import org.ixtetec.casaa.search.results.StandardResult;
import org.ixtetec.casaa.search.results.StandardResultImpl;
import org.ixtetec.casaa.tt.TTManager;
import org.ixtetec.l2l.L2L;
import org.ixtetec.l2l.def.CNLPQuery;
import org.ixtetec.tt.TT;
import org.ixtetec.utils.files.FileHelper;

/**
 * StandardsSearcher implementation.
 */
public class StandardsSearcherImpl implements StandardsSearcher {
    private static Log log = LogFactory.getLog( StandardsSearcherImpl.class );

    /**
     * Stored field names read from each hit document; the author, topic and grade filters compare
     * against their values.
     */
    private static final String IDENTIFIER_FIELD = "identifier";
    private static final String TTNG_FIELD = "ttng";
    private static final String GRADE_LEVELS_FIELD = "gradelevels";
    /**
     * Start-grade value that turns the grade filter off; searchStandards falls back to it when no
     * constraints are given.
     */
    private static final int INVALID_GRADE = -1;
    private static final String AUTHOR_FIELD = "author";
    /**
     * Sentinels matched ignoring case against the required author or topic to accept any stored
     * value.
     */
    private static final String ANY_AUTHOR = "ALL";
	private static final String ANY_TOPIC = "ALL";



    private static final String TOPIC_FIELD = "topic";
    protected L2L l2l;
    private String indexDir;
    protected QueryFactory queryFactory = ConfigurableQueryFactory.getInstance();
    private IndexSearcher searcher;
    /**
     * Maximum number of kept results, where zero or less means unlimited; it is checked both while
     * filtering hits and while building result rows.
     */
    private int resultsLimit = 0;
    /**
     * Together with cnlpQuery and searchText, holds the latest search from the string or CNLPQuery
     * entry points so the getters and getExplanation can use it; clearPreviousQuery resets all
     * three.
     */
    private Query query;
    private CNLPQuery cnlpQuery;
    private String searchText = "";
    private TTManager ttManager;
    public static final int ONE_SECOND_TIMEOUT = 1000;

    /**
     * Connects L2L without a timeout and opens the index. Either step may fail and leave l2l or
     * searcher null; the search paths check both and log rather than throw.
     */
    public StandardsSearcherImpl( String indexDir ) {
        initL2L( 0 );
        this.indexDir = indexDir;
        try {
            searcher = new IndexSearcher( indexDir );
        } catch ( IOException e ) {
            log.error( "Failed to open IndexSearcher for index @ "+indexDir, e );
        }
    }

    /**
     * Builds l2l from a TT taken from the TTManager singleton. A positive timeout is passed to
     * getTT, and zero or less calls the untimed getTT. If the manager or the TT is missing, l2l
     * keeps its previous value.
     */
    protected void initL2L( long timeout ) {
        ttManager = TTManager.getInstance();
        if ( ttManager != null ) {
            TT tt = null;
            if ( timeout > 0 ) {
                tt = ttManager.getTT( timeout );
            } else {
                tt = ttManager.getTT();
            }
            if ( tt != null ) {
                l2l = new L2L( tt );
            }
        }
    }

    /**
     * Uses the given L2L without calling TTManager; if it is null, it is built lazily on the first
     * search.
     */
    public StandardsSearcherImpl( L2L l2l, String indexDir ) {
        this.l2l = l2l;
        this.indexDir = indexDir;
        try {
            searcher = new IndexSearcher( indexDir );
        } catch ( IOException e ) {
            log.error( "Failed to open IndexSearcher for index @ "+indexDir, e );
        }
    }

    public int getResultsLimit() {
        return resultsLimit;
    }

    public void setResultsLimit( int resultsLimit ) {
        this.resultsLimit = resultsLimit;
    }

    public String getSearchText() {
        return searchText;
    }

    public CNLPQuery getCNLPQuery() {
        return cnlpQuery;
    }

    public Query getQuery() {
        return query;
    }

    public void setL2L( L2L l2l ) {
        this.l2l = l2l;
    }

    /**
     * Opens a searcher for the new directory; if that fails, the previous searcher stays in place
     * while indexDir already names the new directory.
     */
    public void setIndexDir( String indexDir ) {
        this.indexDir = indexDir;
        try {
            searcher = new IndexSearcher( indexDir );
        } catch ( IOException e ) {
            log.error( "Failed to open IndexSearcher for index @ "+indexDir, e );
        }
    }

    /**
     * Converts the text into a CNLPQuery through L2L and hands it on. Returns null, with an error
     * logged, when the searcher, the L2L connection or the conversion is missing. Exceptions from
     * L2L are caught here, so IOException can only come from the index search.
     */
    public StandardResult[] getStandardResults( String queryString,
												int startGrade,
                                                int endGrade,
												String reqdAuthor,
												String reqdTopic,
                                                boolean useFeedback )
        throws IOException {
        clearPreviousQuery();
		StandardResult[] standardResults = null;
        searchText = queryString;
        if ( searcher != null ) {
			// Retries the connection lazily, this time with TTManager.TT_TIMEOUT.
			if ( l2l == null ) {
				initL2L( TTManager.TT_TIMEOUT );
			}
            if ( l2l != null ) {
                try {
                    cnlpQuery = l2l.getL2L( queryString );
                } catch ( Exception e ) {
                    log.error( "Failed to get l2l for queryString - "+queryString, e );
                }
                if ( cnlpQuery != null ) {
                    standardResults = getStandardResults( cnlpQuery,
														  useFeedback,
                                                          startGrade,
                                                          endGrade,
														  reqdAuthor,
														  reqdTopic);
                } else {
                    log.error( "Failed to generate L2L from query string - "+queryString );
                }
            } else {
                log.error( "L2L is not available. No connection to TextTagger available." );
            }
        } else {
            log.error( "No IndexSearcher available for index @ "+indexDir );
        }
		return standardResults;
	}

    /**
     * Stores the built query in the query field, which getExplanation later uses, before running
     * it; returns null when the factory yields no query.
     */
    public StandardResult[] getStandardResults( CNLPQuery cnlpQuery,
                                                boolean useFeedback,
                                                int startGrade,
                                                int endGrade,
												String reqdAuthor,
                                                String reqdTopic)
        throws IOException {
        StandardResult[] standardResults = null;
        query = getSearchQuery( cnlpQuery, useFeedback );
        if ( query != null ) {
            standardResults = getStandardResults( query, startGrade, endGrade, reqdAuthor, reqdTopic );
        } else {
            log.error( "Failed to generate Query from L2L for query string." );
        }
        return standardResults;
    }

    public Query getSearchQuery( CNLPQuery cnlpQuery, boolean useFeedback ) {
        // Casts the factory's result to a Lucene Query, so a factory returning any other type
        // fails here with ClassCastException.
        return ( Query ) queryFactory.getQuery( cnlpQuery, useFeedback );
    }

    /**
     * Returns null, not an empty array, when there is no searcher or no hit, so callers must check
     * for null before reading the length.
     */
    public StandardResult[] getStandardResults( Query query,
                                                int startGrade,
                                                int endGrade,
												String reqdAuthor,
                                                String reqdTopic )
        throws IOException {
        StandardResult[] standardResults = null;
        Hits hits = searcher != null ? searcher.search ( query ) : null;
        if ( hits != null && hits.length() > 0 ) {
            standardResults = getStandardResults ( hits,
                                                   startGrade,
                                                   endGrade,
												   reqdAuthor,
                                                   reqdTopic );
        } else {
            log.error( "No hits obtained for query: "+query+"Metdata: "+startGrade+"-"+endGrade+" ReqdAuthor: "+reqdAuthor+" ReqdTopic: "+reqdTopic );
        }
        return standardResults;
    }

	public StandardResult[] getStandardResults( File queryFile,
                                                int startGrade, int endGrade,
                                                String reqdAuthor, String reqdTopic,
                                                boolean useFeedback )
        throws Exception {
        // Reads the whole file as query text; null content is logged and gives a null result.
        StandardResult[] standardResults = null;
        clearPreviousQuery();
        String queryString = FileHelper.fileToString( queryFile );
        if ( queryString != null ) {
            standardResults = getStandardResults( queryString,
                                                  startGrade, endGrade,
												  reqdAuthor, reqdTopic,
                                                  useFeedback );
        } else {
            log.error( "No query string found in file @ " + queryFile.getAbsolutePath() );
        }
        return standardResults;
    }

	/**
	 * Runs at the start of the string and file entry points so that a search failing early leaves
	 * no stale text, CNLPQuery or Query visible through the getters.
	 */
	private void clearPreviousQuery() {
        searchText = "";
        query = null;
        cnlpQuery = null;
    }

	/**
	 * docno is a Lucene document number, as carried in each StandardResult from hits.id. It is
	 * explained against the query stored by the last CNLPQuery-based getStandardResults call,
	 * because the searchStandards paths do not set that field.
	 */
	public String getExplanation( int docno ) throws IOException {
        String explString = null;
        if ( query != null ) {
            if ( searcher != null ) {
                Explanation explanation = searcher.explain( query, docno );
                if ( explanation != null ) {
                    explString = explanation.toString();
                } else {
                    log.error( "No explanation available for docno "+docno );
                }
            } else {
                log.error( "No valid searcher available to generate explanation." );
            }
        } else {
            log.error( "No query available to explain results for." );
        }
        return explString;
    }

	/**
	 * Closes the index searcher, only logging a close failure, and returns true in either case.
	 */
	public boolean release() {
		boolean released = true;
        try {
			if ( searcher != null ) {
				searcher.close();
			}
		} catch ( IOException e ) {
			log.error( "Failed to close IndexSearcher on index @ "+indexDir, e );
		}
		return released;
	}

	/**
	 * Reports whether L2L is available. When it is not, tries once to build it with
	 * TTManager.TT_TIMEOUT, and keeps a successful result for later searches.
	 */
	public boolean isConnected() {
		boolean isConnected = false;
		if ( l2l != null ) {
			isConnected = true;
		} else {
			ttManager = TTManager.getInstance();
			if ( ttManager != null ) {
				TT tt = ttManager.getTT( TTManager.TT_TIMEOUT );
				if ( tt != null ) {
					l2l = new L2L( tt );
					isConnected = true;
				} else {
					isConnected = false;
				}
			} else {
				log.error( "Failed to get TTManager." );
				isConnected = false;
			}
		}
		return isConnected;
	}

	/**
	 * Searches with the lesson plan's text, with any constraint keywords appended after a space. A
	 * null text leaves resultSet untouched. Otherwise the plan's URLs and content are recorded in
	 * resultSet even if the conversion or the search fails afterwards.
	 */
	public void searchStandards( LessonPlan lessonPlan, MetadataConstraints constraints, boolean useFeedback, ResultSet resultSet ) throws IOException {
        String text = lessonPlan.getText();
        if ( text != null ) {
            resultSet.setLearningResourceURL( lessonPlan.getUrls().toString() );
            resultSet.setLearningResourceContent( text );

            String keywords = constraints.getKeywords();
            if ( keywords != null ) {
                text += " " + keywords;
            }

            if ( l2l == null ) {
                initL2L( TTManager.TT_TIMEOUT );
            }
            // Nothing is caught here, unlike the string path, so any exception from getL2L reaches
            // the caller.
            CNLPQuery cnlpQuery = l2l != null ? l2l.getL2L( text, false ) : null;
            if ( cnlpQuery != null ) {
                searchStandards( cnlpQuery, constraints, useFeedback, resultSet );
            } else {
                log.error( "Failed to get CNLPQuery from lessonplan - " + lessonPlan );
            }
        }
    }

    /**
     * Stores the built query on resultSet before searching so that later steps can read it back
     * from there; the query field of this instance is not changed.
     */
    public void searchStandards( CNLPQuery cnlpQuery, MetadataConstraints constraints, boolean useFeedback, ResultSet resultSet ) throws IOException {
        Query query = getSearchQuery( cnlpQuery, useFeedback );
        if ( query != null ) {
            resultSet.setQuery( query );
            searchStandards( query, constraints, resultSet );
        } else {
            log.error( "Failed to obtain search query from CNLPQuery." );
        }
    }

    /**
     * Null constraints mean no filtering: grade -1 disables the grade check, and ALL accepts any
     * author and topic. The rows of resultSet are replaced only when something matched; otherwise
     * any rows it already held remain.
     */
    protected void searchStandards( Query query, MetadataConstraints constraints, ResultSet resultSet ) throws IOException {
        int startGrade = INVALID_GRADE;
        int endGrade = INVALID_GRADE;
        String author = ANY_AUTHOR;
		String topic = ANY_TOPIC;

		if ( constraints != null ) {
            startGrade = constraints.getStartGrade();
            endGrade = constraints.getEndGrade();
            author = constraints.getAuthor();
			topic = constraints.getTopic();
		} else {
            log.error( "Constraints was null." );
        }

        StandardResult[] results =
				getStandardResults( query, startGrade, endGrade, author, topic );

        if ( results != null && results.length > 0 ) {
            List resultRows = new ArrayList();
            constructResultRows( results, resultRows );
            resultSet.setResultRows( resultRows );
        } else {
            log.info( "No results obtained for search." );
        }
    }


    /**
     * Wraps each result in a ResultRow ranked by its 0-based position and appends it to the given
     * list, which may already hold rows. With a limit of 10 and 25 results, rows ranked 0 to 9 are
     * added; with a limit of 0, all 25 are added.
     */
    protected void constructResultRows( StandardResult[] results, List resultRows ) {
        // a non-positive limit means no limit
        int end = resultsLimit > 0 && resultsLimit < results.length ? resultsLimit : results.length;
        for ( int i = 0; i < end; i++ ) {
            ResultRow result = new ResultRow( results[ i ] );
            result.setRank( i );
            resultRows.add( result );
        }
    }

    /**
     * Walks the hits in score order and keeps those that have an identifier and match the author,
     * topic and grade range. Returns an empty array, not null, when nothing passes.
     */
    protected StandardResult[] getStandardResults ( Hits hits,
                                                    int startGrade,
                                                    int endGrade,
                                                    String reqdAuthor,
                                                    String reqdTopic )
					throws IOException {
        List list = new ArrayList();
        int length = hits.length();
		// The limit counts kept results, not visited hits: with a limit of 5, hits are read until
		// five have passed the filters or the hits run out.
		for ( int i = 0; i < length && ( resultsLimit <= 0 || list.size() != resultsLimit ); i++ ) {
            Document document = hits.doc ( i );
            if ( document != null ) {
                String identifier = document.get( IDENTIFIER_FIELD );
                if ( identifier != null ) {
                	String ttng = document.get( TTNG_FIELD );
                	String gradeLevels = document.get( GRADE_LEVELS_FIELD );
                	String author = document.get ( AUTHOR_FIELD );

                    // A null or ALL requirement accepts any author. Otherwise the stored author
                    // must match ignoring case, and a document with no author fails.
                    if ( reqdAuthor == null || ( reqdAuthor != null &&
                    		( reqdAuthor.equalsIgnoreCase( ANY_AUTHOR ) || 	reqdAuthor.equalsIgnoreCase( author ) ) ) ) {
                    	String topic = document.get( TOPIC_FIELD );

                        if ( reqdTopic == null || ( reqdTopic != null &&
														( reqdTopic.equalsIgnoreCase( ANY_TOPIC ) || 	reqdTopic.equalsIgnoreCase( topic ) ) ) ) {
							// hits.id(i) is the Lucene document number that getExplanation
							// accepts.
							StandardResult result  = new StandardResultImpl ( hits.score ( i ),
															   identifier,
															   ttng, gradeLevels,
															   author,
															   topic,
															   hits.id( i ) );
                        	// keep the standard if its "start-end" grade range overlaps the requested one
                        	if ( startGrade != INVALID_GRADE ) {
                        		// Grade levels are read as start-end, such as 4-8. A missing
                        		// value, or one where the hyphen is absent or first, is logged and
                        		// the standard dropped. Non-numeric parts make Integer.parseInt
                        		// throw NumberFormatException.
                        		if ( gradeLevels != null ) {
                        			int index = gradeLevels.indexOf( "-" );
                        			if ( index > 0 ) {
                        				int start = Integer.parseInt( gradeLevels.substring( 0, index ) );
                                        // For a request of 3-5: 4-8 starts inside the range and is
                                        // kept, and 6-8 starts after 5 and is dropped. 1-3 starts
                                        // before 3 but is kept because it ends at 3, while 1-2 is
                                        // dropped. The end is parsed only in the branch that needs
                                        // it.
                                        if ( start >= startGrade ) {
                                            if ( start <= endGrade ) {
                                                list.add( result );
                                            }
                                        } else {
                        					int end = Integer.parseInt( gradeLevels.substring( index + 1 ) );
                        					if ( startGrade <= end ) {
                        						list.add( result );
                        					}
                        				}
                        			} else {
                                        log.error( "Bad grade level string - " + gradeLevels + " for standard " + identifier );
                                    }
                        		} else {
                                    log.error( "No gradelevels attached to indexed standard - " + identifier);
                                }
                            } else {
                                list.add( result );
                            }

                        }
                	}
                } else {
                    log.error( "Null valued identifier @ index - "+i+" with score - "+hits.score( i ) );
                }
            }
        }
        StandardResult[] results = new StandardResult[list.size()];
		results = (StandardResult[]) list.toArray( results );
        return results;
    }


    /**
     * Casts each URL to String and wraps it in an anchor tag, with commas between tags and none
     * after the last; an empty list gives an empty string.
     */
    protected String getLinks( List urls ) {
        StringBuffer sb = new StringBuffer();
        for ( Iterator iterator = urls.iterator(); iterator.hasNext(); ) {
            String url = (String) iterator.next();
            sb.append( "<a href=\"" ).append( url ).append( "\"/>" );
            if ( iterator.hasNext() ) {
                sb.append( "," );
            }
        }
        return sb.toString();
    }
}
