package com.wm.g11n.text.formatter;

/**
 * A selection condition of a format layout variation ("className#parameter"): it tells
 * whether the variation applies, seeing the entity, the locale context and the data access
 * object of the formatter.
 */
public abstract class Selection {

	/**
	 * These are null until their setters run, so subclasses see null if getSelectionCondition is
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
	 */
	public abstract boolean getSelectionCondition(String parameter);
}
