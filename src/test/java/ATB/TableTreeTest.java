/*
 * Checks on the Swing event thread that the form's button appends a row and that only the amount
 * column shows typed numbers with thousands separators.
 */
package ATB;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TableTreeTest {
	/**
	 * Edits the way a user commits a cell: open the editor, replace its text, then stop editing,
	 * so the value passes through the table's editor rather than setValueAt.
	 */
	static void edit(JTable table, int row, int column, String typed) {
		table.editCellAt(row, column);
		((JTextField) table.getEditorComponent()).setText(typed);
		table.getCellEditor().stopCellEditing();
	}

	@Test
	void addAppendsARowAndOnlyAmountsAreGrouped() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			TableTree form = new TableTree("現金", 0);
			Component[] parts = form.getContentPane().getComponents();
			((JButton) Arrays.stream(parts).filter(JButton.class::isInstance).findFirst().get()).doClick();
			assertEquals(3, form.table.getRowCount());
			edit(form.table, 2, 2, "12345");
			assertEquals("12,345", form.table.getValueAt(2, 2));
			// Column 5 and column 0 keep typed digits ungrouped, for example "999" and "20240401"
			// come back unchanged.
			edit(form.table, 0, 5, "999");
			assertEquals("999", form.table.getValueAt(0, 5));
			edit(form.table, 0, 0, "20240401");
			assertEquals("20240401", form.table.getValueAt(0, 0));
			assertEquals("", form.getValueAt(0, 2));
			form.dispose();
		});
	}
}
