/*
 * Declares an event filter, as held by flows and buckets, through plain string accessors, plus
 * string constants naming filter match types, functions, actions, flow modes, cache scopes and
 * hardware actions that the type and function values can take.
 */
package com.obvelor.lisa.web20.types;

import java.io.Serializable;

/**
 * General interface for an event filter
 */
public interface IEventFilter extends Serializable, Cloneable {

	//match types
	String TEXT = "Text";
	String ELEMENT = "DOM Element";
	String ATTRIBUTE = "DOM Attribute";
	String JAVASCRIPT = "Javascript";
	String COMPOSITE = "Composite";
	String COMPONENT = "Component";
	String METHOD = "Field or Method";
	String FUNCTION = "Function";
	/**
	 * "(.*)" matches any text, including empty text, and captures the whole of it as group 1.
	 */
	String DEFAULT_REGEX = "(.*)";

	//functions
	String FUNCTION_CLEAR_CACHE = "ClearBrowserCache()";
	/**
	 * The argument 1000 is written into the function text itself, so this constant is a complete
	 * call string rather than a bare name like WAIT.
	 */
	String FUNCTION_WAIT = "Wait(1000)";

	//actions
	String WAIT = "Wait";
	String SLEEP = "Sleep";
	String CAPTURE = "Capture";

	//flows types
	String MODE = "Mode";
	String CACHE = "Cache";
	String CACHE_ALL = "All";
	String CACHE_COOKIES = "Cookies";
	String CACHE_BROWSER = "Browser Session";
	String CACHE_NEW_BROWSER = "New Browser";
	String HARDWARE = "Hardware";

	//hw actions
	String HARDWARE_GETTEXT = "Get Text";
	String HARDWARE_SETTEXT = "Set Text";
	String HARDWARE_GET_CLIPBOARD = "Get Text Via Clipboard";
	String HARDWARE_SET_CLIPBOARD = "Set Text Via Clipboard";
	String HARDWARE_GETSTATE = "Get State";
	String HARDWARE_CLICK = "Click";
	String HARDWARE_RIGHT_CLICK = "Right Click";
	String HARDWARE_SELECT = "Select";
	String HARDWARE_KEYSTROKES = "Keystrokes";
	String HARDWARE_LAUNCH = "Launch";
	String HARDWARE_KILL = "Kill";
	String HARDWARE_SCRIPT = "Script";

	//import
	String IMPORT = "Import";

	/**
	 * Element
	 */
	String getElement();
	void setElement(String element);

	/**
	 * Attribute
	 */
	String getAttribute();
	void setAttribute(String attribute);

	/**
	 * Regex
	 */
	String getRegex();
	void setRegex(String regex);

	/**
	 * Javascript
	 */
	String getJavascript();
	void setJavascript(String javascript);

	/**
	 * Type
	 */
	String getType();
	void setType(String type);

	/**
	 * Key
	 */
	String getKey();
	void setKey(String key);

	/**
	 * Composite
	 */
	String getComposite();
	void setComposite(String composite);

	/**
	 * Function
	 */
	String getFunction();
	void setFunction(String function);

	/**
	 * Value
	 */
	String getValue();
	void setValue(String value);

	/**
	 * Clone
	 */
	Object clone();
}
