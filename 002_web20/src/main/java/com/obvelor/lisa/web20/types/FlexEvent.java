package com.obvelor.lisa.web20.types;

import com.thoughtworks.xstream.XStream;

/**
 * Information captured for a flex event
 */
public class FlexEvent extends WebEvent implements IFlexEvent {

	//url
	protected String Url = "";

	//path (relative to a document that captured the event)
	protected String XPath = "";

	//path (relative to the flex object that captured the event)
	protected String FlexPath = "";

	//flex control
	protected String FlexControl = "";

	//value
	protected String Value = "";

	//binary content
	protected byte[] Binary = new byte[0];

	//width
	protected int Width = 0;

	//height
	protected int Height = 0;

	/**
	 * Default constructor
	 */
	public FlexEvent() {}

	///////////////////////////
	// overrides
	///////////////////////////

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.web20.types.IWebEvent#getShortDesc()
	 */
	public String getShortDesc() {

		// A non-empty display text overrides the generated description.
		if (Display != null && Display.length() > 0) return Display;

		// The value is appended in brackets only when it is not empty, e.g. "click on Button
		// (OK)".
		return getType() + " on " + getFlexControl() + ("".equals(getValue()) ? "" : " (" + getValue() + ")");
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.web20.types.IWebEvent#getPath()
	 */
	public String getPath() {
		// For flex events the event path is the path inside the flex object, not the document
		// XPath.
		return getFlexPath();
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.web20.types.IWebEvent#getResponse()
	 */
	public String getResponse() {
		// Flex events carry no response, so this is always null.
		return null;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return Url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		Url = url;
	}

	/**
	 * @return the XPath
	 */
	public String getXPath() {
		return XPath;
	}

	/**
	 * @param xpath the path to set
	 */
	public void setXPath(String xpath) {
		XPath = xpath;
	}

	/**
	 * @return the FlexPath
	 */
	public String getFlexPath() {
		return FlexPath;
	}

	/**
	 * @param flexPath the path to set
	 */
	public void setFlexPath(String flexPath) {
		FlexPath = flexPath;
	}

	/**
	 * @return the flex control
	 */
	public String getFlexControl() {
		return FlexControl;
	}

	/**
	 * @param flexControl the flex control to set
	 */
	public void setFlexControl(String flexControl) {
		FlexControl = flexControl;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return Value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		Value = value;
	}

	/**
	 * @return the binary
	 */
	public byte[] getBinary() {
		return Binary;
	}

	/**
	 * @param binary the binary to set
	 */
	public void setBinary(byte[] binary) {
		Binary = binary;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return Width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(int width) {
		Width = width;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return Height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(int height) {
		Height = height;
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.web20.types.IWebEvent#toXML()
	 */
	public String toXML() {

		// Only the class alias is set, so fields are written under their own names.
		XStream xs = new XStream();
		xs.alias("FlexEvent", FlexEvent.class);

		return xs.toXML(this);
	}
}
