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

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.lessonplans.LessonPlanManager;
import org.ixtetec.casaa.search.results.StandardResult;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.casaa.standards.StandardsManager;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ApplicationCommand;
import org.ixtetec.utils.strings.StringHelper;

public class TeachEnggRelevanceFileReader implements RelevanceFileReader {
	private static Log log = LogFactory.getLog(TeachEnggRelevanceFileReader.class);
	private StandardsManager sManager;
	private LessonPlanManager lpManager;
	private RelevanceManager rManager;
	private static final String TAB = "\t";
	
	
	public TeachEnggRelevanceFileReader() {
		init();
		
	}
	
	/**
	 * A failed getInstance is only logged. The field stays null and construction goes on.
	 */
	private void init() {
		sManager = StandardsManager.getInstance();
		try {
			lpManager = LessonPlanManager.getInstance();
		} catch (Exception e) {
			log.error("Failed to get LessonPlanManager", e);
		}
		
		try {
			rManager = RelevanceManager.getInstance();
		} catch (Exception e) {
			log.error("Failed to get RelevanceManager.", e);
		}
		
	}
	
	/**
	 * Uses the given managers as they are, without calling init.
	 */
	public TeachEnggRelevanceFileReader(StandardsManager sManager, LessonPlanManager lpManager,
			RelevanceManager rManager) {
		this.sManager = sManager;
		this.lpManager = lpManager;
		this.rManager = rManager;
	}

	/**
	 * Clients can call this method to save the teach-engg relevance assignments
	 * stored in <code>file</code>, using <code>assignmentTool</code> to search
	 * for the listed standards.
	 */
	public void saveRelevanceAssignments(File file, RelevanceManager relevanceManager,
			AssignmentTool assignmentTool) {
		// A directory is only logged; nothing is thrown to the caller.
		if (!file.isDirectory()) {
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				if (reader != null) {
					String lineRead = null;
					while (((lineRead = reader.readLine()) != null)) {
						// StringTokenizer skips empty fields, so two adjacent tabs count as one.
						// An empty course column would shift the grade levels into the course slot
						// and the standards into the grade slot.
						StringTokenizer st = new StringTokenizer(lineRead, TAB);
						String docType = null;
						if (st.hasMoreTokens()) {
							// get doc-type
							docType = st.nextToken();

							String url = "";
							LessonPlan lp = null;
							if (st.hasMoreTokens()) {
								// Get url.
								url = st.nextToken();
								List urls = new ArrayList();
								urls.add(url);
								// Fetch the lesson plan for the url str.
								lp = lpManager.getLessonPlan(urls);
								// An unknown url creates a new lesson plan. If creation returns no
								// id, the line is skipped.
								if (lp == null) {
									// No lesson plan. Create one
									String id = lpManager.addLessonPlan(urls);
									if (id != null) {
										lp = lpManager.getLessonPlan(id);
									} else {
										log.error("Failed to obtain lessonplan for urls - " + urls);
										continue;
									}
								}
							} else {
								// No url found. Invalid line.
								log.error(" Bad line. No url found in line - " + lineRead);
								continue;
							}

							String standardsString = "";
							// A line with only doc-type and url still gets a lesson plan but no
							// standards. Grade levels must be present before any standard is read.
							if (st.hasMoreTokens()) {
								st.nextToken(); // Course - ignore it
								// Get grade level
								if (st.hasMoreTokens()) {
									String gradeLevels = st.nextToken();
									int startGrade = getStartGrade(gradeLevels);
									int endGrade = getEndGrade(gradeLevels);
									log.info("Start Grade: " + startGrade);
									log.info("End Grade: " + endGrade);
									
									// get standard string.
									if (st.hasMoreTokens()) {
										standardsString = st.nextToken();
										
										// Next Populate relevant standards.
										// Standard text strings are separated
										// by ';'
										StringTokenizer stdTokenizer = 
											new StringTokenizer(standardsString, ";");
										while (stdTokenizer.hasMoreTokens()) {
											String stdString = stdTokenizer.nextToken();
											// Any exception other than CommandException leaves
											// this call and ends reading of the whole file at the
											// catch below. Earlier lines are not undone.
											addRelevantStandard(stdString, assignmentTool, 
													lp, startGrade, endGrade);
											
										}
									}
								}

							}
						}
					}

				}
			} catch (FileNotFoundException e) {
				log.error("File not found - " + file.getAbsolutePath(), e);
			} catch (IOException e) {
				log.error("Failed to read file -  " + file.getAbsolutePath(), e);
			} catch (Exception e) {
				// This also catches failures from the lesson plan and relevance managers, so one
				// failing line stops the rest of the file.
				log.error("Failed to add relevance assignments.", e);
			}

		} else {
			log.error("Cannnot process directories. Please select a single file.");
		}
	}
	
	/**
	 * Returns the starting grade value found in gradeLevels
	 * @param gradeLevels
	 * @return the start grade, or -1 if none could be parsed
	 */
	private int getStartGrade(String gradeLevels) {
		// Returns -1 when no number is found. Without '(' the index is -1, so "9-12" still yields
		// 9, and "*(9-12)" yields 9 as well.
		int startGrade = -1;
		// Ignore the asterisk.
		// Pick up the first number between (  and -
		int start = gradeLevels.indexOf('(');
		int end = gradeLevels.indexOf('-');
		// start < end also rejects a missing '-', because indexOf then returns -1.
		if (( (start + 1) < gradeLevels.length()) && (start < end)) {
			String substring = gradeLevels.substring((start + 1), end);
			if (substring != null) {
				try {
					startGrade = Integer.parseInt(substring);
				} catch (NumberFormatException nfe) {
					// Ignore.
				}
			}
		}
		return startGrade;
	}
	
	/**
	 * Returns the end grade found in gradeLevels.
	 * @param gradeLevels
	 * @return the end grade, or 12 if none could be parsed
	 */
	private int getEndGrade(String gradeLevels) {
		// Returns 12 when no number is found. "*(9-10)" yields 10, but "9-10" has no ')' and so
		// yields 12.
		int endGrade = 12;
		
		// Pick up the characters between - and )
		int start = gradeLevels.indexOf('-');
		int end = gradeLevels.indexOf(')');
		if (((start + 1) < gradeLevels.length()) && (start < end)) {
			String substring = gradeLevels.substring((start + 1), end);
			if (substring != null) {
				try {
					endGrade = Integer.parseInt(substring);
				} catch (NumberFormatException nfe) {
					// Ignore
				}
			}
		}
		return endGrade;
	}
	
	/**
	 * Searches for the standard described by <code>stdString</code> with the
	 * assignment tool and, on a near exact match, adds the matching standards
	 * as relevant standards of <code>lp</code>.
	 * @param stdString
	 * @param assignmentTool
	 * @throws Exception 
	 */
	private void addRelevantStandard(String stdString, AssignmentTool assignmentTool, LessonPlan lp,
			int startGrade, int endGrade) throws Exception {
		// standard string is of the format 
		// - AAAS: Biology: 9-12: 1.3 Function by Modeling
		// where AAAS is author, Biology is topic, 9-12 is grade levels 
		// and all after the semicolon is the text for the standard in question.
		// Tokenize this to get author and topic.
		StringTokenizer stdTxtTokenizer = new StringTokenizer(stdString, ":");
		if (stdTxtTokenizer.hasMoreTokens()) {
			String author = stdTxtTokenizer.nextToken();
			if (stdTxtTokenizer.hasMoreTokens()) {
				String topic = stdTxtTokenizer.nextToken();
				// Check for a special case. Currently, the AssignmentTool
				// allows me to select a topic only as 'Math' (not Mathematics).
				// For this case, set topic to 'Math' instead of Mathematics.
				// TODO:Fix this later.
				if (topic.equalsIgnoreCase("mathematics")) {
					topic = "Math";
				}
				
				if (stdTxtTokenizer.hasMoreTokens()) {
					String stdText = stdTxtTokenizer.nextToken();
					// With four or more colon-separated parts, the fourth part is the text.
					// Anything after a further ':' inside the text is dropped.
					if (stdTxtTokenizer.hasMoreTokens()) {
						// that was the grade levels: the text follows them
						stdText = stdTxtTokenizer.nextToken();
					}
					// The assignment tool searches for the text
					// in isolation, without using the text in the
					// code. We have to use stdText from above.
					// However, we need to strip off the code that
					// appears at the end of stdText string.
					// This is given by something like (09.04.04)
					// at the end.
					int index = stdText.lastIndexOf(" ");
					if (index >= 0) {
						stdText = stdText.substring(0, index);
					}
					
					assignmentTool.setSearchFieldText(stdText);
					assignmentTool.setAuthorComboBox(author);
					assignmentTool.setTopicComboBox(topic);
					assignmentTool.setUseText(true);
					
					assignmentTool.setStartGrade(startGrade);
					assignmentTool.setEndGrade(endGrade);
					
					ApplicationCommand assignCommand = assignmentTool.getAssignCommand();
					try {
						// Now, actually execute the standard search.
						assignCommand.execute();
						
						// Get the top scoring standard.
						JTable resultsTable = assignmentTool.getResultsTable();
						resultsTable.getSelectionModel().setSelectionInterval(0, 0);
						TableModel resultsModel = resultsTable.getModel();
						// the tool's search adds feedback clauses, which lower an exact match's score: check without them
						StandardResult[] results = assignmentTool.getSearcher(false).getStandardResults(stdText,
								startGrade, endGrade, author, topic, false);
						// No result counts as score 0, which is below the 0.99 threshold, so the
						// standard is logged as not found.
						String scoreString = String.valueOf(results != null && results.length > 0 ? results[0].getScore() : 0);
						if (scoreString != null) {
							double score = Double.parseDouble(scoreString);
							if (score >= 0.99) {
								// The scores that have been given out by RelevanceSearch appear to
								// be reliable. We don't usually see scores above 0.99, unless
								// there is a string match. In such a case, the relevant standards 
								// of that standard are likely to be the relevant standards for this 
								// LP. 
								Standard standard = assignmentTool.getCurrentStandard();
								// stdText has newlines and other junk. Remove these.
								stdText = stripText(stdText);
								Set standards = getRelevantStandards(stdText, standard, startGrade, endGrade);
								if (standards != null && !standards.isEmpty()) {
									// Add these to the list of relevant standards.
									rManager.addRelevanceAssignment(lp, standards, RelevanceFileType.TEACH_ENGG_FILE.getUser());
								} else {
									// Neither the found standard nor any of its parents
									// has text matching stdText.
									log.error("No relevant standards with matching strings for - " 
											+ stdText + " starting from standard " + standard.toString());
								}

							} else {
								// No relevant standard was found. Output error.
								log.error("No relevant standard found for string - " + stdString);
							}
						}
					} catch (CommandException e) {
						// Only a failed search is handled here; other exceptions reach the caller.
						log.error("Failed to execute search.", e);
					}
				}
			}
		}
	}
	
	/**
	 * Given <code>standard</code> which was selected on the matching of the string <code>stdToMatch</code>,
	 * if the text of <code>standard</code> matches <code>stdToMatch</code>, this method sets the 
	 * returned set to include only <code>standard</code>. Otherwise, go up to the first parent of <code>standard</code>
	 * which contains a match (exact or partial or substring) and set that to be the relevant standard, else
	 * (if no parent contains that string), return an empty set.
	 * @param stdToMatch
	 * @param standard
	 * @return the set of relevant standards
	 */
	private Set getRelevantStandards(String stdToMatch, Standard standard, int startGrade, int endGrade) {
		// Holds at most one standard: either this one or what the climb through the parents
		// returns. Climbing stops at the first match, at a null parent, or at a parent whose text
		// is null.
		Set relStandards = new HashSet();
		String text = standard.getText();
		if (text != null) {
			text = stripText(text);
			if (text.equalsIgnoreCase(stdToMatch) || isPartialMatch(stdToMatch, text)) {
				// text is a substring of <code>stdToMatch</code> or vice-versa. This is a match
				relStandards.add(standard);
			} else {
				// Try to match text of parent of standard. 
				// Ugly kludge to keep climbing upwards from <code>standard</code> until
				// a match (partial) with <code>stdToMatch</code> is found.
				
				Standard parent  = sManager.getParent(standard);
				if (parent != null && parent.getText() != null) {
					// Continue recursively.
					relStandards.addAll(getRelevantStandards(stdToMatch,
							parent, startGrade, endGrade));
				}
			}
		} else {
			log.error("Failed to get text for standard - " + standard.getIdentifier());
		}

		return relStandards;
	}
	
	private String stripText(String text) {
		text = text.trim();
		// Removes every space, not only the outer ones, so "Function by Modeling" becomes
		// "FunctionbyModeling". Tabs are kept.
		text = text.replaceAll(" ", "");
		text = text.replaceAll(StringHelper.LINE_SEP, "");
		text = text.replaceAll("\n\r", "");
		text = text.replaceAll("\n", "");
		text = text.replaceAll("\r", "");
		return text;
	}
	/**
	 * Returns true if <code>text</code> is a partial match for <code>stdText</code>, otherwise false.
	 * @param stdText
	 * @param text
	 * @return
	 */
	private boolean isPartialMatch(String stdText, String text) {
		// An empty string is found at index 0 of any string, so a standard whose stripped text is
		// empty matches every stdText.
		if (stdText.indexOf(text) < 0 && text.indexOf(stdText) < 0) {
			// No match in either direction
			return false;
		}
		return true;
	}
}
