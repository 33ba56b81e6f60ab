/*
 * Abstract base that holds each IWebEvent property as a plain field with a getter and setter, plus
 * type-based classifiers and a backward search. The classifiers compare getType() with literal
 * type strings, so a subclass that overrides getType changes their answers. The bucket link is set
 * by setBucket, and find depends on it: with no bucket the search returns null. Subclasses supply
 * getShortDesc, getPath and getResponse.
 */
package com.obvelor.lisa.web20.types;

public abstract class WebEvent implements IWebEvent
{
	/**
	 * This field is transient, so a deserialized event has no bucket, and find returns null, until
	 * setBucket is called again.
	 */
	protected transient IEventBucket Bucket = null;
	protected String Guid = "";
	protected String Display = "";
	protected String Description = "";
	protected int BrowserId = 0;
	protected String FramePath = "";
	/**
	 * A fresh event's type is "unknown", so every classifier below returns false for it.
	 */
	protected String Type = "unknown";
	protected int Key = 0;
	protected int Modifiers = 0;
	protected int X = 0;
	protected int Y = 0;
	protected int AbsoluteX = 0;
	protected int AbsoluteY = 0;
	protected long Think = 0L;
	protected String Request = "";
	protected String RawResponse = "";

	public IEventBucket getBucket() {
		return this.Bucket;
	}
	public void setBucket(IEventBucket container) {
		this.Bucket = container;
	}

	public String getGuid() {
		return this.Guid;
	}
	public void setGuid(String guid) {
		this.Guid = guid;
	}

	public String getDescription() {
		return this.Description;
	}
	public void setDescription(String description) {
		this.Description = description;
	}

	public String getDisplay() {
		return this.Display;
	}
	public void setDisplay(String display) {
		this.Display = display;
	}

	public int getBrowserId() {
		return this.BrowserId;
	}
	public void setBrowserId(int id) {
		this.BrowserId = id;
	}

	public String getFramePath() {
		return this.FramePath;
	}
	public void setFramePath(String path) {
		this.FramePath = path;
	}

	public String getType() {
		return this.Type;
	}
	public void setType(String type) {
		this.Type = type;
	}

	public int getKey() {
		return this.Key;
	}
	public void setKey(int key) {
		this.Key = key;
	}

	public int getModifiers() {
		return this.Modifiers;
	}
	public void setModifiers(int modifiers) {
		this.Modifiers = modifiers;
	}

	public int getX() {
		return this.X;
	}
	public void setX(int x) {
		this.X = x;
	}

	public int getY() {
		return this.Y;
	}
	public void setY(int y) {
		this.Y = y;
	}

	public int getAbsoluteX() {
		return this.AbsoluteX;
	}
	public void setAbsoluteX(int x) {
		this.AbsoluteX = x;
	}

	public int getAbsoluteY() {
		return this.AbsoluteY;
	}
	public void setAbsoluteY(int y) {
		this.AbsoluteY = y;
	}

	public long getThink() {
		return this.Think;
	}
	public void setThink(long think) {
		this.Think = think;
	}

	public String getRequest() {
		return this.Request;
	}
	public void setRequest(String request) {
		this.Request = request;
	}

	public String getRawResponse() {
		return this.RawResponse;
	}
	public void setRawResponse(String response) {
		this.RawResponse = response;
	}

	public boolean isNotification()
	{
		// True for alert, confirm or docload.
		return (isPopup()) || ("docload".equals(getType()));
	}

	public boolean isPopup()
	{
		return ("alert".equals(getType())) || ("confirm".equals(getType()));
	}

	public boolean isClick()
	{
		return ("click".equals(getType())) || ("dblclick".equals(getType()));
	}

	public boolean isChange() {
		return "change".equals(getType());
	}

	public boolean isOpenClose() {
		return ("open".equals(getType())) || ("close".equals(getType()));
	}

	public boolean isKey() {
		// Only keypress counts, so a keydown event is not a key event here.
		return "keypress".equals(getType());
	}

	public boolean isArtifact() {
		return ("mousedown".equals(getType())) || ("mouseup".equals(getType())) || ("focusin".equals(getType()));
	}

	public double distance(DOMEvent evt) {
		if (evt != null) {
			// Euclidean distance on the relative X and Y. For example, (3,4) against (0,0) gives
			// sqrt(9+16) = 5.0.
			return Math.sqrt((this.X - evt.X) * (this.X - evt.X) + (this.Y - evt.Y) * (this.Y - evt.Y));
		}
		// A null argument yields 0.0, the same result as an event at the identical point.
		return 0.0D;
	}

	// Searches backwards: first the earlier events in this bucket, then the earlier buckets of the container.
	public IWebEvent find(SelectionPredicate pred) {
		if (this.Bucket == null) {
			return null;
		}
		int start = this.Bucket.getPhysicalEvents().indexOf(this);
		// Starting at start - 1 skips this event itself, so the predicate is never tested against
		// the caller.
		for (int i = start - 1; i > -1; --i) {
			IWebEvent evt = this.Bucket.getPhysicalEvents().get(i);
			if (pred.evaluate(evt)) {
				return evt;
			}
		}
		// With no container, the search ends after this bucket.
		if (this.Bucket.getContainer() == null) {
			return null;
		}
		start = this.Bucket.getContainer().indexOf(this.Bucket);
		for (int i = start - 1; i > -1; --i) {
			IEventBucket bucket =  this.Bucket.getContainer().get(i);
			// Earlier buckets are searched through their own find, nearest bucket first, and the
			// first non-null result is returned.
			IWebEvent evt = bucket.find(pred);
			if (evt != null) {
				return evt;
			}
		}
		return null;
	}

	// Returns a field-by-field copy, so a cloned bucket does not share its events with the
	// original; the copy keeps the same bucket.
	@Override
	public Object clone() {
	  try {
	    // Object.clone requires Cloneable, which IWebEvent extends. While that holds, the catch
	    // cannot be reached; it only turns the checked exception into an InternalError.
	    return super.clone();
	  } catch (CloneNotSupportedException e) {
	    throw new InternalError(e.toString());
	  }
	}
}
