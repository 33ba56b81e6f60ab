package com.wm.util;

import java.util.HashMap;

/**
 * The <code>Name</code> class provides compact representations of <code>
 * String</code>s for use in <code>HashMap</code>s.
 * This is a flyweight class because it allows different parts of a large
 * collection of data (e.g. an <code>IData</code> document consisting of 
 * many embedded maps) to share common objects (the <code>Name</code>s of the
 * keys in those maps) so the memory usage per document is kept down.
 * <P>
 * All ceremonial methods (<code>toString()</code>, <code>hashCode()</code>
 * and <code>equals(Object)</code>) performed are cheap.  <code>toString()</code>
 * just returns the underlying reference.  <code>hashCode()</code> returns
 * the hash code computed once at construction.
 */
public final class Name {

  /**
   * The <code>String</code> (name) that this <code>Name</code> represents.
   */
  private String s;

  /**
   * The hash code for this <code>Name</code>.
   */
  private int hash;

  /**
   * The map of <code>String</code>s to their associated <code>Name</code>
   * instances.
   */
  private static final HashMap names = new HashMap(2003, 0.75f);

  /**
   * Construct a <code>Name</code>.  This constructor should not be publicly
   * exposed because only one <code>Name</code> instance should exist for
   * each equivalent <code>String</code>.
   *
   * @param s  The <code>String</code> represented by this <code>Name</code>.
   */
  Name(String s) {
    this.s = s;
    // The hash is cached at construction and equals String.hashCode, so a Name and its string hash
    // alike but are never equal.
    this.hash = s.hashCode();
  }

  /**
   * Factory mechanism for obtaining a <code>Name</code> instance
   * from a <code>String</code>.
   *
   * @param s The <code>String</code> from which the <code>Name</code> instance
   *          will be delivered.
   *
   * @return  The associated <code>Name</code> instance for the specified
   *          <code>String</code>.
   */
  public static Name create(String s) {
    // A null string yields a null Name rather than an error.
    if (s == null) {
      return null;
    }

    // The lookup and the insert are made atomic by one lock, so two threads cannot create two
    // instances for the same string.
    synchronized(names) {
      Name n = (Name)names.get(s);
      if (n == null) {
        n = new Name(s);
        names.put(s, n);
      }

      return n;
    }
  }

  /**
   * Return the hash code for this <code>Name</code>.
   * The hash code is initialized by the constructor and is cheap to perform.
   *
   * @return  The hash code.
   */
  public int hashCode() {
    return hash;
  }

  /**
   * Return the name represented by this <code>Name</code> reference.
   *
   * @return  The name represented by this class.
   */
  public String toString() {
    return s;
  }

  /**
   * Compares two <code>Name</code>s for equality.  For implementation
   * reasons, this should be the lightest weight implementation since only
   * one <code>Name</code> instance should exist location in the VM for a
   * given name.  However, this is not the case because standard atomic
   * instantiations (<code>new Name("foo")</code>) should still work.  This
   * method implicitly specifies case-sensitivity.
   *
   * @param that  The <code>Object</code> against which the comparison is done.
   *
   * @return  <b>true</b> if the objects are equal and <b>false</b> otherwise.
   */
  public final boolean equals(Object that) {
    return equals(that, true);
  }

  /**
   * Compares two <code>Name</code>s for equality.  For implementation
   * reasons, this should be the lightest weight implementation since only
   * one <code>Name</code> instance should exist location in the VM for a
   * given name.  However, this is not the case because standard atomic
   * instantiations (<code>new Name("foo")</code>) should still work.
   *
   * @param that     The <code>Object</code> against which the comparison is done.
   * @param useCase  Use case in the comparison for String equality.  <b>true</b>
   *                 is case-sensitive and <b>false</b> is not case-sensitive.
   *
   * @return  <b>true</b> if the objects are equal and <b>false</b> otherwise.
   */
  public final boolean equals(Object that, boolean useCase) {
    /* Equality check.  No work needs to be done. */
    if (this == that) {
      return true;
    }

    /* Make sure we're the same class and not null. */
    if (that == null || this.getClass() != that.getClass()) {
      return false;
    }

    if (useCase) {
      return s.equals(((Name)that).s);
    } else {
      // Case-insensitive equality can hold between Names whose hash codes differ, so that mode
      // must not be used for hash lookups.
      return s.equalsIgnoreCase(((Name)that).s);
    }
  }

}
