package com.wm.lang.schema;

/**
 * How much a validation reports: the number of errors after which it stops (-1: all) and whether
 * the content of fields is checked.
 */
public class ValidatorOptions
{
    private final int maximumErrors;
    private boolean ignoreContent;

    public ValidatorOptions(int maximumErrors)
    {
	// ignoreContent stays false with this constructor.
	this.maximumErrors = maximumErrors;
    }

    public ValidatorOptions(int maximumErrors, boolean ignoreContent)
    {
	this.maximumErrors = maximumErrors;
	this.ignoreContent = ignoreContent;
    }

    public int getMaximumErrors()
    {
	return maximumErrors;
    }

    public boolean getIgnoreContent()
    {
	return ignoreContent;
    }
}
