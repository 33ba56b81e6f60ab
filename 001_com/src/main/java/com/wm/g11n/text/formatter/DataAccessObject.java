/*
 * Abstract lookup layer for formatting data: territory names, styles, default settings, format
 * codes, layouts and entity attributes, with each getter declaring DAOException for a failed
 * lookup.
 */
package com.wm.g11n.text.formatter;

import java.util.Hashtable;
import java.util.Vector;

/*
  * This class will contain all access methods to persist data
 */

  public abstract class DataAccessObject {

	/**
	 * Static, so one table is shared by all subclasses and all their instances.
	 */
	static protected Hashtable _defaultSettingTable= new Hashtable();

	static protected Hashtable _formatCodeTable= new Hashtable();

	static protected Hashtable _formatLayoutTable  = new Hashtable();

	static protected Hashtable _layoutAttributeTable = new Hashtable();

	// static country table
	static protected Hashtable _territoryNameTable  = new Hashtable();

	/**
	 * AddressTransform calls this with the from-language code and falls back to the raw input when
	 * DAOException is thrown.
	 */
	abstract public String getTerritoryName(String country,String language) throws DAOException;

	abstract public String getStyle(String styleCode) throws DAOException;

	abstract public DefaultSetting getDefaultSetting(String styleEntityType) throws DAOException;

	abstract public String getStyleFormatCode(String styleCode,String languageCode,String territoryCode) throws DAOException;

    abstract public Vector getFormatLayouts(String styleFormatCode) throws DAOException;

	abstract public Vector getStyleEntityAttributes(String styleEntityCode)throws DAOException;

}
