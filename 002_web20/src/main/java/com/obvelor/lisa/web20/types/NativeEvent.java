/*
 * A native event that adds button and selection strings, which feed its short description. It has
 * no path or response, so both of those getters return null.
 */
package com.obvelor.lisa.web20.types;

public class NativeEvent extends WebEvent implements INativeEvent
{
	protected String Button = "";
	protected String Selection = "";

	public String getButton() {
		return this.Button;
	}

	public void setButton(String str) {
		this.Button = str;
	}

	public String getSelection() {
		return this.Selection;
	}

	public void setSelection(String str) {
		this.Selection = str;
	}

	public String getShortDesc() {
		if ((this.Display != null) && (this.Display.length() > 0)) {
			return this.Display;
		}
		// With type "click", button "OK" and an empty selection this gives "click (OK)". A
		// selection "a" gives "click (OK)(a)".
		return getType() + " (" + getButton() + ")" + ("".equals(getSelection()) ? "" : new StringBuilder().append("(").append(getSelection()).append(")").toString());
	}

	public String getPath()
	{
		return null;
	}
	public String getResponse() {
		return null;
	}
}
