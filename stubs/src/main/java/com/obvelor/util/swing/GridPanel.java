// Stand-in for the test tool's host type com.obvelor.util.swing.GridPanel: lays out labelled fields one row each.
package com.obvelor.util.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GridPanel {

    private final JPanel panel = new JPanel(new GridBagLayout());
    private int row;

    /**
     * @param rows the number of rows planned (the panel grows as rows are added)
     */
    public GridPanel(int rows) {
        panel.setName("GridPanel(" + rows + ")");
    }

    /** A row of a label and its field. */
    public void add(String label, JComponent field) {
        GridBagConstraints c = constraints();
        c.gridx = 0;
        c.weightx = 0;
        panel.add(new JLabel(label), c);
        c = constraints();
        c.gridx = 1;
        c.weightx = 1;
        panel.add(field, c);
        row++;
    }

    /** A row of a label, its field and a button beside the field (e.g. to browse). */
    public void add(String label, JComponent field, JComponent button) {
        JPanel both = new JPanel(new java.awt.BorderLayout(2, 0));
        both.add(field, java.awt.BorderLayout.CENTER);
        both.add(button, java.awt.BorderLayout.EAST);
        add(label, both);
    }

    /** A row holding one component across the panel. */
    public void add(JComponent component) {
        GridBagConstraints c = constraints();
        c.gridx = 0;
        c.gridwidth = 2;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        panel.add(component, c);
        row++;
    }

    private GridBagConstraints constraints() {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 2, 2, 2);
        return c;
    }

    public JPanel getPanel() {
        return panel;
    }
}
