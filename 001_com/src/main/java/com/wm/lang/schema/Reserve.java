/*
 * Builds one shared set of attribute QNames when the class loads. It covers xml:base plus the
 * type, nil or null, schemaLocation and noNamespaceSchemaLocation attributes of three
 * schema-instance namespaces. current() returns that instance, and the private constructor allows
 * no other.
 */
package com.wm.lang.schema;

import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;

/**
* Reserved attribute names of the XML and XML Schema instance namespaces.
*/
class Reserve extends HashSet {

  /**
   * Created when the class loads, before any call to current().
   */
  static final Reserve _reserve = new Reserve ();

  static final Reserve current () {
    return _reserve;
  }

  private Reserve () {
      add (QName.create ("http://www.w3.org/XML/1998/namespace", "base"));

      add (QName.create ("http://www.w3.org/1999/XMLSchema-instance", "type"));
      // The 1999 and 2000/10 namespaces name the nil attribute null; only the 2001 namespace uses
      // nil.
      add (QName.create ("http://www.w3.org/1999/XMLSchema-instance", "null"));
      add (QName.create ("http://www.w3.org/1999/XMLSchema-instance", "schemaLocation"));
      add (QName.create ("http://www.w3.org/1999/XMLSchema-instance", "noNamespaceSchemaLocation"));

      add (QName.create ("http://www.w3.org/2000/10/XMLSchema-instance", "type"));
      add (QName.create ("http://www.w3.org/2000/10/XMLSchema-instance", "null"));
      add (QName.create ("http://www.w3.org/2000/10/XMLSchema-instance", "schemaLocation"));
      add (QName.create ("http://www.w3.org/2000/10/XMLSchema-instance", "noNamespaceSchemaLocation"));

      add (QName.create ("http://www.w3.org/2001/XMLSchema-instance", "type"));
      add (QName.create ("http://www.w3.org/2001/XMLSchema-instance", "nil"));
      add (QName.create ("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation"));
      add (QName.create ("http://www.w3.org/2001/XMLSchema-instance", "noNamespaceSchemaLocation"));
  }
}
