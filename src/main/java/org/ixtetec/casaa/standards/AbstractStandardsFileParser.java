/*
 * Converts an XML file or string into a DOM document and passes it to the subclass's parse method.
 * The getters only return what parse leaves in the protected standardsMap, leaves and
 * standardDocument fields.
 */
package org.ixtetec.casaa.standards;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.utils.xml.XMLHelper;
import org.w3c.dom.Document;

public abstract class AbstractStandardsFileParser implements StandardsFileParser
{
	private static Log log = LogFactory.getLog(AbstractStandardsFileParser.class);

	/** Document representing the parsed XML */
	protected Document document;

	protected Map standardsMap;
	protected Collection leaves;
	
	protected StandardDocument standardDocument;

	/**
	 * Resets earlier results before parsing and empties the collections in place, so a map or
	 * collection handed out earlier is emptied too; if conversion fails, the earlier results stay.
	 */
	public void setInput(File file)
	{
		document = XMLHelper.fileToDocument(file);
		if (document != null) {
			standardDocument = null;
            if (leaves != null) {
                leaves.clear();
            }
            if (standardsMap != null) {
                standardsMap.clear();
            }
			this.parse(document);
		}
		else {
			log.error("Failed to convert contents of file - " + file.getAbsolutePath() +
						" to " + Document.class);
		}
	}

	protected abstract void parse(Document document);

	/**
	 * Unlike setInput, this neither resets earlier results nor logs a failed conversion.
	 */
	public void setInputString(String input)
	{
		document = XMLHelper.stringToDocument(input);
		if (document != null) {
			parse(document);
		}
	}

	public Map getStandardsMap()
	{
		return standardsMap;
	}

	public Collection getLeaves()
	{
		return leaves;
	}

	public StandardDocument getStandardDocument()
	{
		return standardDocument;
	}
}
