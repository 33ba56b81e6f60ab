package com.solrator.toolkit.util;

import java.util.Observable;
import java.util.Observer;

/** This class counts Security Toolkit transactions that are observed by this instance of the Java Virtual Machine.
* A transaction is an Security Toolkit operation that performs a security related service.
* The following types of transactions are counted:
* <ul>
* <li> login
* <li> PKCS#7 signing
* <li> PKCS#7 verification
* <li> PKCS#7 encryption
* <li> PKCS#7 decryption
* <li> S/MIME signing
* <li> S/MIME verification
* <li> S/MIME encryption
* <li> S/MIME decryption
* <li> SSL and TLS mutual authentication
* <li> SSL and TLS server authentication
* <li> XML signing
* <li> XML verification
* <li> XML encryption
* <li> XML decryption
* </ul>
* This class is implemented as a singleton class. An application obtains the singleton instance of this class
* using the getInstance method.
* The counting of a transaction is achieved by registering the TransactionCounter class singleton with
* an Observable object and setting its counting mode to <code>true</code>,
* as shown in the following example programming steps:
* <ul>
* <li> <code><i>counter</i> = TransactionCounter.getInstance();</code>
* <li> <code><i>counter</i>.registerCounter(<i>observable</i>);</code>
* <li> <code><i>counter</i>.setCountingMode(true);</code>
* </ul>
* <p>The reset method can be used to reset all counts to zero.
* <p>The toString method returns a formatted string containing counts for all transaction types and
* additional information about the JDK and OS. An example of the formatted string is shown below.
* <pre><code>
* &lt;transaction counting&gt;
* JDK version = 1.2
* OS name = Windows 95
* LOGIN = 5
* PKCS7_SIGNING = 5
* PKCS7_VERIFICATION = 0
* PKCS7_ENCRYPTION = 0
* PKCS7_DECRYPTION = 1
* SSL_MUTUAL_AUTHENTICATION = 0
* SSL_SERVER_AUTHENTICATION = 11
* UNKNOWN_TRANSACTION = 2
* XML_SIGNING = 5
* XML_VERIFICATION = 0
* XML_ENCRYPTION = 0
* XML_DECRYPTION = 1
* SMIME_SIGNING = 5
* SMIME_VERIFICATION = 0
* SMIME_ENCRYPTION = 0
* SMIME_DECRYPTION = 1
* </code></pre> */
public class TransactionCounter implements Observer {

  /** Login transaction type. */
  public static final int LOGIN  = 0;
  /** PKCS#7 signing transaction type. */
  public static final int PKCS7_SIGNING  = 1;
  /** PKCS#7 verification transaction type. */
  public static final int PKCS7_VERIFICATION  = 2;
  /** PKCS#7 encryption transaction type. */
  public static final int PKCS7_ENCRYPTION  = 3;
  /** PKCS#7 decryption transaction type. */
  public static final int PKCS7_DECRYPTION  = 4;
  /** SSL/TLS mutual authentication transaction type. */
  public static final int SSL_MUTUAL_AUTHENTICATION  = 5;
  /** SSL/TLS server authentication transaction type. */
  public static final int SSL_SERVER_AUTHENTICATION  = 6;
  /** Unknown transaction type. */
  public static final int UNKNOWN_TRANSACTION  = 7;
  /** XML signing transaction type. */
  public static final int XML_SIGNING = 8;
  /** XML verification transaction type. */
  public static final int XML_VERIFICATION = 9;
  /** XML encryption transaction type. */
  public static final int XML_ENCRYPTION = 10;
  /** XML decryption transaction type. */
  public static final int XML_DECRYPTION = 11;
  /** S/MIME signing transaction type. */
  public static final int SMIME_SIGNING = 12;
  /** S/MIME verification transaction type. */
  public static final int SMIME_VERIFICATION = 13;
  /** S/MIME encryption transaction type. */
  public static final int SMIME_ENCRYPTION = 14;
  /** S/MIME decryption transaction type. */
  public static final int SMIME_DECRYPTION = 15;

  /** The list of transaction types. */
  public static final String[] TRANSACTION_TYPE = {
    "LOGIN",
    "PKCS7_SIGNING",
    "PKCS7_VERIFICATION",
    "PKCS7_ENCRYPTION",
    "PKCS7_DECRYPTION",
    "SSL_MUTUAL_AUTHENTICATION",
    "SSL_SERVER_AUTHENTICATION",
    "UNKNOWN_TRANSACTION",
    "XML_SIGNING",
    "XML_VERIFICATION",
    "XML_ENCRYPTION",
    "XML_DECRYPTION",

    "SMIME_SIGNING",
    "SMIME_VERIFICATION",
    "SMIME_ENCRYPTION",
    "SMIME_DECRYPTION"

  };
  /**
   * Must equal both the number of type constants and the length of TRANSACTION_TYPE, because it
   * sizes counts, bounds the range checks and drives the toString loop; adding a type means
   * raising it too.
   */
  private static final int MAX_TRANSACTION_TYPES = 16;

  /** The array of transaction counts. */
  private static int counts[] = new int[MAX_TRANSACTION_TYPES];
  /** The singleton instance of this class. */
  private static TransactionCounter instance = null;
  /**
   * Starts false, so a registered counter records nothing until setCountingMode(true) is called.
   */
  private static boolean counting = false;

  /** Default class constructor.
   * Clears all transaction counts to zero.
   * Protected constructor to prevent instantiation. */
  protected TransactionCounter () { clearCounts(); }

  /** Returns an instance of this singleton class.
   * @return An instance of this singleton class. */
  public static TransactionCounter getInstance() {
    // The instance is created lazily on first call; later calls return the same object, so every
    // caller shares one set of counts.
    if (instance==null) {
      instance = new TransactionCounter();
    }
    return instance;
  }

  /** Sets the counting mode.
   * To count transactions, this method should always be called with a value of <code>true</code>
   * and instances of this class should be registered with an <code>Observable</code>.
   * @param mode The boolean value to which the counting mode is to be set. */
  public void setCountingMode (boolean mode) { counting = mode; }

  /** An implementation of the update method of the Observer interface.
   * The purpose of this method is to receive event notifications from the Security Toolkit
   * when security transactions take place.
   * This method updates a count for the specified transaction type.
   * @param observable The observable that sent the notification.
   * @param transactionType An Integer specifying the transaction type. */
  public void update (Observable observable, Object transactionType) {
    // Notifications arriving while counting is off are dropped, not buffered, so they are never
    // added later.
    int type;
    if (counting) {
      // Anything other than an Integer, including null, is ignored without being counted.
      if (transactionType instanceof Integer) {
        type = ((Integer)transactionType).intValue ();
        // Out-of-range types are folded into UNKNOWN_TRANSACTION rather than rejected; for
        // example, a type of 16 or -1 increments counts[7].
        if ((type<0) || (type>=MAX_TRANSACTION_TYPES)) type = UNKNOWN_TRANSACTION;
        synchronized (counts) { counts[type]++; }
      }
    }
  }

  /** Returns the transaction count for a specified transaction type.
   * @param transactionType An integer value specifying the transaction type.
   * @return The integer transaction count for the specified transaction type.
   * <br>This method has no side effects. */
  public int getCount (int transactionType) {
    // The same folding as in update applies, so asking for an out-of-range type returns the
    // UNKNOWN_TRANSACTION count rather than throwing.
    int type = transactionType;
    if ((type<0) || (type>=MAX_TRANSACTION_TYPES)) type = UNKNOWN_TRANSACTION;
    return counts[type];
  }

  /** Returns the version of Java being used.
   * @return The version of Java being used.
   * <br>This method has no side effects. */
  public String getJDKVersion() {
    return System.getProperty ("java.version");
  }

  /** Returns the name of the operating system being used.
   * @return The name of the operating system being used.
   * <br>This method has no side effects. */
  public String getOSName() {
    return System.getProperty ("os.name");
  }

  /** Returns an indication if transactions are being counted.
   * @return <code>true</code> if transactions are being counted, and <code>false</code> otherwise.
   * <br>This method has no side effects. */
  public boolean isOn() {
    return counting;
  }

  /** Returns a formatted string containing counts for all transaction types and
   * additional information about the JDK and OS.
   * @return A formatted string containing counts for all transaction types and additional information
   * about the JDK and OS.
   * <br>This method has no side effects. */
  public String toString () {
    String s;

    // The header and the JDK and OS lines always come first, followed by one line per type in
    // constant order.
    s = "<transaction counting>\n";
    s = s + "JDK version = " + getJDKVersion() + "\n";
    s = s + "OS name = " + getOSName() + "\n";
    for (int i=0; i<MAX_TRANSACTION_TYPES; i++) {
      // The UNKNOWN_TRANSACTION line is printed only when its count is above zero; every other
      // type is printed even when zero.
      if (i==UNKNOWN_TRANSACTION) {
        if (getCount(i)>0)
          s = s + TRANSACTION_TYPE[i] + " = " + getCount(i) + "\n";
      }
      else
        s = s + TRANSACTION_TYPE[i] + " = " + getCount(i) + "\n";
    }
    return s;
  }

  /** Registers an Observable instance as a source of security transaction events.
   * When an event is generated by the observable, this counter updates a count for the specified transaction type.
   * @param observer An instance of the Observable class. */
  public void registerCounter (Observable observer) {
    // The observable keeps a reference to this counter; registering the same observable twice is
    // left to Observable.addObserver.
    observer.addObserver (this);
  }

  /** Resets all transaction counts to zero. */
  public void reset() {
    // Only the counts are cleared; the counting mode and any registrations stay as they were.
    clearCounts();
  }

  /**
   * Because counts is static, this also clears the totals that getInstance returns, whichever
   * instance calls it.
   */
  private void clearCounts() {
    for (int i=0; i<MAX_TRANSACTION_TYPES; i++)
      counts[i] = 0;
  }
}
