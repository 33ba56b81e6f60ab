// Stand-in for the test tool's host type com.obvelor.lisa.gui.ListTable: a scrolling table of rows of strings.
package com.obvelor.lisa.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ListTable extends JScrollPane {

    private static final long serialVersionUID = 1L;

    /** Rows of strings under named columns. */
    public static class ListTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        private final List<String> columns;
        private final List<List<String>> rows = new ArrayList<List<String>>();

        public ListTableModel(List<String> columns) {
            this.columns = new ArrayList<String>(columns);
        }

        public void addRow(List<String> row) {
            rows.add(new ArrayList<String>(row));
            fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return columns.size();
        }

        public String getColumnName(int col) {
            return columns.get(col);
        }

        public Object getValueAt(int row, int col) {
            List<String> r = rows.get(row);
            return col < r.size() ? r.get(col) : null;
        }
    }

    private final ListTableModel model;

    /**
     * @param rows the starting rows, or null for none
     */
    public ListTable(List<String> columns, List<List<String>> rows) {
        model = new ListTableModel(columns);
        if (rows != null) {
            for (List<String> r : rows) {
                model.addRow(r);
            }
        }
        setViewportView(new JTable(model));
    }

    public ListTableModel getTableModel() {
        return model;
    }
}
