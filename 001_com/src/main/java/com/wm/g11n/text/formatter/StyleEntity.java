/*
 * Holds the values of one entity, keyed by attribute name, plus its style entity type.
 */
package com.wm.g11n.text.formatter;

import java.util.Hashtable;

public class StyleEntity {

	protected Hashtable _entityValueTable = new Hashtable();

	protected String _styleEntityType;

	public StyleEntity() {
	}

	/**
	 * Keeps the caller's table itself, so later setEntityValue calls change that same Hashtable.
	 */
	public StyleEntity (Hashtable styleEntityValueTable) {
		_entityValueTable = styleEntityValueTable;
	}

	public String getStyleEntityType() {
    	return _styleEntityType;
	}

  	public void setEntityValue(Object key, Object obj) {
  		_entityValueTable.put(key,obj);
  	}

  	public Object getEntityValue(String attrName) {
  		return _entityValueTable.get(attrName);
  	}

    public void setStyleEntityType(String styleEntityType) {
  		_styleEntityType = styleEntityType;
    }
}
