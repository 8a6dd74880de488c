package org.ixtetec.casaa.gui.view;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.standards.StandardsTreeModel;

/**
 * Listens for selection of a new standard in the StandardsTree. This means
 * that the current standard has changed and all other components should also
 * update.
 */
public class StandardsSelectionListener implements TreeSelectionListener {

  private static Log log = LogFactory.getLog(StandardsSelectionListener.class);

  private AssignmentTool assignmentTool;

  public StandardsSelectionListener(AssignmentTool assignmentTool) {
    this.assignmentTool = assignmentTool;
  }

  public void valueChanged(TreeSelectionEvent e) {

    TreePath path = e.getNewLeadSelectionPath();

    if (path != null) {
      StandardsTreeModel.StandardsTreeNode node =
            (StandardsTreeModel.StandardsTreeNode) path.getLastPathComponent();

      if (node != null) {
        assignmentTool.setCurrentStandard(node.getStandard());
        assignmentTool.doDisplayCurrentStandard();
      }

    }

  }

}
