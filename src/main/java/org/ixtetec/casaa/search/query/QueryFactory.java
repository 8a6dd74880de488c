/*
 * Builds a search query object, of unspecified type, from a parsed query or a term list.
 */
package org.ixtetec.casaa.search.query;

import java.util.List;

import org.ixtetec.l2l.def.CNLPQuery;

public interface QueryFactory {
	public Object getQuery(CNLPQuery query, boolean searchFeedback);

	public Object getQuery(List terms, boolean searchFeedback);

}
