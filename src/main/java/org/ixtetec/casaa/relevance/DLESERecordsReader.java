/*
 * Reads XML relevance records from one file or a directory of files and turns them into relevance
 * assignments. Each itemRecord element supplies its first primaryURL text and its contentStandard
 * entries. Each entry is resolved to a Standard by running its text through the standards
 * searcher, then looking the top hit up in the standards manager and checking the texts against
 * each other. The URL is then registered with the relevance manager together with the set of
 * resolved standards. The three collaborator fields are shared by every method and must be set,
 * through the three-argument constructor or the interface method, before any file is read.
 * Failures are logged rather than thrown, so one bad file, record or entry does not stop the rest.
 */
package org.ixtetec.casaa.relevance;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.Constants;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.casaa.search.StandardsSearcher;
import org.ixtetec.casaa.search.results.StandardResult;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.casaa.standards.StandardsManager;
import org.ixtetec.utils.files.FileHelper;
import org.ixtetec.utils.files.FileSearch;
import org.ixtetec.utils.strings.StringHelper;
import org.ixtetec.utils.xml.XMLHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DLESERecordsReader implements RelevanceFileReader
{
    private static Log log = LogFactory.getLog(DLESERecordsReader.class);

    /**
     * Tag whose first occurrence inside an itemRecord gives the URL that receives the assignment.
     */
    public static final String PRIMARY_URL_TAG = "primaryURL";
    private static final String ITEM_RECORD_TAG = "itemRecord";
    private static final String CONTENT_STANDARDS_TAG = "contentStandards";
    private static final String CONTENT_STANDARD_TAG = "contentStandard";
    private RelevanceManager relManager;
    private StandardsManager stdsManager;
    /**
     * Separates author, grade band and standard text inside a contentStandard entry, for example
     * "NSES:5-8:text".
     */
    public static final String STANDARD_TEXT_DELIM = ":";
    private StandardsSearcher stdsSearcher;
    /**
     * Passed to the searcher as the topic argument, so the search is not narrowed by topic.
     */
    private static final String ALL_TOPICS = "ALL";
    /**
     * Every assignment this reader makes is tagged with this type.
     */
    private static final RelevanceFileType fileType = RelevanceFileType.DLESE_RELEVANCE_FILE;

    /**
     * Leaves all collaborators null, so saveRelevanceAssignments(File) is only usable after the
     * three-argument interface method has filled them in.
     */
    public DLESERecordsReader() {
        }

    public DLESERecordsReader(StandardsManager stdsManager, RelevanceManager relManager,
                              StandardsSearcher stdsSearcher) {
        this.stdsManager = stdsManager;
        this.relManager = relManager;
        this.stdsSearcher = stdsSearcher;
        }

    /**
     * Saves the relevance assignments of a single file or of every file in a directory.
     */
    public void saveRelevanceAssignments(File directoryOrFile) {
        // saves relevance assignments - relManager based upon the given standards - stdsManager
        if (directoryOrFile.isDirectory()) {
            // A null result from the file search means nothing is processed and nothing is logged.
            File[] files = FileSearch.getFiles(directoryOrFile, true);
            if (files != null) {
                    for (int j = 0; j < files.length; j++) {
                        File file = files[j];
                        // Each file is parsed independently, so an unreadable or malformed file
                        // only produces log entries and the loop moves on.
                        doSaveRelevance(file);
                    }
                }
            } else {
            doSaveRelevance(directoryOrFile);
            }
        }

    /**
     * This assigns relevance based upon the information in an xml file.
     * Each itemRecord element is expected to hold a primaryURL element and
     * contentStandard elements; the url is assigned the matching standards.
     */
    private void doSaveRelevance(File file) {
        String contents = null;
        try {
            contents = FileHelper.fileToString(file);
            if (contents != null) {
                Document doc = XMLHelper.stringToDocument(contents);
                if (doc != null) {
                    // get all item records
                    NodeList itemRecordList = doc.getElementsByTagName(ITEM_RECORD_TAG);
                    int number = 0;
                    // The record count is assigned inside the condition so that the loop bound and
                    // the emptiness check share one call to getLength.
                    if ((itemRecordList != null) && ((number = itemRecordList.getLength()) > 0)) {
                        for (int j = 0; j < number; j++) {
                            // save relevance information for this record
                            // get the primary url of this record
                            Element itemRecordElement = (Element)itemRecordList.item(j);
                            NodeList primaryURLList = itemRecordElement.getElementsByTagName(PRIMARY_URL_TAG);
                            if ((primaryURLList != null) && (primaryURLList.getLength() > 0)) {
                                // get the text of the first element
                                try {
                                    // Only the first primaryURL is used; any further primaryURL
                                    // elements in the record are ignored.
                                    String url = XMLHelper.getText(primaryURLList.item(0));
                                    if (url != null) {
                                        // get the content standards assigned to this item record
                                        NodeList stdsList =
                                                itemRecordElement.getElementsByTagName(CONTENT_STANDARD_TAG);
                                        int numStds = 0;
                                        if ((stdsList != null) && ((numStds = stdsList.getLength()) > 0)) {
                                            // A set is used so that two entries resolving to the
                                            // same Standard are assigned only once, provided
                                            // Standard's equality treats them as the same.
                                            Set stdsSet = new HashSet(numStds);
                                            for (int k = 0; k < numStds; k++) {
                                                // An entry that cannot be resolved is logged and
                                                // skipped, and the other entries of the same record
                                                // are still used.
                                                Standard std = getStandard((Element)stdsList.item(k));
                                                if (std != null) {
                                                    stdsSet.add(std);
                                                    } else {
                                                    log.error("No standard found for content standard - " +
                                                              j + ":" + k);
                                                    log.debug("No standard found for content standard from file @ " +
                                                              file.getAbsolutePath() + " - " + j + ":" + k);
                                                    }
                                                }
                                            // The record produces an assignment only if at least
                                            // one of its entries resolved to a standard.
                                            if (!(stdsSet.isEmpty())) {
                                                // The relevance manager takes a list of URLs, so the
                                                // single URL of this record is wrapped in a
                                                // one-element list.
                                                List urls = new ArrayList();
                                                urls.add(url);
                                                relManager.addRelevanceAssignment(urls, stdsSet,
                                                                                  fileType);
                                                    } else {
                                                log.error("No standards found for itemRecord - " + j);
                                                }
                                            } else {
                                            log.error("No element " + CONTENT_STANDARD_TAG +
                                                      " found in itemRecord - " + j);
                                            }
                                        }
                                    } catch (Exception ex) {
                                    // Any exception from reading the URL text or from resolving
                                    // and adding this record's standards lands here, and the loop
                                    // continues with the next record.
                                    log.error("Failed to get text from primaryUrl node.", ex);
                                    }
                                } else {
                                log.error("No element " + PRIMARY_URL_TAG + " found in itemRecord - " + j);
                                }
                            }
                        } else {
                        log.error("No element " + ITEM_RECORD_TAG + " found in file @ " + file.getAbsolutePath());
                        }
                    } else {
                    log.error("Failed to created xml document for contents for file @ " + file.getAbsolutePath());
                    }
                } else {
                log.error("Failed to get contents from file @ " + file.getAbsolutePath());
                }
            } catch (IOException ioex) {
            log.error("Failed to read contents from file @ " + file.getAbsolutePath(), ioex);
            }
        }

    /**
     * This should be of the format - author:gradeBand:StandardText.
     * From this we need to extract the author and the text of the standard before performing a match.
     * It is assumed that at most one standard will be found with the given text, author, and grade range.
     */
    private Standard getStandard(Element stdElem) {
        Standard standard = null;
        String contents = XMLHelper.getText(stdElem);
        if (contents != null) {
            // The tokenizer only checks that author, grade band and text are present; consecutive
            // delimiters produce no empty tokens, so "NSES::5-8:x" still yields a grade band of
            // "5-8".
            StringTokenizer st = new StringTokenizer(contents, STANDARD_TEXT_DELIM);
            if (st.hasMoreTokens()) {
                // get the author of the standard
                String author = st.nextToken();
                // Any author token that contains "NSES", such as "NSES-2", is replaced by the
                // common NSES author constant used by the searcher.
                if (author.indexOf("NSES") >= 0) {
                    author = Constants.NSES_AUTHOR;
                    }
                // get the grade range
                if (st.hasMoreTokens()) {
                    String gradeBand = st.nextToken();
                    // For "5-8" the range is 5 to 8; with no dash, as in "K", the start is -1 and
                    // the end 12.
                    int startGrade = getStartGrade(gradeBand);
                    int endGrade = getEndGrade(gradeBand);
                    // get the standard text - the text after the last delimiter
                    if (st.hasMoreTokens()) {
                        String stdsTexts = contents;
                        // The text is taken after the last delimiter, not from the third token, so
                        // for "NSES:5-8:A:B" only "B" is searched.
                        int index = stdsTexts.lastIndexOf(STANDARD_TEXT_DELIM);
                        // Requires a delimiter after the first character and at least one
                        // character after it; a trailing delimiter leaves the standard unresolved.
                        if ((index > 0) && ((index + 1) < stdsTexts.length())) {
                            String stdsText = stdsTexts.substring(index + 1);
                            if (stdsText != null) {
                                try {
                                    StandardResult[] results =
                                            stdsSearcher.getStandardResults(stdsText, startGrade, endGrade, author,
                                                                            ALL_TOPICS, false);
                                    if ((results != null) && (results.length > 0)) {
                                        // get standard - this assumes that the highest matching standard
                                        // will be the matching standard - this may not always be the case -
                                        // so use a strict threshold of .99
                                        if (results[0].getScore() > 0.99) {
                                            String identifier = results[0].getStandardIdentifier();
                                            if (identifier != null) {
                                                standard = stdsManager.getStandard(identifier);
                                                if (standard != null) {
                                                    // Even a high-scoring hit is dropped unless its
                                                    // stored text also matches the entry text under the
                                                    // checks in isMatchingStandard.
                                                    if (!(isMatchingStandard(standard, stdsText))) {
                                                        standard = null;
                                                        }
                                                    } else {
                                                    log.error("No standard with identifier - " + identifier +
                                                              " found.");
                                                    }
                                                }
                                            }
                                        } else {
                                        log.error("No standard found with standard text: " + stdsText);
                                        }
                                    } catch (Exception ex) {
                                    log.error("Failed to get results for standard text: " + stdsText, ex);
                                    }
                                } else {
                                log.error("No last standardText found for standardTexts - " + stdsTexts);
                                }
                            } else {
                            log.error("No " + STANDARD_TEXT_DELIM + " found in standardTexts - " + stdsTexts);
                            }
                        } else {
                        log.error("No standardTexts found in contentStandard " + contents);
                        }
                    } else {
                    log.error("No grade band found in contentStandard " + contents);
                    }
                } else {
                log.error("No author found in contentStandard - " + contents);
                }
        } else {
            log.error("Failed to get contents from contentStandard element.");
            }
        return standard;
        }

    /**
     * Returns the number after the first dash, or 12 when there is no dash, the dash is first or
     * last, or StringHelper.getInt falls back to its default; "9-12" gives 12 and "5-" gives 12.
     */
    private int getEndGrade(String gradeBand) {
        int endGrade = 12;
        int index = gradeBand.indexOf('-');
        if ((index > 0) && ((index + 1) < gradeBand.length())) {
            endGrade = StringHelper.getInt(gradeBand.substring(index + 1), 12);
            }
        return endGrade;
        }

    /**
     * Returns the number before the first dash, or -1 when there is no dash, the dash comes first,
     * or StringHelper.getInt falls back to its default; "5-8" gives 5 and "-8" gives -1.
     */
    private int getStartGrade(String gradeBand) {
        int startGrade = -1;
        int index = gradeBand.indexOf('-');
        if ((index > 0) && (index < gradeBand.length())) {
            startGrade = StringHelper.getInt(gradeBand.substring(0, index), -1);
            }
        return startGrade;
        }

    /**
     * Tries three checks in order, each more lenient than the last: a case-insensitive exact
     * match, then the same comparison after stripping both texts, then substring containment of
     * the stripped texts in either direction.
     */
    private boolean isMatchingStandard(Standard std, String stdText) {
        boolean isMatchingStd = false;
        String text = std.getText();
        if (text != null) {
            if (text.equalsIgnoreCase(stdText)) {
                isMatchingStd = true;
                } else {
                // Both texts are stripped before comparing, so "Heat, energy." and "heat energy"
                // both become "heatenergy" and match.
                text = stripText(text);
                stdText = stripText(stdText);
                if (text.equalsIgnoreCase(stdText)) {
                    isMatchingStd = true;
                    } else {
                    // check for a partial match - standard text may not have been split out
                    if (isPartialMatch(stdText, text)) {
                        isMatchingStd = true;
                        } else {
                        log.error("No partialMatch found " + stdText + " <--> " + text);
                        }
                    }
                }
            } else {
            log.error("Standard - " + std.getIdentifier() + " has no text.");
            }
        return isMatchingStd;
        }

    /**
     * Removes whitespace, punctuation and line separators so texts can be compared.
     */
    private String stripText(String text) {
        // replaceAll treats each pattern as a regular expression, which is why the period is
        // escaped; StringHelper.LINE_SEP is also applied as a pattern.
        text = text.trim();
        text = text.replaceAll(" ", "");
        text = text.replaceAll("\t", "");
        text = text.replaceAll("\\.", "");
        text = text.replaceAll(":", "");
        text = text.replaceAll(";", "");
        text = text.replaceAll(",", "");
        text = text.replaceAll("-", "");
        text = text.replaceAll("\"", "");
        text = text.replaceAll("'", "");
        text = text.replaceAll("`", "");
        text = text.replaceAll("\\n", "");
        text = text.replaceAll(StringHelper.LINE_SEP, "");
        text = text.replaceAll("\n\r", "");
        text = text.replaceAll("\n", "");
        text = text.replaceAll("\r", "");
        return text;
        }

    /**
     * Returns true when either string occurs inside the other, for example "heatenergy" inside
     * "heatenergyandmotion".
     */
    private boolean isPartialMatch(String stdText, String text) {
        boolean isPartialMatch = false;
        // if one is a substring of the other
        if ((stdText.indexOf(text) >= 0) || (text.indexOf(stdText) >= 0)) {
            isPartialMatch = true;
            }
        return isPartialMatch;
        }

    /**
     * Takes the managers from the assignment tool and saves the relevance assignments
     * of the given file or directory.
     */
    public void saveRelevanceAssignments(File directory, RelevanceManager relManager, AssignmentTool tool) {
        // The interface entry point replaces all three collaborators on each call, taking the
        // standards manager and searcher from the tool, and then runs the same file or directory
        // logic.
        this.stdsManager = tool.getManager();
        this.stdsSearcher = tool.getSearcher(false);
        this.relManager = relManager;
        saveRelevanceAssignments(directory);
        }
    }
