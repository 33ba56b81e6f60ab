package com.obvelor.lisa.web20.types;

/**
 * Information captured for an external event
 */
public interface IExternalEvent extends IWebEvent {

	/**
	 * @return the name
	 */
	String getName();

	/**
	 * @param name the name to set
	 */
	void setName(String name);
}
