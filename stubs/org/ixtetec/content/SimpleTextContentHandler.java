/* Stand-in for the maker's org.ixtetec.content library (not published here): written from CASAA's callers. */
package org.ixtetec.content;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.utils.files.FileHelper;

/**
 * Plain text: the whole input is the section <code>contents</code>.
 */
public class SimpleTextContentHandler implements ContentHandler {

    public static final String CONTENTS_SECTION = "contents";

    private static Log log = LogFactory.getLog(SimpleTextContentHandler.class);

    private Map contentMap = new HashMap();

    private String name;

    private File inputFile;

    private String inputString;

    public String getContent() {
        return inputString;
    }

    public Map getContentMap() {
        return contentMap;
    }

    public File getInputFile() {
        return inputFile;
    }

    public String getInputString() {
        return inputString;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void init() {
        contentMap.clear();
    }

    public void setInput(File inputFile) {
        this.inputFile = inputFile;
        try {
            setInput(FileHelper.fileToString(inputFile));
        } catch (IOException e) {
            log.error("Failed to read " + inputFile, e);
        }
    }

    public void setInput(String input) {
        inputString = input;
        if (input != null) {
            contentMap.put(CONTENTS_SECTION, input);
        }
    }

    public String getContent(String sectionName) {
        return (String) contentMap.get(sectionName);
    }

    public String[] getSectionNames() {
        return (String[]) contentMap.keySet().toArray(new String[contentMap.size()]);
    }
}
