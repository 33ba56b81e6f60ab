/*
 * Defines a recorded web event: the event-type strings, settable properties such as frame path,
 * key, modifiers, coordinates, think time, request and response, and the classifier and search
 * methods. WebEvent's is-methods compare the string stored through setType against the lowercase
 * literals held by these constants. find walks back through the event's bucket using a
 * SelectionPredicate. Events are Serializable and expose clone as public.
 */
package com.obvelor.lisa.web20.types;

import java.io.Serializable;

public interface IWebEvent extends Serializable, Cloneable
{
	/**
	 * These three labels contain spaces and capitals, unlike the lowercase type strings below that
	 * WebEvent's classifiers compare with getType().
	 */
	String DOM = "DOM Event";
	String APPLET = "Applet Event";
	String NATIVE = "Native Event";
	String UNKNOWN = "unknown";
	String ALERT = "alert";
	String ATTACH = "attach";
	String EXIT = "exit";
	String CONFIRM = "confirm";
	String CLOSE = "close";
	String OPEN = "open";
	String KEYDOWN = "keydown";
	String KEYPRESS = "keypress";
	/**
	 * FOCUS holds "focusin", which is the value isArtifact tests for, not "focus".
	 */
	String FOCUS = "focusin";
	String CLICK = "click";
	String DBLCLICK = "dblclick";
	String LAUNCH = "launch";
	String MOUSEDOWN = "mousedown";
	String MOUSEUP = "mouseup";
	String MOUSEOVER = "mouseover";
	String MOUSEOUT = "mouseout";
	String SELECTSTART = "selectstart";
	String SELECTCHANGE = "selectionchange";
	String CHANGE = "change";
	String ACTION = "action";
	String NAVIGATE = "navigate";
	String DOCLOAD = "docload";
	String APPLETLOAD = "appletload";
	String ASSERT = "assert";
	String FILEDIALOG = "filedialog";
	String ASYNCCHANGE = "asyncchange";

	IEventBucket getBucket();

	void setBucket(IEventBucket bucket);

	String getGuid();
	void setGuid(String guid);

	String getDisplay();
	void setDisplay(String display);

	String getDescription();
	void setDescription(String description);

	int getBrowserId();
	void setBrowserId(int id);

	String getFramePath();
	void setFramePath(String path);

	String getType();
	void setType(String type);

	int getKey();
	void setKey(int key);

	int getModifiers();
	void setModifiers(int modifiers);

	int getX();
	void setX(int x);

	int getY();
	void setY(int y);

	int getAbsoluteX();
	void setAbsoluteX(int x);

	int getAbsoluteY();
	void setAbsoluteY(int y);

	long getThink();
	void setThink(long think);

	String getRequest();
	void setRequest(String request);

	String getRawResponse();
	void setRawResponse(String response);

	String getShortDesc();

	String getPath();

	String getResponse();

	boolean isNotification();
	boolean isPopup();
	boolean isClick();
	boolean isChange();
	boolean isOpenClose();
	boolean isKey();
	boolean isArtifact();

	/**
	 * Takes a DOMEvent rather than an IWebEvent because WebEvent reads the argument's X and Y
	 * fields directly.
	 */
	double distance(DOMEvent evt);
	IWebEvent find(SelectionPredicate pred);

	/**
	 * Redeclared so callers can clone through the interface, where Object's own clone is
	 * protected.
	 */
	Object clone();
}
