/*
 * Holds a recorded flow as an ordered list of event buckets, together with flow-level guid, name,
 * version, filters and assertions. add either appends a ready-made EventBucket or routes a single
 * event: it drops some repeated events, then extends the final bucket or starts a new one. In both
 * paths it sets each event's bucket and each bucket's container. toXML and fromXML map the object
 * to and from XML through matching XStream aliases, and fromXML then restores those
 * back-references on the loaded objects. pullURLMap replaces servers and credentials in DOM event
 * URLs with {{macro}} placeholders and returns the macro-to-value map. pushURLMap substitutes
 * mapped hosts back in.
 */
package com.obvelor.lisa.web20.types;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

/**
 * Wrapper for a list of events 
 */
public class EventsList implements IEventsList {

	///////////////////////
	// general attributes
	///////////////////////

	//flow identifier
	private String m_guid = "";
	//a flow's name
	private String m_name = "";
	//flow version
	private String m_version = "";
	//buckets of events
	private ArrayList<IEventBucket> m_buckets = new ArrayList<IEventBucket>();
	//filter of what events to include in a flow
	private ArrayList<IEventFilter> m_filters = new ArrayList<IEventFilter>();
	//filter of what to include in validation
	private ArrayList<IEventAssertion> m_assertions = new ArrayList<IEventAssertion>();

	/**
	 * Default constructor
	 */
	public EventsList() {
	}

	/**
	 * @return the guid
	 */
	public String getGuid() {
		return m_guid;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return m_version;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return m_name;
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.web20.types.IEventsList#size()
	 */
	public int size() {
		// Counts buckets, not the events inside them.
		return m_buckets.size();
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.web20.types.IEventsList#get(int)
	 */
	public IEventBucket get(int i) {
		return m_buckets.get(i);
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.web20.types.IEventsList#indexOf(com.obvelor.lisa.web20.types.IEventBucket)
	 */
	public int indexOf(IEventBucket bucket) {
		return m_buckets.indexOf(bucket);
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.web20.types.IEventsList#contains(com.obvelor.lisa.web20.types.IEventBucket)
	 */
	public boolean contains(IEventBucket bucket) {
		return m_buckets.contains(bucket);
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.web20.types.IEventsList#add(java.lang.Object)
	 */
	public boolean add(Object o) {

		if (o instanceof EventBucket) {

			EventBucket bucket = (EventBucket)o;
			// Each physical event is pointed at its bucket before the bucket joins the list, so
			// navigation from an event works as soon as add returns.
			for (Iterator i = bucket.getPhysicalEvents().iterator(); i.hasNext(); ) {
				( (IWebEvent)i.next()).setBucket(bucket);
			}
			bucket.setContainer(this);
			m_buckets.add(bucket);

			return true;

		} else {

			// currentBucket is the final bucket and lastBucket the one before it; for example,
			// with 3 buckets they are indexes 2 and 1, and with fewer than 1 or 2 buckets they are
			// null.
			IEventBucket currentBucket = size() < 1 ? null : get(size() - 1);
			IEventBucket lastBucket = size() < 2 ? null : get(size() - 2);

			IWebEvent currentEvent = (IWebEvent)o;
			// The event compared against for skipping is the final event already recorded, or null
			// when the list is still empty.
			IWebEvent lastEvent = currentBucket != null ? currentBucket.getLast() : lastBucket != null ? lastBucket.getLast() : null;

			// A skipped event still reports true, but it is stored nowhere.
			if (skip(currentEvent, lastEvent)) {
				return true;
			}

			// A new bucket starts when there is none yet or when the final bucket's belongs
			// rejects the event; the old final bucket is handed to the new bucket's add as the
			// preceding context.
			if (currentBucket == null || !currentBucket.belongs(currentEvent)) {
				IEventBucket newBucket = new EventBucket();
				newBucket.add(currentEvent, currentBucket);
				// The new bucket is kept only if its add actually stored the event, so empty
				// buckets never enter the list, although the call still returns true.
				if (newBucket.size() > 0) {
					newBucket.setContainer(this);
					m_buckets.add(newBucket);
				}
			} else {
				// The event joins the final bucket, which receives the bucket before it as
				// context.
				currentBucket.add(currentEvent, lastBucket);
			}

			return true;
		}
	}

	/**
	 * Some events should be skipped
	 */
	private boolean skip(IWebEvent currentEvent, IWebEvent lastEvent) {

		// With either event null nothing is skipped. A second consecutive filedialog, mousedown or
		// mouseup is dropped whatever its target.
		if (currentEvent != null && lastEvent != null) {

			//two file dialogs in a row => we need only the first one
			if (currentEvent.getType().equals("filedialog") && lastEvent.getType().equals("filedialog")) {
				return true;
			}

			//two mouse downs in a row => we need only the first one
			if (currentEvent.getType().equals("mousedown") && lastEvent.getType().equals("mousedown")) {
				return true;
			}

			//two mouse ups in a row => we need only the first one
			if (currentEvent.getType().equals("mouseup") && lastEvent.getType().equals("mouseup")) {
				return true;
			}

			//two focus ins in a row on the same control => we need only the first one
			return currentEvent.getType().equals("focusin") && "focusin".equals(lastEvent.getType()) && currentEvent.getBrowserId() == lastEvent.getBrowserId() &&
			       currentEvent.getFramePath().equals(lastEvent.getFramePath()) && currentEvent.getPath().equals(lastEvent.getPath());
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.web20.types.IEventsList#toXML(java.io.Writer)
	 */
	public void toXML(Writer w) {

		// The aliases below must stay identical to those in fromXML, or written XML will not read
		// back.
		XStream xs = new XStream();

		//aliases
		xs.alias("ArrayOfEventBucket", EventsList.class);
		xs.alias("EventBucket", EventBucket.class);
		xs.alias("WebEvent", WebEvent.class);
		xs.alias("DOMEvent", DOMEvent.class);
		xs.alias("AppletEvent", AppletEvent.class);
		xs.alias("NativeEvent", NativeEvent.class);
		xs.alias("ActiveXEvent", ActiveXEvent.class);
		xs.alias("ExternalEvent", ExternalEvent.class);
		xs.alias("FlexEvent", FlexEvent.class);
		xs.alias("EventFilter", EventFilter.class);
		xs.alias("EventAssertion", EventAssertion.class);
		xs.aliasField("EventBuckets", EventsList.class, "m_buckets");
		xs.aliasField("Filters", EventsList.class, "m_filters");
		xs.aliasField("Assertions", EventsList.class, "m_assertions");
		xs.aliasField("Guid", EventsList.class, "m_guid");
		xs.aliasField("Name", EventsList.class, "m_name");
		xs.aliasField("Version", EventsList.class, "m_version");
		xs.aliasField("PhysicalEvents", EventBucket.class, "m_physicalEvents");
		xs.aliasField("LogicalIndex", EventBucket.class, "m_logicalIndex");
		xs.aliasField("UniqueIndex", EventBucket.class, "m_uniqueIndex");
		xs.aliasField("Filters", EventBucket.class, "m_filters");
		xs.aliasField("Assertions", EventBucket.class, "m_assertions");
		// Implicit collections write buckets, filters and assertions as repeated child elements
		// directly under the root, named by their type aliases, with no wrapping collection
		// element.
		xs.addImplicitCollection(EventsList.class, "m_buckets", EventBucket.class);
		xs.addImplicitCollection(EventsList.class, "m_filters", EventFilter.class);
		xs.addImplicitCollection(EventsList.class, "m_assertions", EventAssertion.class);

		//render in xml
		xs.toXML(this, w);
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.web20.types.IEventsList#fromXML(java.io.Reader)
	 */
	public IEventsList fromXML(Reader r) {

		// The custom mapper makes reading tolerant: an element naming a field that is declared
		// neither in definedIn nor in its direct superclass is ignored instead of failing the
		// whole load.
		XStream xs = new XStream() {

			protected MapperWrapper wrapMapper(MapperWrapper next) {

				return new MapperWrapper(next) {

					//members not declared in the class or its direct superclass are ignored
					public boolean shouldSerializeMember(Class definedIn, String fieldName) {

						// The implicit-collection element names on EventsList are not field names,
						// so they go straight to default handling rather than being dropped by the
						// field check.
						if (EventsList.class.equals(definedIn) && ("EventBucket".equals(fieldName) || "EventFilter".equals(fieldName) || "EventAssertion".equals(fieldName))) {
							return super.shouldSerializeMember(definedIn, fieldName);
						}

						try {
							definedIn.getDeclaredField(fieldName);
						} catch (NoSuchFieldException nsfe) {
							// When there is no superclass, the member falls through to default
							// handling.
							if (definedIn.getSuperclass() != null) {
								try {
									definedIn.getSuperclass().getDeclaredField(fieldName);
								} catch (NoSuchFieldException insfe) {
									return false;
								}
							}
						}

						return super.shouldSerializeMember(definedIn, fieldName);
					}
				};
			}
		};

		//aliases
		xs.alias("ArrayOfEventBucket", EventsList.class);
		xs.alias("EventBucket", EventBucket.class);
		xs.alias("WebEvent", WebEvent.class);
		xs.alias("DOMEvent", DOMEvent.class);
		xs.alias("AppletEvent", AppletEvent.class);
		xs.alias("NativeEvent", NativeEvent.class);
		xs.alias("ActiveXEvent", ActiveXEvent.class);
		xs.alias("ExternalEvent", ExternalEvent.class);
		xs.alias("FlexEvent", FlexEvent.class);
		xs.alias("EventFilter", EventFilter.class);
		xs.alias("EventAssertion", EventAssertion.class);
		xs.aliasField("EventBuckets", EventsList.class, "m_buckets");
		xs.aliasField("Filters", EventsList.class, "m_filters");
		xs.aliasField("Assertions", EventsList.class, "m_assertions");
		xs.aliasField("Guid", EventsList.class, "m_guid");
		xs.aliasField("Name", EventsList.class, "m_name");
		xs.aliasField("Version", EventsList.class, "m_version");
		xs.aliasField("PhysicalEvents", EventBucket.class, "m_physicalEvents");
		xs.aliasField("LogicalIndex", EventBucket.class, "m_logicalIndex");
		xs.aliasField("UniqueIndex", EventBucket.class, "m_uniqueIndex");
		xs.aliasField("Filters", EventBucket.class, "m_filters");
		xs.aliasField("Assertions", EventBucket.class, "m_assertions");
		xs.addImplicitCollection(EventsList.class, "m_buckets", EventBucket.class);
		xs.addImplicitCollection(EventsList.class, "m_filters", EventFilter.class);
		xs.addImplicitCollection(EventsList.class, "m_assertions", EventAssertion.class);

		//restrict the types that may be created from the xml content
		XStream.setupDefaultSecurity(xs);
		xs.allowTypesByWildcard(new String[] { EventsList.class.getPackage().getName() + ".**" });

		//create events list data from the xml content
		EventsList ret = (EventsList)xs.fromXML(r);
		// If the XML contains no bucket elements, an empty list is installed here so that size,
		// add and the loop below do not meet a null list.
		if (ret.m_buckets == null) {
			ret.m_buckets = new ArrayList<IEventBucket>();
		}

		//set reference to container and to parent
		for (Iterator i = ret.m_buckets.iterator(); i.hasNext(); ) {
			IEventBucket m_bucket = (IEventBucket)i.next();
			EventBucket bucket = (EventBucket)m_bucket;
			bucket.setContainer(ret);
			for (Iterator j = bucket.getPhysicalEvents().iterator(); j.hasNext(); ) {
				( (IWebEvent)j.next()).setBucket(bucket);
			}
		}

		return ret;
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.web20.types.IEventsList#pullURLMap(java.util.Map)
	 */
	public Map<String, String> pullURLMap(Map<String, String> pmap) {

		//value to key
		Map rpmap = new HashMap(pmap.size());
		for (Iterator i = pmap.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry e = (Map.Entry)i.next();
			rpmap.put(e.getValue(), e.getKey());
		}

		// Records only the value-to-macro pairs created in this call; map.get also reuses a name
		// when the same value appears again later in the flow.
		BidiMap map = new DualHashBidiMap();

		// The next suffix for new SERVER, USERNAME and PASSWORD names; the counters span all
		// events, so the numbers keep growing across the flow.
		int scnt = 0;
		int ucnt = 0;
		int pcnt = 0;

		//process all the events in the flow
		for (Iterator i = m_buckets.iterator(); i.hasNext(); ) {
			IEventBucket bucket = (IEventBucket)i.next();
			for (Iterator j = bucket.getPhysicalEvents().iterator(); j.hasNext(); ) {
				IWebEvent evt = (IWebEvent)j.next();
				// Only DOM events are rewritten; other events and URLs that do not parse stay
				// unchanged.
				if (evt instanceof IDOMEvent) {
					String szurl = ( (IDOMEvent)evt).getUrl();
					URL url;
					try {
						url = new URL(szurl);
					} catch (MalformedURLException mue) {
						//ignore, continue
						continue;
					}
					String host = url.getHost();
					int port = url.getPort();
					String server = host + (port > 0 ? ":" + port : "");
					String userInfo = url.getUserInfo();
					if (userInfo == null) {
						userInfo = "";
					}

					//process username:password
					int colonIndex = userInfo.indexOf(':');
					// Credentials are templated only as user:password; user info without a colon
					// is dropped from the rebuilt URL.
					if (colonIndex != -1) {
						String username = userInfo.substring(0, colonIndex);
						String password = userInfo.substring(colonIndex + 1);
						String ut = username;
						String pt = password;

						//process username
						if (!username.startsWith("{{") && !username.endsWith("}}") && !username.startsWith("USERNAME")) {
							ut = (String)map.get(username);
							if (ut == null) {
								ut = (String)rpmap.get(username);
								if (ut == null) {
									while (pmap.containsKey("USERNAME" + ucnt)) {
										ucnt++;
									}
									map.put(username, "USERNAME" + ucnt);
									// The post-increment leaves the counter ready for the next new
									// username.
									ut = "{{USERNAME" + ucnt++ + "}}";
								} else {
									// A name reused from the caller's map is not put into map, so
									// it is absent from the returned result.
									ut = "{{" + ut + "}}";
								}
							} else {
								ut = "{{" + ut + "}}";
							}
						}

						//process password
						if (!password.startsWith("{{") && !password.endsWith("}}") && !password.startsWith("PASSWORD")) {
							pt = (String)map.get(password);
							if (pt == null) {
								pt = (String)rpmap.get(password);
								if (pt == null) {
									while (pmap.containsKey("PASSWORD" + pcnt)) {
										pcnt++;
									}
									map.put(password, "PASSWORD" + pcnt);
									pt = "{{PASSWORD" + pcnt++ + "}}";
								} else {
									pt = "{{" + pt + "}}";
								}
							} else {
								pt = "{{" + pt + "}}";
							}
						}

						// The trailing '@' is included here, so an empty user info adds nothing to
						// the rebuilt URL.
						userInfo = ut + ":" + pt + "@";
					} else {
						userInfo = "";
					}

					//process host:port
					String template = server;
					// Servers follow the same lookup rules as usernames and passwords, using the
					// SERVER prefix.
					if (!server.startsWith("{{") && !server.endsWith("}}") && !server.startsWith("SERVER")) {
						template = (String)map.get(server);
						if (template == null) {
							template = (String)rpmap.get(server);
							if (template == null) {
								while (pmap.containsKey("SERVER" + scnt)) {
									scnt++;
								}
								map.put(server, "SERVER" + scnt);
								template = "{{SERVER" + scnt++ + "}}";
							} else {
								template = "{{" + template + "}}";
							}
						} else {
							template = "{{" + template + "}}";
						}
					}

					//rebuild url
					String templateUrl = url.getProtocol() + "://" + userInfo + template + url.getFile() + (url.getRef() != null ? "#" + url.getRef() : "");
					( (IDOMEvent)evt).setUrl(templateUrl);
				}
			}
		}


		//return map of values
		return map.inverseBidiMap();
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.web20.types.IEventsList#pushURLMap(java.util.Map)
	 */
	public void pushURLMap(Map map) {

		//process all the events in the flow
		for (Iterator i = m_buckets.iterator(); i.hasNext(); ) {
			IEventBucket bucket = (IEventBucket)i.next();
			for (Iterator j = bucket.getPhysicalEvents().iterator(); j.hasNext(); ) {
				IWebEvent evt = (IWebEvent)j.next();
				if (evt instanceof IDOMEvent) {

					//this is the url template
					String templateurl = ( (IDOMEvent)evt).getUrl();

					//create url instance
					URL url;
					try {
						url = new URL(templateurl);
					} catch (MalformedURLException mue) {
						//ignore, continue
						continue;
					}

					//create real host:port url
					String serverKey = url.getHost();
					// The URL's host text is looked up verbatim; when it is absent the host is
					// kept. The rebuilt URL uses only this value and not the URL's port, so a
					// mapped value has to carry any port itself. User info is copied through
					// unchanged.
					String server = map.containsKey(serverKey) ? (String)map.get(serverKey) : serverKey;

					//rebuild the url
					String actualUrl = url.getProtocol() + "://" + (url.getUserInfo() != null ? url.getUserInfo() + "@" : "") + server + url.getFile() + (url.getRef() != null ? "#" + url.getRef() : "");

					//set the it as the url of the event
					( (IDOMEvent)evt).setUrl(actualUrl);
				}
			}
		}
	}

	public static void main(String args[]) throws Exception {
	}
}
