// Stand-in for the test tool's host type com.obvelor.util.swing.PrefillCombo: an editable field offering the values entered before.
package com.obvelor.util.swing;

import com.obvelor.lisa.gui.LisaPrefs;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class PrefillCombo {

    private final JComboBox<String> combo = new JComboBox<String>();
    private final String key;
    private final LisaPrefs prefs;

    /**
     * @param key the preference under which earlier values are kept
     * @param items values always offered
     * @param text the starting text
     * @param editable whether other text may be typed in
     * @param owner the panel holding the field
     */
    public PrefillCombo(String key, String[] items, String text, LisaPrefs prefs, boolean editable, Component owner) {
        this.key = key;
        this.prefs = prefs;
        combo.setEditable(editable);
        if (items != null) {
            for (String item : items) {
                combo.addItem(item);
            }
        }
        if (prefs != null) {
            for (String item : prefs.getHistory(key)) {
                combo.addItem(item);
            }
        }
        setText(text);
        // A value the user commits is kept for the next time.
        combo.addActionListener(e -> remember(getText()));
    }

    private void remember(String value) {
        if (prefs != null && value != null && value.length() > 0) {
            prefs.addHistory(key, value);
        }
    }

    public String getText() {
        Object item = combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
        return item == null ? "" : item.toString();
    }

    public void setText(String text) {
        combo.setSelectedItem(text);
        if (combo.isEditable()) {
            combo.getEditor().setItem(text);
        }
    }

    public JComponent getComponent() {
        return combo;
    }

    public void setEnabled(boolean enabled) {
        combo.setEnabled(enabled);
    }
}
