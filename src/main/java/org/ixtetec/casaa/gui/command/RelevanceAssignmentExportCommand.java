/*
 * Exports relevance assignments as term lists to a text file. For each assignment it writes a
 * lesson plan line and then one line per relevant standard. The lesson plan line holds the plan's
 * URLs and the keyword stems from the L2L text tagger. Each standard's line holds its identifier
 * and the terms from its contents term vector in the Lucene index. The L2L instance is created
 * lazily and kept across runs. The index reader is opened by addIndexTerms on first need and
 * closed at the end of execute. Assignments with no lesson plan, no text or no tagger output are
 * logged and skipped.
 */
package org.ixtetec.casaa.gui.command;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermFreqVector;
import org.ixtetec.casaa.gui.view.AssignmentTool;
import org.ixtetec.casaa.index.StandardContentHandler;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.relevance.RelevanceAssignment;
import org.ixtetec.casaa.relevance.RelevanceManager;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.casaa.tt.TTManager;
import org.ixtetec.l2l.L2L;
import org.ixtetec.l2l.def.CNLPQuery;
import org.ixtetec.l2l.def.KeywordsType;
import org.ixtetec.l2l.def.PartsType;
import org.ixtetec.tt.TT;
import org.ixtetec.utils.command.AbstractCommand;
import org.ixtetec.utils.command.CommandException;
import org.ixtetec.utils.command.application.ApplicationCommand;
import org.ixtetec.utils.files.FileHelper;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.strings.StringHelper;

public class RelevanceAssignmentExportCommand extends AbstractCommand implements
		ApplicationCommand 
{
	private static Log log = LogFactory.getLog(RelevanceAssignmentExportCommand.class);
	
	private AssignmentTool assignmentTool;
	
	/**
	 * Created on the first execute and reused later; while it stays null, every run asks TTManager
	 * again.
	 */
	private L2L l2l;
	
	/**
	 * Resolved from the property once at construction, falling back to dump.txt, so a later
	 * property change needs a new command.
	 */
	private File outputFile;
	
	private static final String OUTPUT_FILE_KEY = RelevanceAssignmentExportCommand.class.getName() + ".output.file";
	
	/**
	 * Shared by addIndexTerms and execute: opened lazily for the first standard and closed and
	 * nulled at the end of execute, so each run opens a fresh reader.
	 */
	private IndexReader reader;
	
	public RelevanceAssignmentExportCommand(AssignmentTool assignmentTool) {
		this.assignmentTool = assignmentTool;
		this.outputFile = new File(PropertyHolder.getProperty(OUTPUT_FILE_KEY, "dump.txt"));
	}
	public void execute() throws CommandException {
		RelevanceManager relManager = assignmentTool.getRelevanceManager();
		if (l2l == null)
			l2l = getL2L();
		if (l2l == null)
			throw new CommandException("TextTagger is not available. Failed to export relevance assignments terms.");
		
		if (relManager != null) {
			Collection relAssignments = relManager.getRelevanceAssignments();
			if (relAssignments != null) {
				Iterator iterator = relAssignments.iterator();
				while (iterator.hasNext()) {
					RelevanceAssignment relAssignment = (RelevanceAssignment) iterator.next();
					LessonPlan lessonPlan = relAssignment.getLessonPlan();
					if (lessonPlan != null){
						String text = lessonPlan.getText();
						if (text != null) {
							CNLPQuery cnlpQuery = l2l.getL2L(text, false);
							if (cnlpQuery != null) {
								// One buffer per assignment, holding the lesson plan line and then
								// one line per relevant standard, written to the file in a single
								// call.
								StringBuffer sb = new StringBuffer();
								sb.append("LESSONPLAN_URLS: ").append(lessonPlan.getUrls()).append(" TERMS: ");
								addLessonPlanTerms(cnlpQuery, sb);
								Collection standards = relAssignment.getRelStandards();
								// getRelStandards is iterated without a null check, so it must
								// return a collection, which may be empty.
								Iterator stdsIter = standards.iterator();
								while (stdsIter.hasNext()) {
									Standard standard = (Standard) stdsIter.next();
									sb.append("RELEVANT_STANDARD: ").append(standard.getIdentifier()).append(" TERMS: ");
									addIndexTerms(standard, sb);
									sb.append(StringHelper.LINE_SEP);
								}
								FileHelper.stringToFile(sb.toString(), outputFile, true);
							}
							else {
								log.error("Failed to get l2l output for lessonplan - " + lessonPlan);
							}
						}
						else {
							log.error("LessonPlan text is null.");
						}
					}
					else {
						log.error("No lessonplan associated with relevance assignment - " + relAssignment);
					}
				}
			}
			
		}
		else {
			log.error("Failed to get RelevanceManager from AssignmentTool.");
		}
		// Runs on every path through execute that gets past the tagger check, and nulling the
		// field lets addIndexTerms reopen a reader on the next run.
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				log.error("Failed to close index reader.", e);
			}
			reader = null;
		}
	}

	/**
	 * Finds the index document whose identifier field equals the standard's identifier and appends
	 * the terms of its contents term vector, separated by commas. Each failure along the way is
	 * logged and leaves the buffer unchanged, so the standard's line then has no terms.
	 */
	private void addIndexTerms(Standard standard, StringBuffer sb) {
		if (reader == null)  // closed at the end of the execute.
			reader = getIndexReader();
		try {
			// If no reader could be opened, termDocs stays null and the failure is logged in the
			// else branch below.
			TermDocs termDocs = reader != null ? reader.termDocs(new Term(StandardContentHandler.IDENTIFIER_KEY, standard.getIdentifier())) : null;
			if (termDocs != null) {
				// Only the first matching document is used, so any further documents with the same
				// identifier are ignored.
				if (termDocs.next()) {
					int doc = termDocs.doc();
					// The contents field must have been indexed with term vectors, or this returns
					// null and no terms are added.
					TermFreqVector vector = reader.getTermFreqVector(doc, StandardContentHandler.CONTENTS_SECTION);
					if (vector != null) {
						String[] terms = vector.getTerms();
						if (terms != null) {
							for (int i = 0; i < terms.length; i++) {
								String term = terms[i];
								if (term.length() > 2) {  // skip terms of two characters or fewer.
									sb.append(term);
									if (i != terms.length - 1)
										sb.append(',');
								}
							}
						}
						else {
							log.error("Bad TermVector for standard - " + standard);
						}
					}
					else {
						log.error("No TermFreqVector available for doc - " + doc + " for standard - " + standard);
					}
				}
				else {
					log.error("No TermDoc in TermDocs enumeration for standard - " + standard);
				}
			}
			else {
				log.error("Failed to obtain TermDocs for standard - " + standard);
			}
		} catch (IOException e) {
			log.error("Failed to obtain TermDocs for standard - " + standard, e);
		}
	}

	/**
	 * Opens a reader on the tool's index directory and stores it in the field. With a null
	 * directory or an IOException it returns the field unchanged, which is null when called from
	 * addIndexTerms.
	 */
	private IndexReader getIndexReader() {
		String indexDir = assignmentTool.getIndexDir();
		if (indexDir != null) {
			try {
				reader = IndexReader.open(indexDir);
			}
			catch (IOException e) {
				log.error("Failed to get searcher for index directory - " + indexDir, e);
			}
		}
		return reader;
	}

	/**
	 * Appends the stems of the tagger's keyword terms and then a line separator; with null
	 * keywords or a null term list, neither is appended.
	 */
	private void addLessonPlanTerms(CNLPQuery cnlpQuery, StringBuffer sb) {
		KeywordsType keywords = cnlpQuery.getKeywords();
		if (keywords != null) {
			List terms = keywords.getTerm();
			if (terms != null) {
				addTerms(terms, sb);
				sb.append(StringHelper.LINE_SEP);
			}
		}
		else {
			log.error("Failed to get keywords from cnlpquery.");
		}
	}

	/**
	 * Depth-first: each stem is appended with a comma, then the term's parts are handled
	 * recursively, so sub-term stems follow their parent. For example, stem A with parts B and C
	 * gives "A,B,C,".
	 */
	private void addTerms(List terms, StringBuffer sb) {
		int size = terms.size();
		for (int i = 0; i < size; i++) {
			org.ixtetec.l2l.def.Term term  = (org.ixtetec.l2l.def.Term) terms.get(i);
			sb.append(term.getStem());
			if (i != size)
				sb.append(",");
			PartsType parts = term.getParts();
			if (parts != null) {
				List subTerms = parts.getTerm();
				if (subTerms != null) {
					addTerms(subTerms, sb);
				}
			}
		}
	}

	/**
	 * Wraps a tagger obtained from TTManager with the TT_TIMEOUT argument in a new L2L, and
	 * returns null when no tagger is returned.
	 */
	private L2L getL2L() {
		L2L l2l = null;
		TT tt = TTManager.getInstance().getTT(TTManager.TT_TIMEOUT);
		if (tt != null) {
			l2l = new L2L(tt);
		}
		return l2l;
	}
}
