/*
 * Keeps one process-wide map from a schema target namespace to the set of NSNames of the schemas
 * that declare it, plus a separate map for schemas flagged transient. register and unregister
 * route an NSSchema to one of these maps by its transient flag, and they set or clear its
 * registration flag only on success. resolve looks in the transient map first, so any transient
 * entry hides the persistent ones for that namespace. getIData and setIData export and replace
 * only the persistent map, as string arrays of names.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;

import java.util.Enumeration;
import java.util.Hashtable;

public final class SchemaRegistry extends Hashtable {

  // ---------------------------------------------------------------------------
  // Singleton Schema Registry
  // ---------------------------------------------------------------------------
  static final SchemaRegistry _sr = new SchemaRegistry ();

  public static final SchemaRegistry current () {
    return _sr;
  }


  // ---------------------------------------------------------------------------
  // Registry runtime space
  // ---------------------------------------------------------------------------
  Hashtable _transient = new Hashtable ();

  /**
   * Adds b2bQName to the namespace's set, creating a one-element set on first use; it returns
   * false only for null arguments.
   */
  boolean registerInTransientSpace (String targetNS, NSName b2bQName) {
    if (targetNS == null || b2bQName == null)
      return false;

    if (_transient.containsKey (targetNS))
      ((HashSet)_transient.get (targetNS)).add (b2bQName);
    else {
      HashSet names = new HashSet (1);
      names.add (b2bQName);
      _transient.put (targetNS, names);
    }

    return true;
  }

  /**
   * Null arguments and unknown namespaces also fail.
   */
  boolean unregisterFromTransientSpace (String targetNS, NSName b2bQName) {
    if (targetNS == null || b2bQName == null)
      return false;

    if (_transient.containsKey (targetNS)) {
      // Removing the last name drops the whole key, so a namespace never maps to an empty set; a
      // name not in the set leaves it as it is and fails.
      HashSet names = (HashSet) _transient.get (targetNS);
      if (!names.remove (b2bQName))
        return false;
      if (names.isEmpty ())
        _transient.remove (targetNS);
    }
    else
      return false;

    return true;
  }

  boolean containsInTransientSpace (String targetNS) {
    return _transient.containsKey (targetNS);
  }

  /**
   * Returns a new array of the names, or null for an unknown namespace.
   */
  NSName[] resolveFromTransientSpace (String targetNS) {
    if (!containsInTransientSpace (targetNS))
      return null;

    HashSet names = (HashSet) _transient.get (targetNS);
    NSName[] n = new NSName[names.size ()];
    names.toArray (n);

    return n;
  }




  // ---------------------------------------------------------------------------
  // Schema Registry management
  // ---------------------------------------------------------------------------
  public static final synchronized boolean register (NSSchema schema) {
    // Locking the schema as well as the class keeps its namespace, its transient flag and its
    // registration flag consistent during the update.
    synchronized (schema) {
      String targetNS = schema.getTargetNamespace ();
      // A schema with no target namespace is reported as success, but it is not stored and its
      // registration flag is not set.
      if (targetNS == null)
        return true;

      boolean successful = schema.isTransient ()
        ? current ().registerInTransientSpace (targetNS, schema.getNSName ())
        : register (targetNS, schema.getNSName ());

      if (successful)
        schema.setRegistration ();

      return successful;
    }
  }

  public static final synchronized boolean unregister (NSSchema schema) {
    synchronized (schema) {
      String targetNS = schema.getTargetNamespace ();
      if (targetNS == null)
        return true;

      // The schema is looked up in the same map its transient flag chose at registration, so a
      // flag that has changed since then makes removal fail.
      boolean successful = schema.isTransient ()
        ? current ().unregisterFromTransientSpace (targetNS, schema.getNSName ())
        : unregister (targetNS, schema.getNSName ());

      if (successful)
        schema.clearRegistration ();

      return successful;
    }
  }

  /**
   * The registry's own Hashtable entries form the persistent map.
   */
  static final synchronized boolean register (String targetNS, NSName b2bQName) {
    if (targetNS == null || b2bQName == null)
      return false;

    if (current ().containsKey (targetNS))
      ((HashSet)current ().get (targetNS)).add (b2bQName);
    else {
      HashSet names = new HashSet (1);
      names.add (b2bQName);
      current ().put (targetNS, names);
    }

    return true;
  }

  static final synchronized boolean unregister (String targetNS, NSName b2bQName) {
    if (targetNS == null || b2bQName == null)
      return false;

    if (current ().containsKey (targetNS)) {
      HashSet names = (HashSet) current ().get (targetNS);
      if (!names.remove (b2bQName))
        return false;
      if (names.isEmpty ())
        current ().remove (targetNS);
    }
    else
      return false;

    return true;
  }

  public static final synchronized NSName[] resolve (String targetNS) {
    // A namespace with any transient entry resolves only to those entries.
    if (current ().containsInTransientSpace (targetNS))
      return current ().resolveFromTransientSpace (targetNS);

    // Unknown namespaces give null, which NodeValidator treats like an empty result.
    if (!current ().containsKey (targetNS))
      return null;

    HashSet names = (HashSet) current ().get (targetNS);
    // Copies the names into a new array in set order, so changing the array does not change the
    // registry.
    NSName[] n = new NSName[names.size ()];
    int index = 0;
    Iterator iter = names.iterator ();
    while (iter.hasNext ())
      n [index++] = (NSName) iter.next ();

    return n;
  }

  public final String toString () {
    StringBuffer sb = new StringBuffer ();
    sb.append ("List of registered targetNS\n\n");
    Enumeration keys = current ().keys ();
    int index = 1;
    String key = null;
    HashSet names = null;
    Iterator iter = null;
    while (keys.hasMoreElements ()) {
      key = (String)keys.nextElement ();
      // Each entry prints as, for example, (1) targetNS=urn:a resolves to {x:a x:b}.
      sb.append ("(" + index + ") targetNS=" + key + " resolves to {");
      names = (HashSet)current ().get (key);
      iter = names.iterator ();
      while (iter.hasNext ())
        sb.append (iter.next () + " ");
      // blow away the last space
      sb.setCharAt (sb.length ()-1, '}');
      sb.append ('\n');
      sb.append ('\n');
      index++;
    }
    return sb.toString ();
  }

  public static synchronized void setIData (IData idata) {
    // Replaces the persistent map wholesale and leaves the transient map alone; each value must be
    // an Object array of name strings.
    current ().clear ();
    IDataCursor cursor = idata.getCursor ();
    // An empty IData leaves the registry empty.
    if (cursor.first ()) {
      current ().put (cursor.getKey (), StringArrayToNSNames ((Object[])cursor.getValue ()));
      while (cursor.next ())
        current ().put (cursor.getKey (), StringArrayToNSNames ((Object[])cursor.getValue ()));
    }
  }

  public static synchronized IData getIData () {
    // Builds one row per namespace, holding the namespace and a String array of its names.
    Object[][] table = new Object[current ().size ()][2];
    Object key = null;
    Enumeration keys = current ().keys ();
    int i = 0;
    while (keys.hasMoreElements ()) {
      key = keys.nextElement ();
      table [i][0] = key;
      table [i++][1] = NSNamesToStringArray ((HashSet) current ().get (key));
    }
    return IDataFactory.create (table);
  }





  // ---------------------------------------------------------------------------
  // private contructors, methods and members
  // ---------------------------------------------------------------------------

  private SchemaRegistry () {
    // Starts the table with an initial capacity of 11.
    super (11);
  }

  /**
   * Each element goes through NSName.create, so every element must be a String.
   */
  private static final HashSet StringArrayToNSNames (Object[] sa) {
    HashSet set = new HashSet (sa.length);
    for (int i = 0; i < sa.length; i++) {
      set.add (NSName.create ((String) sa[i]));
    }
    return set;
  }

  private static final String[] NSNamesToStringArray (HashSet set) {
    String[] sa = new String[set.size ()];
    Iterator iter = set.iterator ();
    int i = 0;
    while (iter.hasNext ())
      sa[i++] = ((NSName)iter.next ()).toString ();
    return sa;
  }




  /**
   * Demonstration run: registers three names under one namespace and removes one. It then
   * round-trips the table through getIData and setIData, printing the table after each step.
   */
  public static void main (String[] args) {
    SchemaRegistry sr = SchemaRegistry.current ();

      register ("http://www.w3.org/1999/Style/Transform", NSName.create ("pub.w3c:transform"));
      register ("http://www.w3.org/1999/XHTML", NSName.create ("pub.w3c:html"));
      register ("http://www.w3.org/1999/XMLSchema", NSName.create ("pub.w3c:instance"));
      register ("http://www.w3.org/1999/XMLSchema", NSName.create ("pub.w3c:structures"));
      register ("http://www.w3.org/1999/XMLSchema", NSName.create ("pub.w3c:datatypes"));

    System.out.println (sr.toString ());

    unregister ("http://www.w3.org/1999/XMLSchema", NSName.create ("pub.w3c:datatypes"));
    System.out.println (sr.toString ());

    System.out.println (getIData ());
    setIData (getIData ());
    System.out.println (sr.toString ());

  }

}
