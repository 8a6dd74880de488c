/*
 * A TermFilter that does nothing: filterTerms leaves the list untouched and init ignores its name.
 */
package org.ixtetec.casaa.index.feedback;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DummyTermFilter implements TermFilter{

	private static Log log = LogFactory.getLog(DummyTermFilter.class);
	
	public DummyTermFilter() {
		super();
	}

	/**
	 * @see org.ixtetec.casaa.index.feedback.TermFilter#filterTerms(java.util.List)
	 */
	public void filterTerms(List terms) {
	}

	public void init(String termFilterName) {
		
	}
}
