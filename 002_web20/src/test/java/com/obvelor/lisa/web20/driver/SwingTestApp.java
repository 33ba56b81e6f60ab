package com.obvelor.lisa.web20.driver;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** A Swing application for the playback test: Copy puts the field's text, upper-cased, on the label; a combo box and a list of colours. */
public class SwingTestApp {
    public static void main(String[] args) throws Exception {
        // invokeAndWait builds the frame on the event thread and returns only once it is set
        // visible.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame f = new JFrame("Swing test");
                final JTextField in = new JTextField(10);
                final JLabel out = new JLabel("-");
                JButton copy = new JButton("Copy");
                // "played" typed into the field shows as PLAYED on the label.
                copy.addActionListener(e -> out.setText(in.getText().toUpperCase()));
                // All children go into the content pane, the JPanel that ends the test's FRAME
                // path.
                f.getContentPane().setLayout(new FlowLayout());
                f.add(in);
                f.add(copy);
                f.add(out);
                // Both hold only red and green, so the test's "blue" finds no item.
                f.add(new JComboBox<String>(new String[] { "red", "green" }));
                f.add(new JList<String>(new String[] { "red", "green" }));
                f.pack();
                f.setVisible(true);
            }
        });
    }
}
