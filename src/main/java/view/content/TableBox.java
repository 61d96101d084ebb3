/*
 * Builds a read-only JTable from the content's CSV file.
 */
package view.content;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import model.contents.Content;

import util.PlayerUtilities;

/**
 * Shows the content's CSV file as a table, its first row the header.
 */
public class TableBox extends ContentBox<Content> {
	private static final long serialVersionUID = 1L;

	JTable table;

	public TableBox(Content c, int width, int height) {
		super(c, width, height);
		setLayout(new BorderLayout());
		List<String[]> rows = PlayerUtilities.getArrayFromCSVFile(c.getLocalPath());
		// The list can be changed, so the header row is taken out of it; an unreadable or empty
		// file gives no columns and no rows.
		String[] header = rows.isEmpty() ? new String[0] : rows.remove(0);
		Object[][] data = new Object[rows.size()][];
		for (int i = 0; i < data.length; i++) {
			// Each row is cut or padded with nulls to the header's width: with three columns, the
			// row a,b becomes a, b, null.
			data[i] = Arrays.copyOf(rows.get(i), header.length);
		}
		table = new JTable(data, header);
		table.setEnabled(false);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}
}
