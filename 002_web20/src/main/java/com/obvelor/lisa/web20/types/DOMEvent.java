package com.obvelor.lisa.web20.types;

/**
 * This implementation wraps basic properties for a DOM event such as URL, XPath, tag and value.
 */
public class DOMEvent extends WebEvent implements IDOMEvent {
	
	// The properties associated with this part of the event
	protected String Url = "";
	protected String XPath = "";
	protected String Tag = "";
	protected String SubTag = "";
	protected String Value = "";

	/**
	 * For those events initiated on the DOM, this will store the win.location.href at
	 * the time of the event.
	 * @return String
	 */
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
	
	
	/**
	 * The XPath of the element for document events.
	 * @return String
	 */
	public String getXPath() {
		return XPath;
	}
	public void setXPath(String xPath) {
		XPath = xPath;
	}
	
	
	/**
	 * The name of the HTML element.
	 * @return String
	 */
	public String getTag() {
		return Tag;
	}
	public void setTag(String tag) {
		Tag = tag;
	}
	
	
	/**
	 * Additional information about the element, such as the input type.
	 * @return String
	 */
	public String getSubTag() {
		return SubTag;
	}
	public void setSubTag(String subTag) {
		SubTag = subTag;
	}
	
	
	/**
	 * Stores some text that could be associated with this event.
	 * @return String
	 */
	public String getValue() {
		return Value;
	}
	public void setValue(String value) {
		Value = value;
	}
	

	/**
	 * Debug form showing identity fields, location, absolute location and think time.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{BID: ").append(BrowserId).append("}");
		sb.append("{FID: ").append(FramePath).append("}");
		sb.append("{TYPE: ").append(Type).append("}");
		sb.append("{URL: ").append(Url).append("}");
		sb.append("{XPATH: ").append(XPath).append("}");
		sb.append("{TAG: ").append(Tag).append("}");
		sb.append("{SUBTAG: ").append(SubTag).append("}");
		sb.append("{VALUE: ").append(Value).append("}");
		sb.append("{LOC: ").append(X).append(", ").append(Y).append("}");
		sb.append("{ABSLOC: ").append(AbsoluteX).append(", ").append(AbsoluteY).append("}");
		sb.append("{THINK: ").append(Think).append("}");
		return sb.toString();
	}

	public String getShortDesc() {
		if ( this.Display != null && this.Display.length() > 0 ) return this.Display;
        if ( "navigate".equals( this.Type ) || "docload".equals( this.Type ) ) {
        	return this.Type+("".equals(this.Value)? "" : " "+this.Value+" ")+" ("+this.Url+")";
        } else if ( "keypress".equals( this.Type ) ) {
        	return this.Type+" ("+this.Value+")";
        } else if ( "alert".equals( this.Type ) || "confirm".equals( this.Type ) ) {
        	// A value of "1" means Ok; any other value, empty included, reads as Cancel.
        	return this.Type+" ("+("1".equals(this.Value)? "Ok" : "Cancel")+")";
        } else if ( "open".equals( this.Type ) || "close".equals( this.Type ) ) {
            return this.Type+" ("+this.Url+")";
		} else {
            // For an INPUT tag the subtag is shown, e.g. "click on INPUT type=text  (abc)".
            return this.Type+" on "+this.Tag+("INPUT".equals(this.Tag)? " type="+this.SubTag+" " : "")+("".equals(this.Value)? "" : " ("+this.Value+")");
		}
	}
	

	/**
	 * Identity is type, browser, frame path, URL and XPath only; tag, value, location and think
	 * time are ignored. The cast needs the argument to be a DOMEvent, not just an IDOMEvent.
	 */
	public boolean equals(Object o) {
		if ( o == null ) return false;
		if ( o == this ) return true;
		if ( o instanceof IDOMEvent ) {
			DOMEvent evt = (DOMEvent)o;
			return (this.getType().equals(evt.getType()) && this.getBrowserId() == evt.getBrowserId()
				&& this.getFramePath().equals(evt.getFramePath()) && this.getUrl().equals(evt.getUrl())
				&& this.getXPath().equals(evt.getXPath()) );
		} else {
			return false;
		}
	}
	
	
	public int hashCode() {
		// Built from the same fields as equals, so equal events hash alike. None of the getters
		// may return null.
		return this.getType().hashCode() + this.getBrowserId() + this.getFramePath().hashCode() + this.getUrl().hashCode() + this.getXPath().hashCode();
	}

	
	/**
	 * Make a copy of this object.
	 * @return Object
	 */
	public Object clone() {
		// Fields are copied one by one; AbsoluteX and AbsoluteY are not copied, and the clone
		// shares the same bucket.
		DOMEvent clone = new DOMEvent();
		clone.setBucket(this.getBucket());
		clone.setGuid(this.getGuid());
		clone.setDisplay(this.getDisplay());
		clone.setDescription(this.getDescription());
		clone.setType(this.getType());
		clone.setBrowserId(this.getBrowserId());
		clone.setFramePath(this.getFramePath());
		clone.setUrl(this.getUrl());
		clone.setXPath(this.getXPath());
		clone.setTag(this.getTag());
		clone.setSubTag(this.getSubTag());
		clone.setValue(this.getValue());
		clone.setKey(this.getKey());
		clone.setX(this.getX());
		clone.setY(this.getY());
		clone.setModifiers(this.getModifiers());
		clone.setRequest(this.getRequest());
		clone.setRawResponse(this.getRawResponse());
		clone.setThink(this.getThink());
		return clone;
	}
	
	
	/**
	 * Is this a typical trigger event.
	 * @return boolean
	 */
	public boolean isTriggerEvent() {
		// These types are the ones treated as starting a new page in getTriggerEvent.
		return ( "docload".equals(this.Type)
				|| "click".equals(Type)
				|| "dblclick".equals(Type)
				|| "change".equals(Type) );
	}
	
	
	/**
	 * Find the associated document load for this document.
	 * @return IDOMEvent
	 */
	public IDOMEvent getLoadEvent() {
		// Matches the docload in the same browser, frame and URL; the search rule is set by find.
		return (IDOMEvent)find(new SelectionPredicate() {
			public boolean evaluate(IWebEvent evt) {
				if( evt instanceof IDOMEvent ) {
					DOMEvent devt = (DOMEvent)evt;
					return ( "docload".equals(devt.Type)
							&& devt.BrowserId == DOMEvent.this.BrowserId
							&& devt.FramePath.equals(DOMEvent.this.FramePath)
							&& devt.Url.equals(DOMEvent.this.Url) );
				} else {
					return false;
				}
			}
		});
	}
	
	
	/**
	 * Find the trigger event that resulted in this document.
	 * @return DOMEvent
	 */
	public DOMEvent getTriggerEvent() {
		// Matches any trigger event with the same browser, frame and URL, which may be this event
		// itself.
		return (DOMEvent)find(new SelectionPredicate() {
			public boolean evaluate(IWebEvent evt) {
				if( evt instanceof IDOMEvent ) {
					DOMEvent devt = (DOMEvent)evt;
					return ( devt.isTriggerEvent() 
							&& devt.BrowserId == DOMEvent.this.BrowserId
							&& devt.FramePath.equals(DOMEvent.this.FramePath)
							&& devt.Url.equals(DOMEvent.this.Url) );
				} else {
					return false;
				}
			}
		});
	}
	
	
	/**
	 * The location of this event within a browser window.
	 * @return String
	 */
	public String getPath() {
		return this.getXPath();
	}
	
	
	/**
	 * Corresponds to the HTML of the current page.
	 * @return String
	 */
	public String getResponse() {
		// Docloads hold the page HTML, and other events take it from their trigger, so the
		// response comes from the page's source event.
		if ( "docload".equals(this.Type) ) {
			// If this is a docload, then we always return the contents of the current page
			return this.RawResponse;
		} else if ( isTriggerEvent() ) {
			// For trigger events, look up the matching document load and return its page HTML
			IDOMEvent loadEvt = getLoadEvent();
			// Falls back to this event's own response when no document load is found.
			return ( loadEvt != null ? ((DOMEvent)loadEvt).RawResponse : this.RawResponse );
		} else {
			// Find the trigger event for the current page
			DOMEvent triggerEvent = getTriggerEvent();
			// Recursion stays shallow because a trigger event returns in one of the first two
			// branches.
			return ( triggerEvent != null ? triggerEvent.getResponse() : this.RawResponse );
		}
	}



}
