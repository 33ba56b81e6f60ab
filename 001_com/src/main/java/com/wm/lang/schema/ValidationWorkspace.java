package com.wm.lang.schema;

import com.wm.util.LocalizedMessage;
import com.wm.util.Values;

import java.util.Locale;
import java.util.Vector;

/**
 * What a validation has found so far. It is complete once the maximum number of errors is
 * reached.
 */
public class ValidationWorkspace
{
    public static final String KEY_PATH = "pathName";
    public static final String KEY_CODE = "errorCode";
    public static final String KEY_MESSAGE = "errorMessage";

    public boolean valid = true;
    public boolean completed;
    public boolean verbose;
    public boolean ignoreContent;
    public int maximumErrors = Validator.DEFAULT_MAXIMUM_ERRORS;
    /** where errors recorded without a location are said to be */
    public String currentPath = "";
    public String currentName = "";
    Vector errors = new Vector();
    /**
     * An empty language and country. Messages are localized with whatever locale is set when the
     * error is added.
     */
    Locale locale = new Locale("", "");

    public void addError(String path, String name, String code, LocalizedMessage message)
    {
	// Any recorded error makes the result invalid.
	valid = false;
	// Path "/a" with name "b" gives "/a/b". A null or empty name leaves the path as it is.
	String p = (name == null || name.length() == 0) ? path : path + "/" + name;
	Values error = new Values();
	error.put(KEY_PATH, p);
	error.put(KEY_CODE, code);
	// Localized now, so a later setLocale does not change errors already recorded.
	error.put(KEY_MESSAGE, message.getLocalizedMessage(locale));
	errors.addElement(error);
	// A maximum of 0 or less never completes the workspace. With 5, the fifth error completes it.
	if (maximumErrors > 0 && errors.size() >= maximumErrors)
	    completed = true;
    }

    public void addError(String code, LocalizedMessage message)
    {
	addError(currentPath, currentName, code, message);
    }

    /** @return the errors found, or null when there are none. */
    public Values[] getErrors()
    {
	if (errors.isEmpty())
	    return null;
	Values[] e = new Values[errors.size()];
	errors.copyInto(e);
	return e;
    }

    public Locale getLocale()
    {
	return locale;
    }

    public void setLocale(Locale locale)
    {
	this.locale = locale;
    }
}
