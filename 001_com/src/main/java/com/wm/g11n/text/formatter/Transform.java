package com.wm.g11n.text.formatter;

/**
 * A transform function named in a format layout ("className#parameter"): it changes the value
 * of an attribute, seeing the entity, the locale context and the data access object of the
 * formatter.
 */
public abstract class Transform {

	/**
	 * These are null until their setters run, so subclasses see null if getTransformedValue is
	 * called first.
	 */
	protected DataAccessObject dao;
	protected StyleEntity entity;
	protected StyleFormatLocaleContext localeContext;

	public void setStyleDataAccessObject(DataAccessObject dao) {
		this.dao = dao;
	}

	public void setStyleEntity(StyleEntity entity) {
		this.entity = entity;
	}

	public void setStyleFormatLocaleContext(StyleFormatLocaleContext localeContext) {
		this.localeContext = localeContext;
	}

	/**
	 * @param parameter the part after '#'.
	 * @return the value to use; null leaves the attribute out.
	 */
	public abstract String getTransformedValue(String parameter, String inputValue);
}
