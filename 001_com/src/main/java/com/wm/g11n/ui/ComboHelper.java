/*
 * Writes a property combo's choice into the collator of its CollatorContainer, mapping the
 * selected index to a value id through a Vector kept in combo order.
 */
package com.wm.g11n.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;

class ComboHelper implements ItemListener {
    String m_prop;
    Vector m_vect;
    CollatorContainer m_Cc;

    public ComboHelper(String propId, Vector v, CollatorContainer cc) {
        m_prop = propId;
        m_vect = v;
        m_Cc = cc;
    }

    public void itemStateChanged(ItemEvent ev) {
        if (ev.getStateChange() == ItemEvent.SELECTED) {
            // Reading m_Value at event time follows a collator replaced by setSelectedCollator.
            m_Cc.m_Value.setProperty(m_prop, (String) m_vect.get(
                                              ((JComboBox) ev.getSource()).getSelectedIndex()));
        }
    }

}
