package com.wm.security;

import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.JournalLogger;
import com.wm.util.ProxySettings;
import com.wm.util.security.WmSecureString;

/**
 * This class implements the <tt>PasswordManager</tt> interface by
 * delegating to the password manager it was initialized with.
 */
public class OutboundPasswordStore implements PasswordManager {
  /**
   * The name of the message bundle used for error messages from this
   * component.
   */
  public static final String MSG_BUNDLE = "com.wm.resources.B2BCoreMsgBundle";
  
  
  /////////////////////////////////////////////////////////////////////////////
  // Public constants
  /////////////////////////////////////////////////////////////////////////////
  
  /**
   * This is a character prefix that is used to identify handles that
   * are used as part of internal password storage.
   */
  public static final String PASS_HANDLE_PREFIX = "wm.is.admin";
  
  
  /////////////////////////////////////////////////////////////////////////////
  // Private constants
  /////////////////////////////////////////////////////////////////////////////
  
  private static final int MSG_MAJOR_CODE = 77;
  /**
   * Message codes are the component id, then ".77.", then a minor number; for example the
   * null-manager error uses the code ending in "77.3".
   */
  private static final String MSG_CODE_PREFIX = JournalLogger.getComponentId(MSG_MAJOR_CODE) + "." + String.valueOf(MSG_MAJOR_CODE) + ".";
  
  
  /////////////////////////////////////////////////////////////////////////////
  // Instance variables
  /////////////////////////////////////////////////////////////////////////////
  
  private PasswordManager _realPassMan = null;
  
  /////////////////////////////////////////////////////////////////////////////
  // Static variables
  /////////////////////////////////////////////////////////////////////////////
  
  // This class is a static singleton.
  private static OutboundPasswordStore STATIC_SELF = null;
  
  
  /**
   * Object constructor.  This follows the Singleton (a.k.a., "Monostate")
   * pattern.
   *
   * @param inMgr The <tt>PasswordManager</tt> that should be used as
   *	the original source of security function.
   */
  private OutboundPasswordStore(PasswordManager inMgr) {
    // Every operation below delegates to this manager; init rejects null, so it is never null in a
    // created instance.
    _realPassMan = inMgr;
  }
  
  /**
   * Initialize this class for use as the static link to the
   * passwords associated with the Integration Server instance in
   * which this is running.
   *
   * @param inMgr The <tt>PasswordManager</tt> that should be used as
   *	the original source of security function
   * @exception PasswordManagerException If password storage is not
   *	set up for this Resource (i.e., if you pass in a <tt>null</tt>
   *	value)
   */
  public static final void init(PasswordManager inMgr) throws PasswordManagerException {
    // A null manager is logged as critical before the exception is thrown, so the failure is
    // journaled even if the caller swallows it.
    if (inMgr == null) {
      JournalLogger.logCritical(MSG_MAJOR_CODE, 3);
      throw new PasswordManagerException(MSG_CODE_PREFIX + "3", MSG_BUNDLE);
    }
    
    // Each successful call replaces the previous singleton. getStore returns null until the first
    // successful init.
    STATIC_SELF = new OutboundPasswordStore(inMgr);
    
    // Proxy settings are handed the wrapper, not the raw manager, so proxy password lookups go
    // through the logging paths here.
    ProxySettings.setPasswordManager(STATIC_SELF);
    
  }
  
  /**
   * Get the only instance of this password store.
   *
   * @return The previously-initialized password store object.
   * @see	#init
   */
  public static final PasswordManager getStore() {
    // May be null if init has not run or was given null.
    return STATIC_SELF;
  }
  
  /**
   * Get the prefix for all admin handles.
   *
   * @return the prefix that is used to identify admin handles
   */
  public final String adminHandlePrefix() {
    // Constant, independent of the delegate; handles starting with this prefix are treated as
    // internal admin entries.
    return PASS_HANDLE_PREFIX;
  }
  
  /**
   * Store a password for outbound transactions under a certain
   * handle.  This method does not use an encryption code.
   *
   * @param inHandle The handle under which the password should be
   *			stored
   * @param inPassword The password being stored
   * @return <tt>true</tt> if the password already exists (and thus no
   *          duplicate password was stored) or was created
   *		successfully, <tt>false</tt> otherwise
   * @exception PasswordManagerException If the password cannot
   *      be stored for any
   *      reason
   */
  public boolean storePassword(String inHandle, WmSecureString inPassword) throws PasswordManagerException {
    // A null encryption code is passed to the delegate, which decides what that means.
    return storePassword(inHandle, inPassword, null);
  }
  
  /**
   * Store a password under a handle with a certain encryption code.
   *
   * @param inHandle The handle under which the password should be stored
   * @param inPassword The password being stored
   * @param inEncryptionCode The code to be used to encrypt the
   *          password.
   * @return <tt>true</tt> if the password already exists (and thus no
   *          duplicate password was stored) or was created
   *		successfully, <tt>false</tt> otherwise
   * @exception PasswordManagerException If the password cannot
   *			be stored for any reason
   */
  public final boolean storePassword(String inHandle, WmSecureString inPassword, String inEncryptionCode) throws PasswordManagerException {
    // Unlike retrieve and remove, failures here are not logged; exceptions pass straight through.
    return _realPassMan.storePassword(inHandle, inPassword, inEncryptionCode);
  }
  
  /**
   * Get the password associated with a handle.
   *
   * @param inHandle The handle for which the password is being retrieved
   * @return The password associated with the handle
   * @exception PasswordManagerException If there is a problem retrieving
   *	the password associated with the handle.
   */
  public final WmSecureString retrievePassword(String inHandle) throws PasswordManagerException {
    WmSecureString returnStr = null;
    try {
      returnStr = _realPassMan.retrievePassword(inHandle);
    } catch (PasswordManagerException pme) {
      // The handle appears in the journal entry. The same exception object is rethrown after
      // logging, so callers see the delegate's error unchanged.
      logExceptionMsg("retrievePassword(" + inHandle + ")", pme);
      throw pme;
    }
    return returnStr;
  }
  
  /**
   * Get the encryption code associated with a handle.
   *
   * @param inHandle The handle for which the encryption code is being
   *		retrieved
   * @return Code used to encrypt the password associated with the
   *	handle
   * @exception PasswordManagerException If there is a problem retrieving
   *	the encryption code associated with the handle
   */
  public final String retrieveEncryptionCode(String inHandle) throws PasswordManagerException {
    String returnStr = null;
    try {
      returnStr = _realPassMan.retrieveEncryptionCode(inHandle);
    } catch (PasswordManagerException pme) {
      logExceptionMsg("retrieveEncryptionCode(" + inHandle + ")", pme);
      throw pme;
    }
    return returnStr;
  }
  
  /**
   * Remove a password (and its optional encryption code) from the
   * password manager.
   *
   * @param inHandle The handle to remove from the password manager
   * @return <tt>true</tt> if the handle was found and removed,
   *	<tt>false</tt> otherwise
   * @exception PasswordManagerException If there is a problem removing
   *	the password associated with the handle.
   */
  public final boolean removePassword(String inHandle) throws PasswordManagerException {
    boolean returnBool = false;
    try {
      returnBool = _realPassMan.removePassword(inHandle);
    } catch (PasswordManagerException pme) {
      logExceptionMsg("removePassword(" + inHandle + ")", pme);
      throw pme;
    }
    return returnBool;
  }
  
  /**
   * Check to see whether a handle is already in use.
   *
   * @param inHandle The handle to be checked
   * @return <tt>true</tt> if the handle is already in use,
   *	<tt>false</tt> otherwise
   */
  public final boolean handleInUse(String inHandle) {
    // No try block, because handleInUse declares no checked exception.
    return _realPassMan.handleInUse(inHandle);
  }
  
  /////////////////////////////////////////////////////////////////////////////
  // Private methods
  /////////////////////////////////////////////////////////////////////////////
  
  /**
   * A bit of code factoring to make life a bit easier.
   */
  private static final void logExceptionMsg(String inSource, Throwable inExc) {
    // Parameter order is source, exception class name, message; the message text may be null.
    String[] msgParams = {inSource, inExc.getClass().getName(), inExc.getMessage()};
    JournalLogger.logCritical(4, MSG_MAJOR_CODE, msgParams);
  }
}
