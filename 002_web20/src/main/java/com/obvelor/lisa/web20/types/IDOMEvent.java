package com.obvelor.lisa.web20.types;

/**
 * Information captured for browser events
 */
public interface IDOMEvent extends IWebEvent {

	//browser actions
	String BACK = "Back";
	/**
	 * Browser navigation actions rather than DOM event types.
	 */
	String FORWARD = "Forward";
	String RELOAD = "Reload";

	/**
	 * @return the url
	 */
	String getUrl();

	/**
	 * @param url the url to set
	 */
	void setUrl(String url);

	/**
	 * @return the path
	 */
	String getXPath();

	/**
	 * @param xpath the path to set
	 */
	void setXPath(String xpath);

	/**
	 * @return the tag (only for DOM Elements)
	 */
	String getTag();

	/**
	 * @param tag the tag to set
	 */
	void setTag(String tag);

	/**
	 * @return the sub tag (only for DOM Attributes)
	 */
	String getSubTag();

	/**
	 * @param subTag the sub tag to set
	 */
	void setSubTag(String subTag);

	/**
	 * @return the value
	 */
	String getValue();

	/**
	 * @param value the value to set
	 */
	void setValue(String value);

	boolean isTriggerEvent();

	IDOMEvent getLoadEvent();

	DOMEvent getTriggerEvent();
}
