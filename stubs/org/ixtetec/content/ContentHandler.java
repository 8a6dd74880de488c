/* Stand-in for the maker's org.ixtetec.content library (not published here): written from CASAA's callers. */
package org.ixtetec.content;

import java.io.File;
import java.util.Map;

/**
 * Reads an input (a file or a string) into named sections of text, which a
 * ContentProcessor turns into index fields.
 */
public interface ContentHandler {

    /** @return the text of the input */
    String getContent();

    /** @return the sections: section name -> String */
    Map getContentMap();

    File getInputFile();

    String getInputString();

    String getName();

    void setName(String name);

    /** Clears the sections. */
    void init();

    void setInput(File inputFile);

    void setInput(String input);

    /** @return the text of one section */
    String getContent(String sectionName);

    String[] getSectionNames();
}
