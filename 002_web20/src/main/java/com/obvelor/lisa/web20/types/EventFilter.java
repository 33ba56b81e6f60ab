/*
 * Holds the string settings of one event filter, each with a default, through plain getters and
 * setters. The regex default "(.*)" matches any text and captures all of it in group 1, and the
 * type defaults to "Text". toString gives a compact summary, and clone makes a field-by-field copy
 * that EventBucket.clone uses for each of its filters.
 */
package com.obvelor.lisa.web20.types;

public class EventFilter implements IEventFilter {
	/**
	 * Capitalized field names become the XML element names when XStream writes a filter inside a
	 * bucket.
	 */
	private String Element 		="";
	private String Attribute	="";
	private String Regex		="(.*)";
	private String Javascript	="";
	private String Type			="Text";
	private String Key			="";
	private String Composite	="";
	private String Value		="";
	private String Function		="";
	
	public String getElement() {
		return Element;
	}
	
	public void setElement(String element) {
		Element = element;
	}
	
	public String getAttribute() {
		return Attribute;
	}
	
	public void setAttribute(String attribute) {
		Attribute = attribute;
	}
	
	public String getRegex() {
		return Regex;
	}
	
	public void setRegex(String regex) {
		Regex = regex;
	}
	
	public String getJavascript() {
		return Javascript;
	}
	
	public void setJavascript(String javascript) {
		Javascript = javascript;
	}
	
	public String getType() {
		return Type;
	}
	
	public void setType(String type) {
		Type = type;
	}
	
	public String getKey() {
		return Key;
	}
	
	public void setKey(String key) {
		Key = key;
	}
	
	public String getComposite() {
		return Composite;
	}
	
	public void setComposite(String composite) {
		Composite = composite;
	}
	
	public String getFunction() {
		return Function;
	}
	
	public void setFunction(String function) {
		Function = function;
	}
	
	public String getValue() {
		return Value;
	}
	
	public void setValue(String value) {
		Value = value;
	}
	
    public String toString() {
    	// With all defaults this prints "Filter Text: [K: ][E: ][R: (.*)][A: ][F: ][C: ]"; the
    	// Javascript and Value settings are not shown.
    	StringBuffer sb = new StringBuffer("Filter " + getType() + ": ");
    	sb.append("[K: ").append(getKey()).append("]");
    	sb.append("[E: ").append(getElement()).append("]");
    	sb.append("[R: ").append(getRegex()).append("]");
    	sb.append("[A: ").append(getAttribute()).append("]");
    	sb.append("[F: ").append(getFunction()).append("]");
    	sb.append("[C: ").append(getComposite()).append("]");
    	return sb.toString();
    }
    
	public Object clone() {
		// Returns a copy, so the bucket clone gets its own filters and changes to one do not show
		// in the other.
		EventFilter copy = new EventFilter();
		// All nine fields are copied one by one, so a field added to this class has to be added
		// here as well.
		copy.Element = Element;
		copy.Attribute = Attribute;
		copy.Regex = Regex;
		copy.Javascript = Javascript;
		copy.Type = Type;
		copy.Key = Key;
		copy.Composite = Composite;
		copy.Value = Value;
		copy.Function = Function;
		return copy;
	}
}
