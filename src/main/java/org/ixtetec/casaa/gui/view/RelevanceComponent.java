/*
 * Builds a Swing panel that shows a relevance table in a scroll pane, with Save and Cancel buttons
 * whose actions run commands tied to the given assignment tool. The constructor does all the
 * wiring; main only builds a one-standard table model and shows the panel in a frame without a
 * tool.
 */
package org.ixtetec.casaa.gui.view;

import java.awt.Dimension;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.gui.command.CancelRelevanceTableCommand;
import org.ixtetec.casaa.gui.command.SaveRelevanceTableCommand;
import org.ixtetec.casaa.gui.relevance.RelevanceAssignmentsTableModel;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.casaa.standards.StandardImpl;
import org.ixtetec.utils.command.Command;
import org.ixtetec.utils.command.application.ApplicationCommand;
import org.ixtetec.utils.gui.action.CommandAction;

/**
 * Component to set relevance
 */
public class RelevanceComponent extends JPanel {

  private static Log log = LogFactory.getLog(RelevanceComponent.class);

  private JButton saveButton = new JButton("Save");
  private JButton cancelButton = new JButton("Cancel");


  /**
   * Constructor.
   *
   * @param assignmentTool - parent tool
   * @param relevanceTable - JTable of items to view
   */

  public RelevanceComponent(AssignmentTool assignmentTool, JTable relevanceTable) {

    JScrollPane scrollableRelevanceTable = new JScrollPane(relevanceTable);

    // The panel is 50 pixels wider and taller than the 500x200 scroll pane, which leaves room for
    // the two buttons added after it.
    setPreferredSize(new Dimension(550, 250));

    relevanceTable.setPreferredScrollableViewportSize(new Dimension(500, 200));
    scrollableRelevanceTable.setPreferredSize(new Dimension(500, 200));
    relevanceTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    // The table model must have at least one column, or getColumn(0) fails; column 0 asks for 450
    // of the 500-pixel viewport, and the other columns share what is left.
    relevanceTable.getColumnModel().getColumn(0).setPreferredWidth(450);

    add(scrollableRelevanceTable);

    add(saveButton);
    ApplicationCommand saveCommand = new SaveRelevanceTableCommand(assignmentTool);
    // The button's own text is passed as the action name, because setAction takes the button label
    // from the action; this keeps "Save" as the label.
    saveButton.setAction(new CommandAction(saveCommand, saveButton.getText()));

    add(cancelButton);
    Command cancelCommand = new CancelRelevanceTableCommand(assignmentTool);
    cancelButton.setAction(new CommandAction(cancelCommand, cancelButton.getText()));

  }


  public static void main(String[] args) {

    Set standards = new HashSet();
    Standard standard = new StandardImpl();
    standard.setText("Test");
    standard.setIdentifier("test as much as you can.");
    standards.add(standard);

    JTable table = new JTable();
    table.setModel(new RelevanceAssignmentsTableModel(standards));

    // The tool is null here, so both buttons get commands built with no tool.
    RelevanceComponent rComp = new RelevanceComponent(null, table);

    JFrame frame = new JFrame("Test");
    frame.setContentPane(rComp);
    frame.pack();
    frame.show();

  }


}
