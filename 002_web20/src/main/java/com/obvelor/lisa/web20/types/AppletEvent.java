package com.obvelor.lisa.web20.types;

import com.thoughtworks.xstream.XStream;

/**
 * Stores state information about a recorded applet event.
 */
public class AppletEvent extends WebEvent implements IAppletEvent {

	/**
	 * Field names match the XML element names XStream writes in toXML.
	 */
	protected boolean Visible = true;
	protected String Applet = "";
	protected String ComponentPath = "";
	protected String ComponentClass = "";
	protected String Text = "";
	protected String Title = "";
	protected byte[] Binary = null;
	
	
	/**
	 * Whether the current component was visible.
	 * @return boolean
	 */
	public boolean isVisible() {
		return Visible;
	}
	public void setVisible(boolean visible) {
		Visible = visible;
	}
	
	
	/**
	 * Returns the qualified name of the Applet.
	 * @return String
	 */
	public String getApplet() {
		return Applet;
	}
	public void setApplet(String applet) {
		Applet = applet;
	}
	
	
	/**
	 * Provides an encoded path to the component that was interacted
	 * with for the recorded action.
	 * @return String
	 */
	public String getComponentPath() {
		return ComponentPath;
	}
	public void setComponentPath(String componentPath) {
		ComponentPath = componentPath;
	}
	
	
	/**
	 * Returns the class for the component that was interacted with for
	 * this recorded action.
	 * @return String
	 */
	public String getComponentClass() {
		return ComponentClass;
	}
	public void setComponentClass(String componentClass) {
		ComponentClass = componentClass;
	}
	
	
	/**
	 * Text value for the component.
	 * @return String
	 */
	public String getText() {
		return Text;
	}
	public void setText(String text) {
		Text = text;
	}
	
	
	/**
	 * Title for the component.
	 * @return String
	 */
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	
	
	/**
	 * Binary data captured for the component.
	 * @return byte[]
	 */
	public byte[] getBinary() {
		return Binary;
	}
	public void setBinary(byte[] binary) {
		Binary = binary;
	}

	
	/**
	 * Display wins when non-empty; otherwise e.g. "click on JButton (OK)", with the text part
	 * dropped when the text is empty.
	 */
	public String getShortDesc() {
		if ( this.Display != null && this.Display.length() > 0 ) return this.Display;
        return getType()+" on "+getComponentClass()+("".equals(getText())? "" : " ("+getText()+")");
	}

	
	/**
	 * Returns the component path for the applet.
	 * @return String
	 */
	public String getPath() {
		return getComponentPath();
	}

	
	/**
	 * Isn't used by applet events. Always null.
	 * @return String
	 */
	public String getResponse() {
		return null;
	}
	
	
	/**
	 * Returns whether this is a Swing event
	 * @return boolean
	 */
	public boolean isSwing() {
		// The toolkit is taken from the request string: "Swing" or "SWT" exactly; anything else
		// answers false to both checks.
		return "Swing".equals(getRequest());
	}
	
	
	/**
	 * Returns whether this is an SWT event
	 * @return boolean
	 */
	public boolean isSWT() {
		return "SWT".equals(getRequest());
	}
	
	
	/**
	 * Returns the XML representation of this object.
	 */
	public String toXML() {
		// A new XStream per call; the alias keeps the root element "AppletEvent" rather than the
		// full class name.
		XStream xs = new XStream();
		xs.alias("AppletEvent", AppletEvent.class);
		return xs.toXML(this);
	}
}
