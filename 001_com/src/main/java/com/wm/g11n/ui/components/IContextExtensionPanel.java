package com.wm.g11n.ui.components;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Edits a list of values (extended languages, variants, extensions) of an iContext: a text,
 * the list, a field with an "Add" button and a "Remove" button for the selected values. A value
 * added must be ASCII letters and digits, between the minimum and maximum length (a maximum of
 * 0 sets no limit) and not in the list yet; else a message tells why.
 */
public class IContextExtensionPanel extends JPanel {

	private final DefaultListModel model = new DefaultListModel();
	private final ResourceBundle res;
	private final Locale locale;
	private final int minLength;
	private final int maxLength;

	public IContextExtensionPanel(Vector values, ResourceBundle res, Locale locale, String intro, int minLength, int maxLength) {
		super(new BorderLayout(5, 5));
		this.res = res;
		this.locale = locale;
		this.minLength = minLength;
		this.maxLength = maxLength;
		for (int i = 0; i < values.size(); i++)
			model.addElement(values.get(i));

		JTextArea text = new JTextArea(intro, 3, 30);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setEditable(false);
		text.setOpaque(false);
		add(text, BorderLayout.NORTH);

		final JList list = new JList(model);
		list.setVisibleRowCount(5);
		add(new JScrollPane(list), BorderLayout.CENTER);

		JPanel edit = new JPanel();
		final JTextField field = new JTextField(10);
		JButton add = new JButton(res.getString("Add"));
		JButton remove = new JButton(res.getString("Remove"));
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// check and the add below both trim the field text, so the value that was checked
				// is the value stored.
				String error = check(field.getText().trim());
				if (error != null) {
					JOptionPane.showMessageDialog(IContextExtensionPanel.this, error, IContextExtensionPanel.this.res.getString("error"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				model.addElement(field.getText().trim());
				field.setText("");
			}
		});
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] sel = list.getSelectedIndices();
				// Rows are removed from the highest selected index down. Removing upward would
				// shift the later rows, and the next removal would hit the wrong row.
				for (int i = sel.length - 1; i >= 0; i--)
					model.remove(sel[i]);
			}
		});
		edit.add(field);
		edit.add(add);
		edit.add(remove);
		add(edit, BorderLayout.SOUTH);
		setLocale(locale);
	}

	/**
	 * @return the message telling why the value can't be added, or null if it can.
	 */
	String check(String value) {
		// The character test runs first, so a value with a non-ASCII letter reports that error
		// even when its length is also wrong. An empty value passes this loop, and only minLength
		// can refuse it.
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')))
				return res.getString("error_alphanumericalvalueexpected");
		}
		// For example, with minLength 2 and maxLength 8, "a" and "abcdefghi" are refused and "abc"
		// is accepted; with maxLength 0, any length from minLength up is accepted. The pattern
		// gets the two bounds as arguments 0 and 1.
		if (value.length() < minLength || (maxLength > 0 && value.length() > maxLength))
			return new MessageFormat(res.getString("error_sizepattern"), locale).format(new Object[] {Integer.valueOf(minLength), Integer.valueOf(maxLength)});
		// The list compares with equals, so "Abc" and "abc" both count as new.
		if (model.contains(value))
			return res.getString("error_nonuniquevalue");
		return null;
	}

	/**
	 * @return the values in the list now.
	 */
	public Vector getExtensions() {
		// The values go into a new Vector, so later edits in the panel leave the returned Vector
		// as it is.
		Vector v = new Vector();
		for (int i = 0; i < model.size(); i++)
			v.add(model.get(i));
		return v;
	}
}
