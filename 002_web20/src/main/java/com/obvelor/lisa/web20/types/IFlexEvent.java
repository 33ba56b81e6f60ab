package com.obvelor.lisa.web20.types;

/**
 * Information captured for a flex event
 */
public interface IFlexEvent extends IWebEvent {

	/**
	 * @return the url
	 */
	String getUrl();

	/**
	 * @param url the url to set
	 */
	void setUrl(String url);

	/**
	 * @return the xpath
	 */
	String getXPath();

	/**
	 * @param xpath the xpath to set
	 */
	void setXPath(String xpath);

	/**
	 * @return the flex path
	 */
	String getFlexPath();

	/**
	 * @param flexPath the flex path to set
	 */
	void setFlexPath(String flexPath);

	/**
	 * @return the flex control
	 */
	String getFlexControl();

	/**
	 * @param flexControl the flex control to set
	 */
	void setFlexControl(String flexControl);

	/**
	 * @return the value
	 */
	String getValue();

	/**
	 * @param value the value to set
	 */
	void setValue(String value);

	/**
	 * @return the binary
	 */
	byte[] getBinary();

	/**
	 * @param binary the binary to set
	 */
	void setBinary(byte[] binary);

	/**
	 * @return the width
	 */
	int getWidth();

	/**
	 * @param width the width to set
	 */
	void setWidth(int width);

	/**
	 * @return the height
	 */
	int getHeight();

	/**
	 * @param height the height to set
	 */
	void setHeight(int height);
}
