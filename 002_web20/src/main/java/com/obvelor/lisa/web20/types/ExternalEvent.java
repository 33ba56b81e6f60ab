package com.obvelor.lisa.web20.types;

/**
 * A step of the test case that is not a recorded web event (another kind of step between the web
 * steps), carried in the events list under its name.
 */
public class ExternalEvent extends WebEvent implements IExternalEvent
{
	/**
	 * Starts as "", so getShortDesc returns "" rather than null until a name is set.
	 */
	protected String Name = "";

	public String getName() {
		return this.Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	/**
	 * A non-empty Display wins; otherwise the step's name.
	 */
	public String getShortDesc() {
		if ((this.Display != null) && (this.Display.length() > 0)) {
			return this.Display;
		}
		return getName();
	}

	/**
	 * Always null: an external event carries no element path.
	 */
	public String getPath()
	{
		return null;
	}
	/**
	 * Always null, as for the path.
	 */
	public String getResponse() {
		return null;
	}
}
