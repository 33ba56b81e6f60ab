/*
 * Holds a recorded ActiveX event: the component's XPath, ProgId, path, class, name, value and
 * optional binary data, with getters and setters. getPath exposes the component path, getResponse
 * is always null, and getShortDesc builds a readable summary.
 */
package com.obvelor.lisa.web20.types;

public class ActiveXEvent extends WebEvent implements IActiveXEvent {
    protected String XPath = "";
    protected String ProgId = "";
    protected String ComponentPath = "";
    protected String ComponentClass = "";
    protected String Name = "";
    protected String Value = "";
    protected byte[] Binary = null;
    
	public String getShortDesc() {
		// A non-empty Display wins. Otherwise, for type "click", class "Button", name "ok" and
		// empty value, the result is "click on Button (ok)".
		if ( this.Display != null && this.Display.length() > 0 ) return this.Display;
        return getType()+" on "+getComponentClass()+("".equals(getName())? "" : " ("+getName()+")")+("".equals(getValue())? "" : " ("+getValue()+")");
	}

	/**
	 * Returns the component path, not the XPath field.
	 */
	public String getPath() {
		return ComponentPath;
	}

	public String getResponse() {
		return null;
	}

	public String getXPath() {
		return XPath;
	}

	public void setXPath(String xPath) {
		XPath = xPath;
	}

	public String getProgId() {
		return ProgId;
	}

	public void setProgId(String progId) {
		ProgId = progId;
	}

	public String getComponentPath() {
		return ComponentPath;
	}

	public void setComponentPath(String componentPath) {
		ComponentPath = componentPath;
	}

	public String getComponentClass() {
		return ComponentClass;
	}

	public void setComponentClass(String componentClass) {
		ComponentClass = componentClass;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}

	public byte[] getBinary() {
		return Binary;
	}

	public void setBinary(byte[] binary) {
		Binary = binary;
	}
}
