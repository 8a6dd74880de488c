/* Stand-in for the maker's org.ixtetec.collMgmt library (not published here): written from CASAA's callers. */
package org.ixtetec.collMgmt.index;

import org.ixtetec.content.ContentHandler;

/**
 * Turns the sections of a filled ContentHandler into an indexable record.
 */
public interface ContentProcessor {

    void setInput(ContentHandler handler);

    void process();
}
