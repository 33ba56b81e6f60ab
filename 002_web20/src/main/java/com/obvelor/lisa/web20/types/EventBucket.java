/*
 * Groups the recorded web events that make up one user step: an ordered list of physical events,
 * one of which is marked as the logical event that stands for the whole step, plus the filters and
 * assertions attached to it. Incoming events go through belongs and add, and add may pass an event
 * back to the previous bucket. The logical event's guid gives the bucket its identity for equals
 * and hashCode. Buckets are written to XML by toXML and read back into an existing instance by
 * fromXML, and pushURLMap rewrites hosts in recorded page URLs.
 */
package com.obvelor.lisa.web20.types;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.mapper.MapperWrapper;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

public class EventBucket implements IEventBucket, Serializable {
	
	/**
	 * Transient, so Java serialization does not write it, and XStream skips it as well; fromXML
	 * leaves it unchanged and clone shares the same reference.
	 */
	private transient IEventsList	m_container 		= null;
	private List<IWebEvent> 		m_physicalEvents 	= new ArrayList<IWebEvent>(); 
	private List<IEventFilter> 		m_filters 			= new ArrayList<IEventFilter>();
	private List<IEventAssertion> 	m_assertions 		= new ArrayList<IEventAssertion>();
	/**
	 * Index into m_physicalEvents of the logical event; -1 means the bucket has none.
	 */
	private int						m_logicalIndex 		= -1;
	/**
	 * Shown as the prefix of getIndexedName, so a value of 3 gives "3) " followed by the short
	 * description.
	 */
	private int 					m_uniqueIndex		= -1;
	private static final long 		serialVersionUID = -7043262230254792332L;
	
	public String getGuid() {
		// With no logical event the guid is "", so any two buckets that both lack one compare
		// equal.
		return getLogicalEvent() != null ? getLogicalEvent().getGuid() : "";
	}
	
	public IEventsList getContainer() {
		return m_container;
	}
	
	public void setContainer(IEventsList container) {
		this.m_container = container;
	}
	
	public int getLogicalIndex() {
		return m_logicalIndex;
	}
	
	public void setLogicalIndex(int logicalIndex) {
		m_logicalIndex = logicalIndex;
	}
	
	public IWebEvent getLogicalEvent() {
		return (m_logicalIndex > -1) ? getEvent(m_logicalIndex) : null;
	}
	
	public void setLogicalEvent(IWebEvent evt) {
		// indexOf matches by equals and picks the first match; an event not in the list, or null,
		// gives -1, which clears the logical event.
		m_logicalIndex = m_physicalEvents.indexOf(evt);
	}
	
	public List<IWebEvent> getPhysicalEvents() {
		return m_physicalEvents;
	}
	
	public List<IEventFilter> getFilters() {
		return m_filters;
	}
	
	public List<IEventAssertion> getAssertions() {
		return m_assertions;
	}
	
	public int getUniqueIndex() {
		return m_uniqueIndex;
	}
	
	public void setUniqueIndex(int uniqueIndex) {
		m_uniqueIndex = uniqueIndex;
	}
	
	public int size() {
		return m_physicalEvents.size();
	}
	
	public boolean isExternal() {
		return getLogicalEvent() instanceof IExternalEvent;
	}

	public IWebEvent getEvent(int i) {
		return m_physicalEvents.get(i);
	}
	
	public IWebEvent getLast() {
		return m_physicalEvents.isEmpty() ? null : getEvent(size()-1);
	}
	
	public String getResponse() {
		// find scans from the newest event backwards, so the last "docload" event is the one whose
		// response is used.
		IWebEvent le = find(new SelectionPredicate() {
			public boolean evaluate(IWebEvent evt) {
				return "docload".equals(evt.getType());
			}
		});
		if(le == null)
			return "<?xml version=\"1.0\" ?>";
		String decompressed =  le.getRawResponse();
		try {
			// The raw response is MIME Base64 of gzip data; it is decoded, then read through GZIP
			// in 256-byte chunks and decoded as UTF-8.
			byte[] compressed 	= Base64.getMimeDecoder().decode(decompressed);
			GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressed));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] chunk = new byte[256];
			for(int i=gis.read(chunk);i!=-1;i=gis.read(chunk))
				baos.write(chunk, 0, i);
			decompressed = baos.toString("UTF-8");
		} catch (IOException | IllegalArgumentException e) {
			// On bad Base64 or gzip data the text is left as the raw response, so the declaration
			// is prefixed to the undecoded string.
			e.printStackTrace();
		}
		return "<?xml version=\"1.0\" ?>" + decompressed;
	}
	
	public String getShortDesc() {
		// Needs a logical event to be set; getIndexedName depends on this too.
		return getLogicalEvent().getShortDesc();
	}
	
	public String getIndexedName() {
		return getUniqueIndex() + ") " + getShortDesc();
	}

	public boolean isSwing() {
		IWebEvent lev = getLogicalEvent();
		return (lev != null && lev instanceof AppletEvent && ((AppletEvent)lev).isSwing());
	}
	
	public boolean isSWT() {
		IWebEvent lev = getLogicalEvent();
		return (lev != null && lev instanceof AppletEvent && ((AppletEvent)lev).isSWT());
	}
	
	/**
	 * Accepts the listed event types outright and rejects every other type, external events
	 * included.
	 */
	public boolean belongs(IWebEvent evt) {
		String type = evt.getType();
		if("dblclick".equals(type))
			return true;
		else if("click".equals(type))
			return true;      
		else if("change".equals(type))
			return true;
		else if("action".equals(type))
			return true;
		else if("selectstart".equals(type)) 
			return true;
		else if("selectionchange".equals(type))
			return true;
		else if("docload".equals(type))
			return true;
		else if("appletload".equals(type))
			return true;
		else if("focusin".equals(type))
			return true;
		else if("mouseup".equals(type))
			return true;      
		else if("keypress".equals(type)) // follows a previous keypress that was not RETURN
			return (getLast() == null || !"keypress".equals(getLast().getType())) ? false : (getLast().getKey() != 13); 	
    	else if(evt instanceof IExternalEvent)
    		return false;
		else
			return false;
	}
	
	public void add(IWebEvent evt, IEventBucket previous) {
		// When the bucket is empty, a new DOMEvent is used as the last event so the checks below
		// run against that object's flags rather than null.
		IWebEvent last = (size() == 0) ? (new DOMEvent()) : getLast();
		// The three tests decide whether the event belongs to the previous bucket instead: a
		// change whose predecessor is not a key or popup event and has a different path, or a
		// click following a popup or an open/close event. All three need previous to be non-null.
		boolean invertChange = previous != null && evt.isChange() && !last.isKey() && !last.isPopup() && !Objects.equals(last.getPath(), evt.getPath());
		boolean invertPopup = previous != null && evt.isClick() && last.isPopup();
		boolean invertWindow = previous != null && evt.isClick() && last.isOpenClose();
		if(invertChange || invertPopup || invertWindow) {
			// The moved event becomes the previous bucket's logical event, whatever that bucket
			// held before.
			evt.setBucket(previous);
			previous.getPhysicalEvents().add(evt);
			previous.setLogicalEvent(evt);
		} else {
			evt.setBucket(this);
			m_physicalEvents.add(evt);
			IWebEvent lEvt = getLogicalEvent(); 
			// The first event becomes the logical one; a later event takes over only if it is not
			// an artifact and the current logical event is not a change or popup, so a click, then
			// a non-artifact focusin, leaves focusin as logical.
			if(lEvt == null)
				setLogicalEvent(evt);
			else if(!evt.isArtifact() && !lEvt.isChange() && !lEvt.isPopup())
				setLogicalEvent(evt);
		}
	}
	
	/**
	 * Walks from the last index down to 0 and returns the newest matching event, or null when none
	 * match or the bucket is empty.
	 */
	public IWebEvent find(SelectionPredicate predicate) {
		IWebEvent evt = null;
		for(int j=size()-1;j>-1;j--) {
			evt = getEvent(j);
			if(predicate.evaluate(evt))
				return evt;
		}
		return null;
	}
	
	public String toXML() {
		// Aliases map the classes and bucket fields to the names in EventConstants; fromXML must
		// register the same aliases to read this output back.
		XStream xs = new XStream();
		xs.alias(EventConstants.WEB_EVENTS, 		EventBucket.class);
		xs.alias(EventConstants.DOM_EVENT, 			DOMEvent.class);
		xs.alias(EventConstants.APPLET_EVENT, 		AppletEvent.class);
		xs.alias(EventConstants.NATIVE_EVENT, 		NativeEvent.class);
		xs.alias(EventConstants.ACTIVEX_EVENT, 		ActiveXEvent.class);
		xs.alias(EventConstants.EXTERNAL_EVENT,		ExternalEvent.class);
		xs.alias(EventConstants.FLEX_EVENT,			FlexEvent.class);
		xs.alias(EventConstants.EVENT_FILTER,		EventFilter.class);
		xs.alias(EventConstants.EVENT_ASSERTION,	EventAssertion.class);
		xs.aliasField(EventConstants.PHYSICAL_EVENTS, EventBucket.class, "m_physicalEvents");
		xs.aliasField(EventConstants.LOGICAL_INDEX, EventBucket.class, "m_logicalIndex");
		xs.aliasField(EventConstants.UNIQUE_INDEX, EventBucket.class, "m_uniqueIndex");
		xs.aliasField(EventConstants.EVENT_FILTERS, EventBucket.class, "m_filters");
		xs.aliasField(EventConstants.EVENT_ASSERTIONS, EventBucket.class, "m_assertions");
		return xs.toXML(this);
	}

	public EventBucket fromXML(String asXml) {
		XStream xs = new XStream() {
		   @Override
		   protected MapperWrapper wrapMapper(MapperWrapper next) {
		      // Only definedIn and its direct superclass are checked; when both lack the field, or
		      // there is no superclass to check, the decision passes to the wrapped mapper.
		      return new MapperWrapper(next) { // skips XML members that have no matching field in the class or its superclass
		          @Override
		          @SuppressWarnings("rawtypes")
				public boolean shouldSerializeMember(Class definedIn, String fieldName) {
		        	  try {
						definedIn.getDeclaredField(fieldName);
					} catch (NoSuchFieldException nsfe) {
						 if(definedIn.getSuperclass() != null) {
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
		xs.alias(EventConstants.WEB_EVENTS, 		EventBucket.class);
		xs.alias(EventConstants.DOM_EVENT, 			DOMEvent.class);
		xs.alias(EventConstants.APPLET_EVENT, 		AppletEvent.class);
		xs.alias(EventConstants.NATIVE_EVENT, 		NativeEvent.class);
		xs.alias(EventConstants.ACTIVEX_EVENT, 		ActiveXEvent.class);
		xs.alias(EventConstants.EXTERNAL_EVENT,		ExternalEvent.class);
		xs.alias(EventConstants.FLEX_EVENT,			FlexEvent.class);
		xs.alias(EventConstants.EVENT_FILTER,		EventFilter.class);
		xs.alias(EventConstants.EVENT_ASSERTION,	EventAssertion.class);
		xs.aliasField(EventConstants.PHYSICAL_EVENTS, EventBucket.class, "m_physicalEvents");
		xs.aliasField(EventConstants.LOGICAL_INDEX, EventBucket.class, "m_logicalIndex");
		xs.aliasField(EventConstants.UNIQUE_INDEX, EventBucket.class, "m_uniqueIndex");
		xs.aliasField(EventConstants.EVENT_FILTERS, EventBucket.class, "m_filters");
		xs.aliasField(EventConstants.EVENT_ASSERTIONS, EventBucket.class, "m_assertions");
		// All types are denied first, then null, primitives, arrays, String, Collection and Map
		// hierarchies, and every class in this package or its subpackages are allowed.
		xs.addPermission(NoTypePermission.NONE);
		xs.addPermission(NullPermission.NULL);
		xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xs.addPermission(ArrayTypePermission.ARRAYS);
		xs.allowTypes(new Class[] { String.class });
		xs.allowTypeHierarchy(Collection.class);
		xs.allowTypeHierarchy(Map.class);
		xs.allowTypesByWildcard(new String[] { EventBucket.class.getPackage().getName() + ".**" });
		EventBucket bucket = (EventBucket) xs.fromXML(asXml);
		// The parsed bucket's lists are taken over by this instance, while the container is kept.
		this.m_physicalEvents 	= bucket.getPhysicalEvents();
		this.m_filters 			= bucket.getFilters();
		this.m_assertions		= bucket.getAssertions();
		// The logical index is found again through indexOf in the list just taken over, and the
		// unique index is copied.
		this.setLogicalEvent(bucket.getLogicalEvent());
		this.setUniqueIndex(bucket.getUniqueIndex());
		return this;
	}
	
	/**
	 * A map from host names to the server (host[:port]) that replaces them in the DOM event URLs.
	 * @param map
	 */
	public void pushURLMap(Map map) {
		// Only DOM events are rewritten; other event types keep their URLs as they are.
		for(Iterator ii = getPhysicalEvents().iterator();ii.hasNext(); ) {
			IWebEvent evt = (IWebEvent) ii.next();
			if(evt instanceof IDOMEvent) {
				String templateurl =((IDOMEvent)evt).getUrl();  
				try {
					URL url = new URL(templateurl);
					String server;
					String serverKey = url.getHost();
					// A mapped value replaces host and port together and must be a String, or the
					// cast throws; otherwise the host is kept along with any explicit port, since
					// getPort returns -1 when none is given.
					if(map.containsKey(serverKey))
						server = (String) map.get(serverKey);
					else {
						server = serverKey;
						if(url.getPort() > 0)
							server += ":" + url.getPort();
					}
					String actualUrl = url.getProtocol() + "://" + (url.getUserInfo() != null ? url.getUserInfo() + "@" : "") + server + url.getFile() + (url.getRef() != null ? ("#" + url.getRef()) : "");
					((IDOMEvent)evt).setUrl(actualUrl);
					
				} catch (MalformedURLException e) {
					// A URL that cannot be parsed is left unchanged and the loop moves on.
					continue;
				} 
			}
		}
	}
	
	public String toString() {
		IWebEvent levt = getLogicalEvent();
		return levt != null ? levt.toString() : super.toString();
	}
	
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if(o == null)
			return false;
		if(o instanceof EventBucket) {
			EventBucket bucket = (EventBucket) o;
			return (this.getGuid().equals(bucket.getGuid()));
		}
		return false;
	}
	
	public int hashCode() {
		return this.getGuid().hashCode();
	}
	
	public Object clone() {
		// Events, filters and assertions are each cloned into new lists, while the indexes are
		// copied and the container is shared.
		EventBucket bucket = new EventBucket();
		bucket.setLogicalIndex(this.getLogicalIndex());
		bucket.setUniqueIndex(this.getUniqueIndex());
		bucket.setContainer(this.getContainer());
		for(IWebEvent evt : this.getPhysicalEvents())
			bucket.getPhysicalEvents().add((IWebEvent)(evt.clone()));
		for(IEventFilter filter : this.getFilters())
			bucket.getFilters().add((IEventFilter)(filter.clone()));
		for(IEventAssertion assertion : this.getAssertions())
			bucket.getAssertions().add((IEventAssertion)(assertion.clone()));
		return bucket;
	}
}
