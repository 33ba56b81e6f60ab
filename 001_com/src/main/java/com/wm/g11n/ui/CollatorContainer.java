package com.wm.g11n.ui;

import com.wm.g11n.text.wmCollator;

import java.util.Hashtable;

import javax.swing.JPanel;

/**
 * container object for the collator selector
 *
 */
class CollatorContainer {
  /**
   * Holds one collator's property panel, its selected value, its property combos by id and an
   * optional locale combo.
   */
  public JPanel m_Janel;
  public wmCollator m_Value;
  public Hashtable m_Combos;
  public LocaleCombo m_LocaleCombo;
}
