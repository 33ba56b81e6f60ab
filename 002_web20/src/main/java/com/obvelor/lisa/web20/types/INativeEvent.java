package com.obvelor.lisa.web20.types;

/**
 * Information captured for a native event
 */
public interface INativeEvent extends IWebEvent {

	/**
	 * @return the button
	 */
	String getButton();

	/**
	 * @param button the button to set
	 */
	void setButton(String button);

	/**
	 * @return the selection
	 */
	String getSelection();

	/**
	 * @param selection the selection to set
	 */
	void setSelection(String selection);
}
