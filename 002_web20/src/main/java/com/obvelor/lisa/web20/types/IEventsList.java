package com.obvelor.lisa.web20.types;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Map;

/**
 * General interface for a list of events
 */
public interface IEventsList extends Serializable {

	/**
	 * @return The number of event buckets in the list.
	 */
	int size();

	/**
	 * @param i the index
	 * @return event bucket on the position given by the index
	 */
	IEventBucket get(int i);

	/**
	 * @param bucket the bucket to check for
	 * @return index of the bucket
	 */
	int indexOf(IEventBucket bucket);

	/**
	 * @param bucket the bucket to check for
	 * @return <code>true</code> if the list contains the bucket and false otherwise
	 */
	boolean contains(IEventBucket bucket);

	/**
	 * @param o the bucket to add or web event
	 * @return <code>true</code> in case of success
	 */
	boolean add(Object o);

	/**
	 * @param w the writer where to write the XML
	 */
	void toXML(Writer w);

	/**
	 * @param r the reader from which to read
	 * @return the created events list
	 */
	IEventsList fromXML(Reader r);

	/**
	 * replace server:port and credentials in the URLs with macros
	 * @return the created map of macros to values
	 */
	Map<String, String> pullURLMap(Map<String, String> map);

	/**
	 * replace the hosts in the URLs with the mapped values
	 */
	void pushURLMap(Map<String, String> map);
}
