package com.wm.dom;

import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class DocumentBuilderFactoryImpl extends DocumentBuilderFactory {
  
  /**
   * Holds attributes set through setAttribute; Hashtable rejects null keys and values, so both are
   * checked before put.
   */
  private Hashtable attributes = new Hashtable();

  // Constructor
  public DocumentBuilderFactoryImpl() {}

  // Creates a new DocumentBuilder to parse XML with.
  public DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
    return new DocumentBuilderImpl(this);
  }

  // Allows the user to set specific attributes on the underlying implementation.
  // The attribute named name is set to the value.
  public void setAttribute(String name, Object value) throws IllegalArgumentException {
    if ((name == null) || (value == null)) {
      String msg = new DOMExceptionImpl((short) 9998).getLocalizedMessage();   
      throw new IllegalArgumentException(msg);
    }
    attributes.put(name, value);
  }

  // Returns the value of the specified attribute. 
  // An exception is thrown if the attribute name is null.
  public Object getAttribute(String name) throws IllegalArgumentException {
    if (name == null) {
      String msg = new DOMExceptionImpl((short) 9999).getLocalizedMessage();   
      throw new IllegalArgumentException(msg);   
    }
    return attributes.get(name);
  }

  // Determines whether the parsers generated from this factory will expand entity reference nodes.
  public boolean isExpandEntityReferences() {
    return true;
  }

 /**
  * Features are ignored: setFeature stores nothing and getFeature reports false for every name.
  */
 public void setFeature(String name, boolean value) throws ParserConfigurationException {}
public boolean getFeature(String name) throws ParserConfigurationException { return false; };
}
