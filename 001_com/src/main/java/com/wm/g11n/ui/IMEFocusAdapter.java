package com.wm.g11n.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.im.InputContext;

import javax.swing.JComponent;

/**
 * Used as a focus listener on components where input method composition should be off.
 */
public class IMEFocusAdapter extends FocusAdapter {
	
	/** Disables input method composition for the component
	* that gains the focus.
	*/
	public void focusGained(FocusEvent e) {
		try {
			// The cast assumes the listener is attached only to JComponents; any other source
			// throws ClassCastException.
			JComponent comp = (JComponent) e.getSource();
			InputContext ic = comp.getInputContext();
			if (ic != null) {
				ic.setCompositionEnabled(false);
			}
		}catch (UnsupportedOperationException x) {
			// the current input method does not support this
		}
	}
	
	/**
	 * Composition is not turned back on when focus leaves.
	 */
	public void focusLost(FocusEvent e) {
	}
	
}
