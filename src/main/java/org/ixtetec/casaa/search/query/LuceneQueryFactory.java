/*
 * Builds Lucene queries either from a CNLPQuery, through one shared parser, or from a list of
 * terms. A term list becomes a BooleanQuery of optional TermQuery clauses on the contents field,
 * plus the feedback field when asked. getQueryString renders the parsed query as text.
 */
package org.ixtetec.casaa.search.query;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.ixtetec.casaa.index.StandardContentHandler;
import org.ixtetec.casaa.index.feedback.Term;
import org.ixtetec.l2l.def.CNLPQuery;

public class LuceneQueryFactory implements QueryFactory {
	private static Log log = LogFactory.getLog(LuceneQueryFactory.class);
	/**
	 * One parser is shared by every factory and thread, and each call sets its input and flag, so
	 * every use must hold its lock.
	 */
	private static CNLPQueryParser parser = CNLPQueryParser
			.getInstance();
	private static final String CONTENTS_FIELD = StandardContentHandler.CONTENTS_SECTION;
	private static final String FEEDBACK_FIELD = "feedback";

	public Object getQuery(String queryContent, boolean searchFeedback) {
		return null;
	}

	public Object getQuery(CNLPQuery query, boolean searchFeedback) {
		// Holding the lock across all three calls stops another thread from swapping input or flag
		// before getQuery reads them.
		synchronized (parser) {
			parser.setSearchFeedback(searchFeedback);
			parser.setInput(query);
			return parser.getQuery();
		}
	}

	public Object getQuery(List terms, boolean searchFeedback) {
		BooleanQuery comboQuery = new BooleanQuery();
		for (Iterator iter = terms.iterator(); iter.hasNext();) {
			Term element = (Term) iter.next();
			TermQuery saQuery = new TermQuery(new org.apache.lucene.index.Term(
					CONTENTS_FIELD, element.getText()));
			// Both booleans false make each clause optional, so matching any one term is enough;
			// with searchFeedback, 3 terms give 6 clauses.
			comboQuery.add(saQuery, false, false);
			if (searchFeedback) {
				comboQuery
						.add(
								new TermQuery(new org.apache.lucene.index.Term(
										FEEDBACK_FIELD, element.getText())),
								false, false);
			}
		}
		return comboQuery;
	}

	public Object getQuery(List terms) {
		BooleanQuery comboQuery = new BooleanQuery();
		for (Iterator iter = terms.iterator(); iter.hasNext();) {
			Term element = (Term) iter.next();
			TermQuery saQuery = new TermQuery(new org.apache.lucene.index.Term(
					CONTENTS_FIELD, element.getText()));
			comboQuery.add(saQuery, false, false);
		}
		return comboQuery;
	}

	public String getQueryString(String standardIdentifier) {
		return null;
	}

	public String getQueryString(CNLPQuery query) {
		// Feedback is off here; a null parse gives null rather than a NullPointerException.
		Query lQuery = (Query) getQuery(
				query, false);
		if (lQuery != null)
			return lQuery.toString();
		else
			return null;
	}
}
