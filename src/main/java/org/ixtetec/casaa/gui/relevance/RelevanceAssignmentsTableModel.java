package org.ixtetec.casaa.gui.relevance;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.standards.Standard;

/**
 * <p>Title: RelevanceAssignmentsTableModel</p>
 * <p>Description: TableModel implementation for displaying Standard records
 * to a user so that the user can mark each of them as relevant or not.</p>
 */
public class RelevanceAssignmentsTableModel implements TableModel {

    private static Log log =
            LogFactory.getLog(RelevanceAssignmentsTableModel.class);


    /** Number of columns required in the table model.*/
    private static final int COLUMN_COUNT = 2;

    /** Standard objects already present in the table model. */
    private Set standards = new HashSet();

    /** One RelevanceAssignmentRow per table row. */
    private List relevanceAssignments = new ArrayList();

    /** The index of the Standard object's text.*/
    private static final int STANDARD_TEXT_INDEX = 0;

    private static final String RELEVANT_COLUMN_NAME = "Relevant";
    private static final String STANDARD_TEXT_COLUMN_NAME = "Standard";

    public RelevanceAssignmentsTableModel() {

    }

    public RelevanceAssignmentsTableModel(Set standards) {
        // Rows added through this constructor are always editable.
        addStandards(standards, true);
    }

    /**
     * Adds one row per Standard not already present, in the iteration order of the given set.
     * Presence is judged by the Standard's equals and hashCode, so adding the same set twice
     * leaves the row count unchanged. Every new row starts selected. The editable flag applies
     * only to rows added by this call, and rows already present keep their earlier flag. A null
     * set is logged and adds nothing.
     */
    public void addStandards(Set standards, boolean editable) {
        if (standards != null) {
            Iterator i = standards.iterator();
            while (i.hasNext()) {
                Standard standard = (Standard) i.next();
                // The set mirrors the list so the duplicate check is a hash lookup rather than a
                // scan of every row. Both must be updated together or the check stops matching the
                // rows.
                if (!this.standards.contains(standard)) {
                    // add a record that is selected by default
                    this.relevanceAssignments.add(
                            new RelevanceAssignmentRow(standard,
                                                       Boolean.TRUE, editable));
                    this.standards.add(standard);
                }
            }
        }
        else {
            log.error("Cannot add null standards.");
        }
    }


    /**
     * Returns the number of rows in the model. A
     * <code>JTable</code> uses this method to determine how many rows it
     * should create and display. This method should be quick, as it
     * is call by <code>JTable</code> quite frequently.
     *
     * @return the number of rows in the model
     * @see #getColumnCount
     */
    public int getRowCount() {
        int rowCount = 0;
        if (this.relevanceAssignments != null) {
            rowCount = this.relevanceAssignments.size();
        }
        return rowCount;
    }

    /**
     * Returns the number of columns in the model. A
     * <code>JTable</code> uses this method to determine how many columns it
     * should create and display by default.
     *
     * @return the number of columns in the model
     * @see #getRowCount
     *
     */
    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    /**
     * Returns true if the cell at <code>rowIndex</code> and
     * <code>columnIndex</code>
     * is editable.  Otherwise, <code>setValueAt</code> on the cell will not
     * change the value of that cell.
     *
     * @param rowIndex the row whose value to be looked up
     * @param columnIndex the column whose value to be looked up
     * @return true if the cell is editable
     * @see #setValueAt
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        boolean isEditable = false;
        // Only the relevance column can be edited, and only on rows added as editable. An index at
        // or past the row count is logged and reads as not editable.
        if (isRowEditable(rowIndex) && columnIndex != this.STANDARD_TEXT_INDEX) {
                isEditable = true;
        }
        return isEditable;
    }

    /**
     * Returns the most specific superclass for all the cell values
     * in the column.  This is used by the <code>JTable</code> to set up a
     * default renderer and editor for the column.
     *
     * @param columnIndex the index of the column
     * @return the common ancestor class of the object values in the model.
     */
    public Class getColumnClass(int columnIndex) {
        Class columnClass = String.class;
        // Any column index other than the text column is treated as the relevance column, so the
        // Boolean renderer and editor apply to it.
        if (columnIndex != this.STANDARD_TEXT_INDEX) {
            columnClass = Boolean.class;
        }
        return columnClass;
    }

    /**
     * Sets the value in the cell at <code>columnIndex</code> and
     * <code>rowIndex</code> to <code>aValue</code>.
     *
     * @param aValue         the new value
     * @param rowIndex the row whose value is to be changed
     * @param columnIndex the column whose value is to be changed
     * @see #getValueAt
     * @see #isCellEditable
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // A null value is ignored and the previous selection is kept. A non-null value must be a
        // Boolean, since it is cast without a check.
        if (columnIndex != this.STANDARD_TEXT_INDEX) {
            if (aValue != null) {
                RelevanceAssignmentRow row =
                        (RelevanceAssignmentRow)this.relevanceAssignments.get(rowIndex);
                row.setSelected((Boolean)aValue);
            }
        }
        else {
            log.error("Cannot edit Standard text column.");
        }
    }

    /**
     * Returns the name of the column at <code>columnIndex</code>.  This is used
     * to initialize the table's column header name.  Note: this name does
     * not need to be unique; two columns in a table can have the same name.
     *
     * @param columnIndex  the index of the column
     * @return  the name of the column
     */
    public String getColumnName(int columnIndex) {
        String columnName = STANDARD_TEXT_COLUMN_NAME;
        if (columnIndex != this.STANDARD_TEXT_INDEX) {
            columnName = RELEVANT_COLUMN_NAME;
        }
        return columnName;
    }

    /**
     * Adds a listener to the list that is notified each time a change
     * to the data model occurs.
     *
     * @param   l           the TableModelListener
     */
    public void addTableModelListener(TableModelListener l) {

    }

    /**
     * Removes a listener from the list that is notified each time a
     * change to the data model occurs.
     *
     * @param   l           the TableModelListener
     */
    public void removeTableModelListener(TableModelListener l) {

    }

    /**
     * Removes all data items.
     */
    public void clear() {
        // Both collections are replaced together so the duplicate check stays in step with the
        // rows. A Standard added after clearing gets a fresh row.
        if (this.relevanceAssignments != null) {
            this.relevanceAssignments = new ArrayList();
        }

        if (this.standards != null) {
            this.standards = new HashSet();
        }
    }

    /**
     * Gets the Standard at the specified row index.
     * @param rowIndex the row to look up
     * @return the row's Standard, or null if it cannot be found
     */
    public Standard getStandard(int rowIndex) {
        Standard standard = null;

        int rowCount = getRowCount();
        // A row index past the end is logged and yields null rather than throwing.
        if (rowIndex < rowCount) {
            RelevanceAssignmentRow row =
                    (RelevanceAssignmentRow) this.relevanceAssignments.get(
                            rowIndex);
            if (row != null) {
                standard = row.getStandard();
            }
            else {
                log.error("Failed to get RelevanceAssignmentRow for rowIndex " +
                          rowIndex);
            }
        }
        else {
            log.error("Row index greater than row count - " + rowIndex +
                      " > " +
                      rowCount);
        }
        return standard;
    }

    /**
     * Checks whether this table model's data is empty.
     * @return True if and only if the data collection is null or empty.
     */
    public boolean isEmpty() {
        return relevanceAssignments == null || relevanceAssignments.isEmpty();
    }

    /* ---------------------- Private methods -----------------------------*/
    private boolean isRowEditable(int rowIndex) {
        boolean isRowEditable = false;
        int rowCount = getRowCount();
        if (rowIndex < rowCount) {
            RelevanceAssignmentRow row =
                    (RelevanceAssignmentRow) this.relevanceAssignments.get(
                            rowIndex);

            isRowEditable = row.isEditable();
        }
        else {
            log.error("Index greater than rowCount - " + rowIndex +
                      " >= " + rowCount);
        }

        return isRowEditable;
    }

    /**
     * Checks whether the row at the given index is marked as relevant.
     *
     * @param i the row to look up
     * @return true if the row is marked as relevant
     */
    public boolean isRowSelected(int i) {
        boolean isRowSelected = false;

        int rowCount = getRowCount();
        if (i < rowCount) {
            // Column 1 holds the relevance flag; any index other than the text column would return
            // the same value.
            Boolean isSelected = (Boolean)getValueAt(i, 1);

            if (isSelected != null) {
                isRowSelected = isSelected.booleanValue();
            }
            else {
                log.error("Failed to get isSelected for rowIndex - " + i);
            }
        }
        else {
            log.error("Index greater than rowCount - " + i + " >= " + rowCount);
        }

        return isRowSelected;
    }


    public Object getValueAt(int rowIndex, int columnIndex) {

        Object value = null;

        // An index at or past the row count yields null. Column 0 gives the Standard's text, and
        // every other column gives the row's Boolean selection.
        if (rowIndex < getRowCount()) {
            RelevanceAssignmentRow row =
                    (RelevanceAssignmentRow) this.relevanceAssignments.get(
                            rowIndex);
            if (row != null) {
                if (columnIndex == this.STANDARD_TEXT_INDEX) {
                    Standard standard = row.getStandard();
                    if (standard != null) {
                        value = standard.getText();
                    }
                    else {
                        log.
                                error(
                                "Failed to get Standard for rowIndex - " +
                                rowIndex);
                    }
                }
                else {
                    value = row.getSelected();
                }
            }
            else {
                log.error("Failed to get RelevanceAssignmentRow for rowIndex - " +
                          rowIndex);
            }
        }
        return value;
    }


    /**
     * Pairs a Standard with its relevance flag and whether the user may change that flag. The
     * two-argument constructor leaves the row editable.
     */
    class RelevanceAssignmentRow {
        private Standard standard;
        private Boolean selected;
        private boolean editable = true;

        public RelevanceAssignmentRow(Standard standard, Boolean selected) {
            this.standard = standard;
            this.selected = selected;
        }

        public RelevanceAssignmentRow(Standard standard, Boolean selected,
                                      boolean editable) {
            this.standard = standard;
            this.selected = selected;
            this.editable = editable;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public Standard getStandard() {
            return standard;
        }

        public void setStandard(Standard standard) {
            this.standard = standard;
        }

        public Boolean getSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }
    }

}
