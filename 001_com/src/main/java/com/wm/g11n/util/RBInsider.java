package com.wm.g11n.util;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * An empty ResourceBundle that gives access to the parent of the bundle.
 * @see ResourceBundle
 *
 */
public class RBInsider extends ResourceBundle{
	/**
	* This method allows an instance to change/set the parent
	* of the resource bundle.
	* @see ResourceBundle
	* @param parent The ResourceBundle that is to be set as the parent of this instance.
	*/
	public void setParent(ResourceBundle parent){
		super.setParent(parent);
	}

	public boolean isParentNull(){
		return parent == null;
	}

	/**
	* This method always returns NULL.
	* This method overrides the superclass implementation of {@link ResourceBundle#handleGetObject}
	* @param key The key whose 'key/value' pair is to be accessed/searched.
	* @return Always NULL.
	* @see ResourceBundle
	* @see ResourceBundle#handleGetObject
	*/
	protected Object handleGetObject(String key){
		return null;
	}

	/**
	* This method always returns NULL.
	* This method overrides the superclass implementation of {@link ResourceBundle#getKeys}
	* @return Always NULL.
	*/
	public Enumeration getKeys(){
		return null;
	}
}
