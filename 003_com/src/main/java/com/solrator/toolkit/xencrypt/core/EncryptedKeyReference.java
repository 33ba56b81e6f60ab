package com.solrator.toolkit.xencrypt.core;

import iaik.ixsil.util.URI;

import org.w3c.dom.Element;

/**
 * This class handles parsing and creation of dereferencing EncryptedKeys.
 */
final class EncryptedKeyReference extends KeyReference
{
  //Underlying element
  private Element element;
  //URI of Reference
  private String uri;
  //Referenced key
  private EncryptedKey encryptedKey = null;

  /**
   * Get the EncryptedKey being referenced.
   * @return The referenced key, or null
   */
  EncryptedKey getEncryptedKey()
  {
    return encryptedKey;
  }

  /**
   * Get the URI of the reference.
   * @return The URI to the reference
   */
  String getUri()
  {
    return uri;
  }

  void setUri(URI reference)
  {
    // A null reference throws a NullPointerException here.
    this.uri = reference.toString();
  }

  /**
   * Append yourself to a ReferenceList element.
   * @param parent The parent
   */
  void appendTo(Element parent)
  {
    // Nothing is written for key references
  }
}
