/*
 * A Swing table model whose columns are defined by configuration properties and whose cells are
 * held in a sparse, map-backed store. configure reads a list of column names under the class name
 * plus ".columns", then for each name looks up ".index", ".class" and ".editable" properties,
 * keying a Column by its index in columnsMap. That map drives the column count, names, classes and
 * editability. Cell values live in a Table of Rows keyed by row index, and setValueAt creates rows
 * on demand. clear drops every row but keeps the column setup, and main shows a three-column
 * example in a frame.
 */
package org.ixtetec.casaa.gui.results;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.utils.properties.PropertyHolder;

public class ResultsTableModel extends AbstractTableModel{

    private static Log log = LogFactory.getLog(ResultsTableModel.class);

/**
 * The key is the fully qualified class name plus ".columns"; main sets it to "one, two, three".
 */
private final String COLUMNS_KEY = ResultsTableModel.class.getName() +
                                      ".columns";
    private final String COLUMN_CLASS_KEY_SUFFIX = ".class";
    private final String COLUMN_INDEX_KEY_SUFFIX = ".index";

    /**
     * Configured column names in property order; they are read only while configure runs.
     */
    private List columns;

    /**
     * Maps an Integer column index to its Column. The column count is the number of entries, not
     * the highest index plus one.
     */
    private Map columnsMap = new HashMap();
    private Table table;

    private static final int UNDEFINED_INDEX = -1;

    private static final String EDITABLE_KEY_SUFFIX = ".editable";

    public ResultsTableModel(){
        configure();
    }

    private void configure() {
        table = new Table();
        // A null list means no columns are configured, so the model reports zero columns.
        columns = PropertyHolder.getListValue(
                COLUMNS_KEY);
        if (columns != null) {
            int size = columns.size();
            for (int i = 0; i < size; i++) {
                String columnName = (String)columns.get(i);
                // The class is resolved before the index is checked, so names that are later
                // skipped are still looked up.
                Class columnClass = getClass(columnName);
                int index = PropertyHolder.getIntProperty(columnName +
                        COLUMN_INDEX_KEY_SUFFIX,
                        UNDEFINED_INDEX);
                // A name with no ".index" property, or with index -1, gets no column.
                if (index != UNDEFINED_INDEX) {
                    boolean editable = PropertyHolder.getBooleanProperty(
                            columnName + EDITABLE_KEY_SUFFIX, false);
                    Column column = new Column(columnName, index, columnClass,
                            editable);
                    // If two names share an index, the later name replaces the earlier one in the
                    // map.
                    columnsMap.put(new Integer(index), column);
                }
            }
        }
        else {
            log.error("No columns specified: " + COLUMNS_KEY);
        }
    }

    /**
     * Resolves a column's value class from its ".class" property. A missing property gives
     * String.class, as for column "three" in main. A class the system class loader cannot find
     * yields null after the error is logged.
     */
    private Class getClass(String columnName) {
        Class columnClass = null;
        String className = PropertyHolder.getProperty(
                columnName + COLUMN_CLASS_KEY_SUFFIX);
        if (className == null) {
            return String.class;
        }
        else {
            try {

                columnClass = ClassLoader.getSystemClassLoader().loadClass(className);
            }
            catch (ClassNotFoundException e) {
                log.error("Failed to load class with class name - " + className);
                e.printStackTrace();
            }
        }

        return columnClass;
    }

    public int getColumnCount() {
        return columnsMap.size();
    }

    public int getRowCount() {
        return table.getRowCount();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return isColumnEditable(columnIndex);
    }

    public Class getColumnClass(int columnIndex){
        Column column = getColumnAtIndex(columnIndex);
        if (column == null) {
            // An index with no configured column falls back to AbstractTableModel's default class.
            return super.getColumnClass(columnIndex);
        }
        return column.getColumnClass();
    }

    public Object getValueAt(int rowIndex, int columnIndex){
        // A missing row is logged by Table.getCell and gives null. A missing cell in an existing
        // row gives null without a log entry.
        Cell cell = table.getCell(rowIndex, columnIndex);
        if(cell == null) {
           return null;
        }
        return cell.getValue();
    }

    /**
     * Writes by replacing the Cell rather than mutating it. For example, main's
     * setValueAt(radioButton, 0, 0) finds no row 0, so it builds a three-slot array, fills slot 0
     * and adds the row. The following setValueAt("row one", 0, 1) finds row 0 and replaces slot 1.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex){
        int maxColumns = getColumnCount();
        if (columnIndex >= maxColumns) {
            log.error(" Column index greater than no of allowed columns for table.");
            return;
        }

        Row row = table.getRow(rowIndex);
        if (row == null) {
            // The array is sized to the column count at creation, so the row keeps that width for
            // as long as it exists.
            Cell[] cells = new Cell[maxColumns];
            cells[columnIndex] = new Cell(aValue, rowIndex, columnIndex);
            row = new Row(rowIndex, cells);
            table.addRow(rowIndex,row);

        }
        else {
            Cell cell = new Cell(aValue, rowIndex, columnIndex);
             // Row.setCell ignores an index outside the row's array, so such a write is dropped
             // silently.
             row.setCell(columnIndex, cell);

        }
    }

    /**
     * Returns null for an index that has no configured column.
     */
    public String getColumnName(int columnIndex){
        Column column = getColumnAtIndex(columnIndex);
        if (column == null) {
            return null;
        }
        return column.getName();

    }

    /**
     * Adds a listener to the list that is notified each time a change
     * to the data model occurs.
     *
     * @param   l           the TableModelListener
     */
    public void addTableModelListener(TableModelListener l){

    }

    /**
     * Both listener methods override AbstractTableModel's with empty bodies, so no listener is
     * ever registered through them.
     */
    public void removeTableModelListener(TableModelListener l){

    }

    private boolean isColumnEditable(int columnIndex) {
        Column column = getColumnAtIndex(columnIndex);
        if (column == null) {
            return false;
        }
        return column.isEditable();
    }

    /**
     * Map keys are Integer objects, so the int is boxed for both the lookup and the get.
     */
    private Column getColumnAtIndex(int index) {
         if (!columnsMap.containsKey(new Integer(index))) {
             return null;
         }
        return (Column)columnsMap.get(new Integer(index));
    }

    /**
     * Only the cell data is replaced; columnsMap keeps the configuration loaded at construction.
     */
    public void clear() {
        table = new Table();
    }

    /**
     * Loads empty properties, then sets three column names. "one" is given a JRadioButton class,
     * "two" a String class, and "three" only an index. It writes two cells of row 0 and shows the
     * model in a JTable inside a frame.
     */
    public static void main(String [] args){
        PropertyHolder.loadProperties(new Properties());
        String className = ResultsTableModel.class.getName();
        PropertyHolder.setProperty(className + ".columns", "one, two, three");
        PropertyHolder.setProperty("one.class",
                                   JRadioButton.class.getName());
        PropertyHolder.setProperty("one.index", "0");
        PropertyHolder.setProperty("two.class",
                                   String.class.getName());
        PropertyHolder.setProperty("two.index", "1");
        PropertyHolder.setProperty("three.index", "2");
        ResultsTableModel   resultsTableModel = new ResultsTableModel();

        JRadioButton radioButton = new JRadioButton();
        radioButton.setVisible(true);
        resultsTableModel.setValueAt(radioButton, 0, 0);
        resultsTableModel.setValueAt("row one", 0, 1);
        javax.swing.JTable    jTable = new JTable(resultsTableModel);
        jTable.setVisible(true);
        JFrame jFrame =  new JFrame("ResultsTable View");
        jFrame.getContentPane().add(jTable);
        jFrame.pack();
        jFrame.setVisible(true);

    }

    /**
     * Holds one value with its row and column coordinates. Lookups go through Row and Table, and
     * only the value is returned.
     */
    private class Cell {
        int rowIndex;
        int columnIndex;
        Object value;
        public Cell(Object value, int rowIndex, int columnIndex) {
            this.rowIndex = rowIndex;
            this.value = value;
            this.columnIndex = columnIndex;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public void setRowIndex(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        public int getColumnIndex() {
            return columnIndex;
        }

        public void setColumnIndex(int columnIndex) {
            this.columnIndex = columnIndex;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }

    /**
     * Column metadata built from properties; editable defaults to false when the four-argument
     * constructor is not used.
     */
    private class Column {
         private String name;
         private int index;
         private Class columnClass;
         private boolean editable = false;
         public String getName() {
             return name;
         }

         public void setName(String name) {
             this.name = name;
         }

         public int getIndex() {
             return index;
         }

         public void setIndex(int index) {
             this.index = index;
         }

         public Class getColumnClass() {
             return columnClass;
         }

         public void setColumnClass(Class columnClass) {
             this.columnClass = columnClass;
         }

         public Column(String name, int index, Class columnClass) {
             this.name = name;
             this.index = index;
             this.columnClass = columnClass;
         }


         public Column(String name, int index, Class columnClass, boolean editable) {
             this.name = name;
             this.index = index;
             this.columnClass = columnClass;
             this.editable = editable;
         }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }
    }

    /**
     * A row of fixed width. getCell and setCell treat a null array or an out-of-range index as a
     * miss rather than throwing.
     */
    private class Row {
      int rowIndex;
      Cell[] cells;

      public Row(int rowIndex, Cell[] cells) {
          this.rowIndex = rowIndex;
          this.cells = cells;
      }

       public int getRowIndex() {
           return rowIndex;
       }

       public void setRowIndex(int rowIndex) {
           this.rowIndex = rowIndex;
       }

       public Cell[] getCells() {
           return cells;
       }

       public void setCells(Cell[] cells) {
           this.cells = cells;
       }

        public Cell getCell(int columnIndex) {
            if (cells == null) {
                return null;
            }
            if (columnIndex < 0 || columnIndex >= cells.length) {
                return null;
            }
            return cells[columnIndex];
        }

        public void setCell(int columnIndex, Cell cell){
             if (cells == null) {
                 return;
             }
            if (columnIndex < 0 || columnIndex >= cells.length) {
                return;
            }
            cells[columnIndex] = cell;
        }

    }
    /**
     * Rows are keyed by Integer row index, and getRowCount is the map size. So if only row 5 is
     * written, the count is 1, while row 0 has no entry and reads as null.
     */
    private class Table {
       Map rows = new HashMap();
       int maxRows=0;
       public Table() {

       }

       public Table(Map rows) {
           this.rows = rows;
           if (rows != null) {
               maxRows = rows.size();
           }
       }


        public void addRow(int rowIndex, Row row){
                // Adding at an existing index replaces that row without changing the map size.
                rows.put(new Integer(rowIndex), row);
            maxRows ++;
        }

       public Row getRow(int rowIndex){
           return (Row)rows.get(new Integer(rowIndex));
       }

        public Map getRows() {
            return rows;
        }

        public int getRowCount() {
            return rows.size();
        }

        public Cell getCell(int rowIndex, int columnIndex){
            Cell cell = null;
            Row row = getRow(rowIndex);

            if (row != null) {
              cell = row.getCell(columnIndex);
            }
            else {
                log.error("No row # " + rowIndex);
            }
            return cell;
        }

        public void clear(){
            this.rows.clear();
        }

    }


}
