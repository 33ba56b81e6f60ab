package com.obvelor.lisa.web20.types;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * General interface for an event bucket
 */
public interface IEventBucket extends Serializable, Cloneable {

	String getGuid();

	IEventsList getContainer();

	/**
	 * @param list the containing list to set
	 */
	void setContainer(IEventsList list);

	/**
	 * LogicalIndex
	 */
	int getLogicalIndex();

	/**
	 * @param logicalIndex the logical index to set
	 */
	void setLogicalIndex(int logicalIndex);

	IWebEvent getLogicalEvent();

	/**
	 * @param event the event to set
	 */
	void setLogicalEvent(IWebEvent event);

	/**
	 * PhysicalEvents
	 */
	List<IWebEvent> getPhysicalEvents();

	/**
	 * EventFilters
	 */
	List<IEventFilter> getFilters();

	/**
	 * EventAssertions
	 */
	List<IEventAssertion> getAssertions();

	/**
	 * UniqueIndex
	 */
	int getUniqueIndex();

	/**
	 * @param uniqueIndex the unique index to set
	 */
	void setUniqueIndex(int uniqueIndex);

	/**
	 * @return The number of physical events in the bucket.
	 */
	int size();

	/**
	 * @return <code>true</code> if this bucket contains events captured from outside the browser.
	 */
	boolean isExternal();

	/**
	 * @param index the event's index
	 * @return The event at the given index.
	 */
	IWebEvent getEvent(int index);

	/**
	 * @return The last event in the bucket.
	 */
	IWebEvent getLast();

	/**
	 * Response captured for the bucket, as reported by its events.
	 */
	String getResponse();

	String getShortDesc();

	/**
	 * @param event the event to check against
	 * @return <code>true</code> if the event belongs to this bucket.
	 */
	boolean belongs(IWebEvent event);

	/**
	 * @param event the event to add
	 * @param lastBucket the last bucket before this one processed
	 */
	void add(IWebEvent event, IEventBucket lastBucket);

	/**
	 * @param predicate the predicate to use in selecting elements
	 * @return An event which matches the predicate.
	 */
	IWebEvent find(SelectionPredicate predicate);

	/**
	 * @return the XML representation of the bucket
	 */
	String toXML();

	/**
	 * @param sz xml representation of a bucket
	 * @return created bucket out of the xml representation
	 */
	EventBucket fromXML(String sz);

	/**
	 * push the mapping of URLs
	 */
	void pushURLMap(Map map);
}
