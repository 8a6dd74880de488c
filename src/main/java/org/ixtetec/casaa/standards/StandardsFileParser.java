/*
 * Declares an interface that takes input as a File or a String and returns standards as a raw map,
 * leaf and root collections, indexable text and a document.
 */
package org.ixtetec.casaa.standards;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public interface StandardsFileParser {
	public void setInput(File f);
	public void setInputString(String s);
	public Map getStandardsMap();
	public Collection getLeaves();
	public Collection getRoots();
	public String getIndexableText(Standard s);
	public String getIndexableText(Standard s, Map map);
	public StandardDocument getStandardDocument();
}
