/*
 * Checks that the results table model takes its column count, column classes and editability from
 * the loaded settings. The first test uses the default settings and expects seven columns, with
 * the last one an editable Boolean. The second loads a two-column setting whose indexes are 0 and
 * 2, and expects Object as the class of index 1, which no column names.
 */
package org.ixtetec.casaa.gui.results;

import java.util.Properties;

import junit.framework.TestCase;
import org.ixtetec.utils.properties.PropertyHolder;

/**
 * The results table of the desktop tool, with its columns as the settings give them.
 */
public class ResultsTableModelTest extends TestCase {

    public void testSevenColumnsFromSettingsWithEditableRelevantFlag() {
        // Reloads the default settings, because the other test replaces them with its own
        // two-column set.
        PropertyHolder.loadProperties();
        ResultsTableModel model = new ResultsTableModel();
        assertEquals(7, model.getColumnCount());
        assertEquals(Boolean.class, model.getColumnClass(6));
        assertTrue(model.isCellEditable(0, 6));
        assertFalse(model.isCellEditable(0, 2));

        // The write to column 2 goes through although that cell is not editable. The write to
        // index 7, one past the last of seven columns, is expected to throw nothing and leave the
        // table at one row.
        model.setValueAt("Plants need light", 0, 2);
        model.setValueAt(Boolean.TRUE, 0, 6);
        model.setValueAt("ignored", 0, 7);
        assertEquals(1, model.getRowCount());
        assertEquals("Plants need light", model.getValueAt(0, 2));
        assertEquals(Boolean.TRUE, model.getValueAt(0, 6));
    }

    public void testColumnIndexLeftOutOfSettingsHasAClass() {
        Properties settings = new Properties();
        // The column list is read from the model's class name plus ".columns", comma separated,
        // and each listed name has its own ".index" key.
        settings.setProperty(ResultsTableModel.class.getName() + ".columns", "Rank, Score");
        settings.setProperty("Rank.index", "0");
        settings.setProperty("Score.index", "2");
        PropertyHolder.loadProperties(settings);
        ResultsTableModel model = new ResultsTableModel();
        assertEquals(2, model.getColumnCount());
        assertEquals(Object.class, model.getColumnClass(1));
    }
}
