package com.obvelor.lisa.web20.types;

/**
 * Information captured for an applet event
 */
public interface IAppletEvent extends IWebEvent {

	/**
	 * @return the visible
	 */
	boolean isVisible();

	/**
	 * @param visible the visible to set
	 */
	void setVisible(boolean visible);

	/**
	 * @return the applet
	 */
	String getApplet();

	/**
	 * @param applet the applet to set
	 */
	void setApplet(String applet);

	/**
	 * @return the component class path
	 */
	String getComponentPath();

	/**
	 * @param componentPath the component class path to set
	 */
	void setComponentPath(String componentPath);

	/**
	 * @return the component class name 
	 */
	String getComponentClass();

	/**
	 * @param componentClass the component class name to set
	 */
	void setComponentClass(String componentClass);

	/**
	 * @return the text
	 */
	String getText();

	/**
	 * @param text the text to set
	 */
	void setText(String text);

	/**
	 * @return the title
	 */
	String getTitle();

	/**
	 * @param title the title to set
	 */
	void setTitle(String title);

	/**
	 * @return the binary
	 */
	byte[] getBinary();

	/**
	 * @param binary the binary to set
	 */
	void setBinary(byte[] binary);
}
