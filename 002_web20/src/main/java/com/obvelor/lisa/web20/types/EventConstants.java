/*
 * String names used as XML element and field aliases when event buckets and their events are
 * written and read with XStream, plus related identifiers. EventBucket uses the class aliases and
 * its field names for both toXML and fromXML, so changing a value breaks reading of XML already
 * saved.
 */
package com.obvelor.lisa.web20.types;

/** 
 * XML identifiers and constants related to HTML events. 
 */
public class EventConstants {
	
    public static final String WEB_GUID 		= "Guid";		
    public static final String WEB_NAME			= "Name";
    public static final String WEB_VERSION 		= "Version";
    /**
     * Element name of a serialized EventBucket root.
     */
    public static final String WEB_EVENTS 		= "WebEvents";
    public static final String WEB_EVENT  		= "WebEvent";
    public static final String ARRAY_OF_BUCKETS	= "ArrayOfEventBucket";
    public static final String EVENT_BUCKETS 	= "EventBuckets";
    public static final String EVENT_BUCKET 	= "EventBucket";
    public static final String DOM_EVENT 		= "DOMEvent";
    public static final String APPLET_EVENT 	= "AppletEvent";
    public static final String NATIVE_EVENT 	= "NativeEvent";
    public static final String ACTIVEX_EVENT 	= "ActiveXEvent";
    public static final String EXTERNAL_EVENT 	= "ExternalEvent";
    public static final String FLEX_EVENT 		= "FlexEvent";
    /**
     * The five names from here on alias EventBucket's physical events, logical index, unique
     * index, filters and assertions.
     */
    public static final String PHYSICAL_EVENTS 	= "PhysicalEvents";
    public static final String LOGICAL_INDEX 	= "LogicalIndex";
    public static final String UNIQUE_INDEX 	= "UniqueIndex";
    public static final String EVENT_FILTERS 	= "Filters";
    public static final String EVENT_FILTER 	= "EventFilter";
    public static final String EVENT_ASSERTIONS	= "Assertions";
    public static final String EVENT_ASSERTION	= "EventAssertion";
    
}
