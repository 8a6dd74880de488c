package org.ixtetec.casaa.gui.results;

import junit.framework.TestCase;
import org.ixtetec.utils.properties.PropertyHolder;

/**
 * The results table of the desktop tool, with its columns as the shipped settings give them.
 */
public class ResultsTableModelTest extends TestCase {

    public void testSevenColumnsFromSettingsWithEditableRelevantFlag() {
        PropertyHolder.loadProperties();
        ResultsTableModel model = new ResultsTableModel();
        assertEquals(7, model.getColumnCount());
        assertEquals(Boolean.class, model.getColumnClass(6));
        assertTrue(model.isCellEditable(0, 6));
        assertFalse(model.isCellEditable(0, 2));

        model.setValueAt("Plants need light", 0, 2);
        model.setValueAt(Boolean.TRUE, 0, 6);
        model.setValueAt("ignored", 0, 7);
        assertEquals(1, model.getRowCount());
        assertEquals("Plants need light", model.getValueAt(0, 2));
        assertEquals(Boolean.TRUE, model.getValueAt(0, 6));
    }
}
