package org.ixtetec.casaa.relevance;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.utils.strings.StringHelper;

/**
 * Reads lines made of urls split on URL_SEPARATOR, then SERIALIZE_SEPARATOR, then standard
 * identifiers, each preceded by SERIALIZE_SEPARATOR.
 */
public class ToolAssignmentsFileReader implements RelevanceFileReader {

	private static Log log = LogFactory.getLog(ToolAssignmentsFileReader.class);
	public ToolAssignmentsFileReader() {
		
	}
	
	/**
	 * Clients can use this method to save relevance asssignments from <code>file</code>
	 * to RelevanceManager. The manager of AssignmentTool is used to
	 * convert the identifiers obtained in <code>file</code> to Standard objects.
	 */
	public void saveRelevanceAssignments(File file,
			RelevanceManager relevanceManager, AssignmentTool assignmentTool) {
		// There is no directory check here. Opening a directory makes FileReader throw
		// FileNotFoundException, which is logged below.
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			if (reader != null) {
				String line = null;
				while ((line = reader.readLine()) != null) {
					// get the substring before <-->. This will contain the lesson plan
					// urls.
					int index = line.indexOf(RelevanceAssignment.SERIALIZE_SEPARATOR);
					// A line without the separator is logged and skipped.
					String lessonPlanUrls = index >= 0 ? line.substring(0, index) : null;
					if (lessonPlanUrls != null) {
						// Get the lesson Plan
						// Assume that lesson plan urls are given by several urls
						// separated by ';'
						List urls = new ArrayList();
						// StringTokenizer drops empty pieces, so repeated separators give no empty
						// url.
						StringTokenizer urlSt = new StringTokenizer(lessonPlanUrls, String.valueOf(RelevanceAssignment.URL_SEPARATOR));
						while (urlSt.hasMoreTokens()) {
							urls.add(urlSt.nextToken());
						}
						
						if (!urls.isEmpty()) {	
							// Next, get the Standards.
							Set standards = new HashSet();
							// Start looking after the first occurrence of <-->
							int current = index + RelevanceAssignment.SERIALIZE_SEPARATOR.length();
							// Look for next occurrence of <-->
							int next = line.indexOf(RelevanceAssignment.SERIALIZE_SEPARATOR, current);
							// With sep for SERIALIZE_SEPARATOR, "u sep A sep B" gives identifiers
							// "A" and then "B". A trailing sep ends the loop without an empty
							// identifier, but two adjacent seps in the middle yield an empty one,
							// which is still looked up.
							while (current < line.length()) {
								if (next < 0) {
									next = line.length();
								}
								// Get the Standard ID.
								String identifier = line.substring(current, next);
								if (identifier != null) {
									// Trim this.
									identifier = identifier.trim();
									// Use the StandardsManager to convert this to a Standard object.
									Standard standard = assignmentTool.getManager().getStandard(identifier);
									if (standard != null) {
										standards.add(standard);
									} else {
										log.error("Failed to obtain Standard for id: " + identifier);
									}
								}
								// Steps past the separator. When next was line.length, current
								// lands beyond the end and the loop stops.
								current = next + RelevanceAssignment.SERIALIZE_SEPARATOR.length();
								next = line.indexOf(RelevanceAssignment.SERIALIZE_SEPARATOR, current);
								
							}
							
							
							if (!standards.isEmpty()) {
								// yea we have both non-empty urls and non-empty standards. add this
								// assignment to relevanceManager
								try {
									// A failing line is logged, and the next line is still read.
									relevanceManager.addRelevanceAssignment(urls, standards, RelevanceFileType.TOOL_ASSIGNMENTS_FILE);
								} catch (Exception e) {
									log.error("Failed to add relevance assignment for urls - " 
											+ urls + StringHelper.LINE_SEP + " and standards " + standards, e);
								}
							} else {
								// Bad assignment. Output error
								log.error("Bad assignment - No relevant standards found for line - " + line);
							}


						} else {
							log.error("No urls found in assignment line - " + line);
						}
						
					} else {
						// This is not a valid line.
						// Just log an error output
						log.error("No <--> found in line : " + line);
					}
				}
				
			} else {
				log.error("Failed to create reader for file @ "
						+ file.getAbsolutePath());
			}
		} catch (FileNotFoundException e) {
			log.error("Failed to create reader for file @ "
					+ file.getAbsolutePath(), e);
		} catch (IOException e) {
			// A read error ends processing. Lines already handed to relevanceManager are not
			// undone here.
			log.error("Failed to read line from file @ "
					+ file.getAbsolutePath(), e);
		}

	}

}
