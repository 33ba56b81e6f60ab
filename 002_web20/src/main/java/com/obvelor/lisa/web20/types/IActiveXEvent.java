package com.obvelor.lisa.web20.types;

/**
 * Information captured for an activex event
 */
public interface IActiveXEvent extends IWebEvent {

	/**
	 * @return the path
	 */
	String getXPath();

	/**
	 * @param xpath the path to set
	 */
	void setXPath(String xpath);

	/**
	 * @return the progId
	 */
	String getProgId();

	/**
	 * @param progId the progId to set
	 */
	void setProgId(String progId);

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
	 * @return the component name
	 */
	String getName();

	/**
	 * @param name the component name to set
	 */
	void setName(String name);

	/**
	 * @return the value
	 */
	String getValue();

	/**
	 * @param value the value to set
	 */
	void setValue(String value);
}
