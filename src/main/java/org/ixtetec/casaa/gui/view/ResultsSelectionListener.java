/*
 * Reacts to selection changes in one Swing list selection model by asking the AssignmentTool to
 * display the current standard, ignoring events from any other source.
 */
package org.ixtetec.casaa.gui.view;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ListSelectionListener for displaying standards to results
 */
public class ResultsSelectionListener implements ListSelectionListener {

  private static Log log = LogFactory.getLog(ResultsSelectionListener.class);

  private AssignmentTool assignmentTool;
  private ListSelectionModel selectionModel;


  public ResultsSelectionListener(AssignmentTool assignmentTool, ListSelectionModel selectionModel) {

    this.assignmentTool = assignmentTool;
    this.selectionModel = selectionModel;

  }


  public void valueChanged(ListSelectionEvent e) {


    // Identity comparison, so events from other models that share this listener are dropped.
    if (selectionModel == e.getSource()) {

      if (e.getFirstIndex() >= 0) {
        // Runs on every qualifying event, including intermediate ones while the selection is still
        // adjusting, since getValueIsAdjusting is not checked.
        assignmentTool.displayCurrentStandard();
      }

    }

  }


}
