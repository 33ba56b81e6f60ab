/*
 * Keeps an editable set of attributes in the inherited attributeMap, keyed by attribute type. The
 * set starts empty or as a copy of another certificate's attributes, and putAttribute adds more.
 * toString reports the count and then each type.
 */
package com.solrator.toolkit.x509.policies;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;

import java.util.HashMap;
import java.util.Iterator;

class EditablePolicyCertificate extends AttributeCertificateBase {

  EditablePolicyCertificate() {
    attributeMap = new HashMap();
  }

  EditablePolicyCertificate(AttributeCertificateBase source) {
    attributeMap = new java.util.HashMap();
    Iterator iter = source.getAttributes().iterator();
    while (iter.hasNext()) {
      Attribute oldAttr = (Attribute)iter.next();
      // Entries are keyed by type, so if the source holds two attributes of one type, only the
      // last one iterated stays.
      attributeMap.put(oldAttr.getType(), oldAttr);
    }
  }

  public void decode(ASN1Object obj) {
  }

  public ASN1Object toASN1Object() {
    return null;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("User Defined Policy:\n");

    buffer.append(new StringBuffer().append("Attributes: ").append(attributeMap.size()).append("\n").toString());
    int i1 = 0;
    Iterator iter = attributeMap.keySet().iterator();
    while (iter.hasNext()) {
      ObjectID attributeType = (iaik.asn1.ObjectID)iter.next();
      buffer.append(new StringBuffer().append("Attribute ").append(i1).append(": ").append(attributeType).append("\n").toString());
      ++i1;
    }

    return buffer.toString();
  }

  void putAttribute(Attribute attr) {
    // Replaces any attribute already stored under the same type.
    attributeMap.put(attr.getType(), attr);
  }
}
