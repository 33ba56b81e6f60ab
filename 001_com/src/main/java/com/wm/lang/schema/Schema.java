package com.wm.lang.schema;

import com.wm.lang.ns.Namespace;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

import java.util.Enumeration;

/**
* Corresponds to the W3 schema element:
* <pre>
* &lt;schema
*   attributeFormDefault = &quot;unqualified&quot; | &quot;qualified&quot; : &quot;unqualified&quot;
*   blockDefault = &quot;#all&quot; | List of (substitution | extension | restriction)
*   elementFormDefault = &quot;unqualified&quot; | &quot;qualified&quot; : &quot;unqualified&quot;
*   finalDefault = &quot;#all&quot; | List of (extension | restriction)
*   id = ID
*   targetNamespace = anyURI
*   version = token
*   &gt;
*   Content: ((include | import) * &#124; ((simpleType | complexType) * &#124; group * &#124; attributeGroup *) &#124;
*             element &#124; attribute &#124; notation) *)
* &lt;/schema&gt;
* </pre>
*/
public interface Schema extends ContentType {

  /**
   * Kind codes, presumably distinguishing declarations from type definitions; their numeric values
   * are fixed and distinct.
   */
  final int                 ELEMENT_DECL    = 1;

  final int                 ATTRIBUTE_DECL  = 2;

  final int                 TYPE_DEF        = 3;

  final int                 SIMPLE_TYPE_DEF = 4;

  final int                 COMPLEX_TYPE_DEF = 5;



  /**
   * Null means no target namespace; such schemas are the ones a NodeValidator may nominate and the
   * registry skips.
   */
  String getTargetNamespace ();



  boolean containsAttribute (String name);



  /**
   * Element lookups take the local name only; the namespace is implied by this schema's target
   * namespace.
   */
  boolean containsElement (String name);



  boolean containsType (String name);



  boolean containsSimpleType (String name);



  boolean containsComplexType (String name);



  Enumeration attributes ();



  Enumeration elements ();



  Enumeration types ();



  Object get (String name);



  WmAttribute getAttribute (String name);



  WmAttribute[] getAttributes ();



  WmElement getElement (String name);



  WmElement[] getElements ();



  ContentType getType (String name);



  TypeDef[] getTypes ();



  SimpleType getSimpleType (String name);



  ComplexType getComplexType (String name);



  /**
   * May throw TNSException when the target namespace cannot be set.
   */
  void setTargetNamespace (String targetNamespace) throws TNSException;



  WmAttribute put (final WmAttribute a) throws TNSException;



  WmElement put (final WmElement e) throws TNSException;



  ContentType put (final ContentType t) throws TNSException;



  WmAttribute removeAttribute (String name) throws TNSException;



  WmElement removeElement (String name);



  ContentType removeType (String name);



  /**
   * Validates an element against this schema using a caller-supplied workspace object.
   */
  boolean validate (final ElementNode node, final Object workspace);



  Namespace getNamespace ();



  String[] getNamesOfElements ();



  QName[] getQNamesOfElements ();



  String[] getNamesOfSimpleTypes ();



  boolean isEmpty ();
}
