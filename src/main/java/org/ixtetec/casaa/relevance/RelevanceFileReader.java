package org.ixtetec.casaa.relevance;

import java.io.File;

import org.ixtetec.casaa.gui.view.AssignmentTool;

/**
 * This is the interface for relevance file readers.
 */
public interface RelevanceFileReader
    {
    void saveRelevanceAssignments(File file, RelevanceManager manager, AssignmentTool tool);
}
