package iaik.security.ssl;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An ordered list of cipher suites without duplicates.
 */
public class CipherSuiteList implements Cloneable {

  /** Type of an empty list. */
  public static final int L_EMPTY = 0;
  /** Type of the list of the suites named as constants in {@link CipherSuite}. */
  public static final int L_NAMED = 1;
  /** Type of the list of the suites the JDK enables by default. */
  public static final int L_DEFAULT = 2;
  /** Type of the list of all suites the JDK implements. */
  public static final int L_SUPPORTED = 3;
  /** Type of the list of the named suites followed by all suites the JDK implements. */
  public static final int L_ALL = 4;

  /** The suites. */
  private Vector list = new Vector();

  /** Creates an empty list. */
  public CipherSuiteList() {
  }

  /**
   * Creates one of the predefined lists.
   * @param type L_EMPTY, L_NAMED, L_DEFAULT, L_SUPPORTED or L_ALL
   */
  public CipherSuiteList(int type) {
    // The check relies on the list types being the consecutive numbers 0 to 4.
    if (type < L_EMPTY || type > L_ALL) {
      throw new IllegalArgumentException("Unknown cipher suite list type " + type);
    }
    // For L_ALL the named suites come first and keep their places. Suites from the supported list
    // that are named already are skipped by add.
    if (type == L_NAMED || type == L_ALL) {
      add(named());
    }
    if (type == L_DEFAULT) {
      add(JSSEBridge.toSuites(JSSEBridge.defaultSuites()));
    }
    if (type == L_SUPPORTED || type == L_ALL) {
      add(JSSEBridge.toSuites(JSSEBridge.supportedSuites()));
    }
  }

  /**
   * Creates a list holding one suite.
   * @param suite the suite
   */
  public CipherSuiteList(CipherSuite suite) {
    add(suite);
  }

  /**
   * Creates a list holding the given suites.
   * @param suites the suites
   */
  public CipherSuiteList(CipherSuite[] suites) {
    add(suites);
  }

  /**
   * This order is the preference order of L_NAMED and L_ALL: plain RSA first, then DHE and DH,
   * then export suites, anonymous ones, and NULL ciphers last.
   */
  private static CipherSuite[] named() {
    return new CipherSuite[] {
      CipherSuite.SSL_RSA_WITH_RC4_128_SHA, CipherSuite.SSL_RSA_WITH_RC4_128_MD5,
      CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA, CipherSuite.SSL_RSA_WITH_IDEA_CBC_SHA,
      CipherSuite.SSL_RSA_WITH_DES_CBC_SHA, CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA,
      CipherSuite.SSL_DHE_RSA_WITH_DES_CBC_SHA, CipherSuite.SSL_DHE_DSS_WITH_RC4_128_SHA,
      CipherSuite.SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA, CipherSuite.SSL_DHE_DSS_WITH_DES_CBC_SHA,
      CipherSuite.SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA, CipherSuite.SSL_DH_RSA_WITH_DES_CBC_SHA,
      CipherSuite.SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA, CipherSuite.SSL_DH_DSS_WITH_DES_CBC_SHA,
      CipherSuite.SSL_RSA_EXPORT1024_WITH_RC4_56_SHA, CipherSuite.SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA,
      CipherSuite.SSL_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA, CipherSuite.SSL_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA,
      CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5, CipherSuite.SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5,
      CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA, CipherSuite.SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA,
      CipherSuite.SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA, CipherSuite.SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA,
      CipherSuite.SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA, CipherSuite.SSL_DH_anon_WITH_RC4_128_MD5,
      CipherSuite.SSL_DH_anon_WITH_3DES_EDE_CBC_SHA, CipherSuite.SSL_DH_anon_WITH_DES_CBC_SHA,
      CipherSuite.SSL_DH_anon_EXPORT_WITH_RC4_40_MD5, CipherSuite.SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA,
      CipherSuite.SSL_RSA_WITH_NULL_SHA, CipherSuite.SSL_RSA_WITH_NULL_MD5
    };
  }

  /**
   * Appends a suite unless it is in the list already.
   * @param suite the suite
   */
  public void add(CipherSuite suite) {
    // null is ignored. Duplicates are found by CipherSuite.equals, that is by name, in a linear
    // scan.
    if (suite != null && !list.contains(suite)) {
      list.addElement(suite);
    }
  }

  /**
   * Appends the suites not in the list yet.
   * @param suites the suites
   */
  public void add(CipherSuite[] suites) {
    // A null array adds nothing.
    for (int i = 0; suites != null && i < suites.length; i++) {
      add(suites[i]);
    }
  }

  /**
   * Removes a suite.
   * @param suite the suite
   * @return true if it was in the list
   */
  public boolean remove(CipherSuite suite) {
    return list.removeElement(suite);
  }

  /** @return true if the list holds the suite */
  public boolean contains(CipherSuite suite) {
    return list.contains(suite);
  }

  /** @return the suite at the given index */
  public CipherSuite elementAt(int index) {
    return (CipherSuite) list.elementAt(index);
  }

  /** @return the suites in order */
  public Enumeration elements() {
    return list.elements();
  }

  /** @return the number of suites */
  public int size() {
    return list.size();
  }

  /** @return the suites as an array */
  public CipherSuite[] toArray() {
    CipherSuite[] suites = new CipherSuite[list.size()];
    list.copyInto(suites);
    return suites;
  }

  /** Removes the suites the JDK does not implement. */
  public void ensureAvailable() {
    // Suites are matched by name. The loop runs backwards so that a removal does not shift indexes
    // still to be visited.
    java.util.List supported = java.util.Arrays.asList(JSSEBridge.supportedSuites());
    for (int i = list.size() - 1; i >= 0; i--) {
      if (!supported.contains(elementAt(i).getName())) {
        list.removeElementAt(i);
      }
    }
  }

  /** @return a copy of this list */
  public Object clone() {
    try {
      CipherSuiteList copy = (CipherSuiteList) super.clone();
      // The Vector is copied so the two lists change independently. The suites themselves, whose
      // fields are final, are shared.
      copy.list = (Vector) list.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      // This cannot happen, as this class implements Cloneable.
      throw new RuntimeException(e.toString());
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < list.size(); i++) {
      sb.append(list.elementAt(i)).append('\n');
    }
    return sb.toString();
  }
}
