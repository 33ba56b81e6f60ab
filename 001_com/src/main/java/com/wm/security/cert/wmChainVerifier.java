package com.wm.security.cert;

import com.wm.security.Util;
import com.wm.security.resources.CertificateExceptionBundle;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedCertificateException;
import com.wm.util.LocalizedCertificateExpiredException;

import iaik.x509.SimpleChainVerifier;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A simple chain verifier for X509V3 certificate chains.
 *
 * The <code>wmChainVerifier</code> allows users to control the following:
 * -whether expired chains are accepted -whether the certificate extensions
 * must be checked -whether the entire chain is checked -whether chains are
 * trusted by default when no trusted signers are known. The default verifier
 * loads its trusted authorities from the directory named by the
 * watt.security.CADir property, and can be reloaded programmatically.
 */
public class wmChainVerifier extends SimpleChainVerifier implements Cloneable {

  /**
   * Set this property if expired chains are to be accepted.
   */
  static final String ALLOW_EXPIRED_CHAINS_PROP =
          "watt.security.ssl.ignoreExpiredChains";

  /**
   * Set this property if the certificate extensions must be checked.
   */
  static final String ENFORCE_EXTENSIONS_CHECK_PROP =
          "wm.security.cert.wmChainVerifier.enforExtensionChecks";

  /**
   * Set this property if the entire chain must be checked.
   */
  static final String CHECK_ENTIRE_CHAIN_PROP =
          "wm.security.cert.wmChainVerifier.checkEntireChain";

  /**
   * Set this property if you wish to trust chains when no trusted signers are
   * known.
   */
  static final String TRUST_BY_DEFAULT_PROP =
          "watt.security.cert.wmChainVerifier.trustByDefault";

  /**
   * Default settings for the properties.
   */
  static final boolean ALLOW_EXPIRED_CHAINS_DEFAULT = false;

  static final boolean ENFORCE_EXTENSIONS_CHECK_DEFAULT = false;

  static final boolean CHECK_ENTIRE_CHAIN_DEFAULT = false;

  static final boolean TRUST_BY_DEFAULT_DEFAULT = true;

  static wmChainVerifier Default;

  /**
   * Note whether initialized or not
   */
  static boolean initialized = false;

  static {
    init();
  }

  /**
   * Creates the default verifier and loads its trusted authorities.
   */
  public static void init() {
    if ( initialized ) {
      return;
    }

    Default = new wmChainVerifier();
    Default.loadDefaultAuthorities();
    initialized = true;
  }

  /**
   * Loads the default authorites from the system's CA directory.
   */
  protected void loadDefaultAuthorities() {
    X509Certificate[] authorities;
    String caDir = Config.getProperty( "watt.security.CADir" );
    if ( caDir != null && caDir.length() != 0 ) {
      authorities = Util.loadCertificatesFromDir( caDir );
      // setTrustedCertificates clears only the signers, so the DN index of the authorities
      // loaded before is cleared here, or a CA gone from the directory still signs
      _trustedDNs.clear();
      setTrustedCertificates( authorities );
    }
  }

  /**
   * Reloads the authorities of the default verifier.
   */
  public static void reloadDefaultAuthorities() {
    wmChainVerifier verifier = wmChainVerifier.getDefault();
    // Re-load certs from the CADir directory
    verifier.loadDefaultAuthorities();
  }

  /**
   * Returns the shared default verifier, initializing it on first use.
   * 
   * @return wmChainVerifier
   */
  public static wmChainVerifier getDefault() {
    if ( !initialized ) {
      init();
    }
    return Default;
  }

  public wmChainVerifier() {
    updateFromProperties();
    _trustedDNs = new Hashtable();
  }

  /**
   * Causes the settings for this verifier object to be changed to those
   * indicated in the current property set.
   */
  public void updateFromProperties() {
    _allowExpiredChains =
            ( Config.getProperty( ALLOW_EXPIRED_CHAINS_PROP ) == null ) ? ALLOW_EXPIRED_CHAINS_DEFAULT: Boolean
                    .valueOf( Config.getProperty( ALLOW_EXPIRED_CHAINS_PROP ) ).booleanValue();
    _enforceExtensionChecks =
            ( Config.getProperty( ENFORCE_EXTENSIONS_CHECK_PROP ) == null ) ? 
                    ENFORCE_EXTENSIONS_CHECK_DEFAULT : 
                    Boolean.valueOf( Config.getProperty( ENFORCE_EXTENSIONS_CHECK_PROP ) ).booleanValue();
    _checkEntireChain =
            ( Config.getProperty( CHECK_ENTIRE_CHAIN_PROP ) == null ) ? 
                    CHECK_ENTIRE_CHAIN_DEFAULT : 
                    Boolean.valueOf( Config.getProperty( CHECK_ENTIRE_CHAIN_PROP ) ).booleanValue();
    _trustByDefault =
            ( Config.getProperty( TRUST_BY_DEFAULT_PROP ) == null ) ? 
                    TRUST_BY_DEFAULT_DEFAULT : Boolean
                    .valueOf( Config.getProperty( TRUST_BY_DEFAULT_PROP ) ).booleanValue();
  }

  /**
   * Get the flag for whether expired certificates are accepted.
   * 
   * @return boolean indicating the status of this setting
   */
  public boolean ignoreExpiredChains() {
    return _allowExpiredChains;
  }

  /**
   * Get the flag for whether certificate extensions must be checked.
   * 
   * @return boolean indicating the status of this setting
   */
  public boolean enforceExtensionChecking() {
    return _enforceExtensionChecks;
  }

  /**
   * Get the flag for whether the entire chain should be checked.
   * 
   * @return boolean indicating the status of this setting
   */
  public boolean checkEntireChain() {
    return _checkEntireChain;
  }

  /**
   * Returns whether chains are trusted when no trusted signers are known.
   */
  public boolean trustByDefault() {
    return _trustByDefault;
  }

  /**
   * Controls whether the verifier accepts expired certificates.
   */
  public void allowExpiredChains( boolean allow ) {
    _allowExpiredChains = allow;
  }

  /**
   * Controls whether the verifier enforces extension checking.
   */
  public void setExtensionChecking( boolean enforce ) {
    _enforceExtensionChecks = enforce;
  }

  /**
   * Controls whether the verifier checks the entire chain.
   */
  public void checkEntireChain( boolean check ) {
    _checkEntireChain = check;
  }

  /**
   * Sets whether chains are trusted when no trusted signers are known.
   */
  public void setTrustByDefault( boolean trust ) {
    _trustByDefault = trust;
  }

  /**
   * Verify that the extensions of the certificate is OK if enforce extension is
   * turned on
   */
  protected void checkExtensions( X509Certificate[] chain, int i )
          throws CertificateException {
    try {
      super.checkExtensions( chain, i );
    } catch ( CertificateException ce ) {
      if ( _enforceExtensionChecks ) {
        JournalLogger.logDebugPlus( 2, 7, JournalLogger.FAC_CERTIFICATE,
                        chain[i].getSubjectDN().toString() );
        throw ce;
      }
    }
  }

  /**
   * Verifies the signatures, extensions and validity of a chain.
   * 
   * @param chain X509Certificate[]
   */
  public boolean verifyChain( X509Certificate[] chain, boolean reversed )
          throws CertificateException {
    int len = chain.length;
    if ( reversed ) {
      X509Certificate[] tempChain = new X509Certificate[len];
      for ( int i = 0; i < len; i++ ) {
        tempChain[i] = chain[len - i - 1];
      }
      chain = tempChain;
    }
    try {
      for ( int i = 0; i < len; i++ ) {
        if ( i > 0 ) {
          if ( !chain[i].getSubjectDN().equals( chain[i - 1].getIssuerDN() ) ) {
            throw new LocalizedCertificateException(
                    CertificateExceptionBundle.class,
                    CertificateExceptionBundle.CERT_CHAIN_BROKEN, "" );
          }
          chain[i - 1].verify( chain[i].getPublicKey() ); // verify that this
          // one really is
          // the issuer
        }

        /**
         * check that a self-signed certificate is signed by this certificate
         */
        if ( chain[i].getSubjectDN().equals( chain[i].getIssuerDN() ) ) {
          chain[i].verify( chain[i].getPublicKey() );
        }

        /**
         * verify extensions for basic constraints,...
         */
        checkExtensions( chain, i );

        try {
          chain[i].checkValidity();
        } catch ( CertificateExpiredException ce ) {
          if ( _allowExpiredChains == false ) {
            /* Log message */
            JournalLogger.logDebugPlus( 2, 8, JournalLogger.FAC_CERTIFICATE,
                            chain[i].getSubjectDN().toString() );
            if ( ce.getMessage() == null ) {
              throw new LocalizedCertificateExpiredException(
                      CertificateExceptionBundle.class,
                      CertificateExceptionBundle.CERT_EXPIRED,
                      "", chain[i].getSubjectDN().toString() );
            }
            throw ce;
          }
        }
      }
    } catch ( CertificateException ce ) {
      throw ce;
    } catch ( Exception e ) {
      throw new LocalizedCertificateException( CertificateExceptionBundle.class
              , CertificateExceptionBundle.CERT_ERROR_IN_CHAIN, "" );
    }
    return true;
  }

  /**
   * Add the given certificate to the trusted certificates set. Also records
   * the certificate under its Subject DN in an internal Hashtable, unless it
   * is already recorded there.
   * 
   * @param cert the trusted certificate
   */
  public void addTrustedCertificate( X509Certificate cert ) {
    super.addTrustedCertificate( cert );

    Vector v = (Vector) _trustedDNs.get( cert.getSubjectDN() );
    if ( v == null ) {
      v = new Vector();
      _trustedDNs.put( cert.getSubjectDN(), v );
    }
    if ( !v.contains( cert ) ) {
      v.addElement( cert );
    }
  }

  /**
   * Returns whether or not the chain is trusted. That is, we've at least one
   * root/signer in the chain that is trusted.
   * 
   * @param chain X509Certificate[]
   */
  public boolean isTrustedChain( X509Certificate[] chain )
          throws CertificateException {
    return isTrustedChain( chain, false );
  }

  /**
   * Method to verify if this chain is "OK" to communicate with.
   * 
   * @param chain X509Certificate[]
   * @param reversed boolean
   */
  public boolean isTrustedChain( X509Certificate[] chain, boolean reversed )
          throws CertificateException {
    if ( this.signers == null || this.signers.size() == 0 ) {
      return this.trustByDefault();
    }

    int len = chain.length;
    if ( reversed ) {
      X509Certificate[] tempChain = new X509Certificate[len];
      for ( int i = 0; i < len; i++ ) {
        tempChain[i] = chain[len - i - 1];
      }
      chain = tempChain;
    }
    // First, we go through all the certificates in the chain and see
    // if they're trusted.
    int i;
    for ( i = 0; i < len; i++ ) {
      if ( isTrustedCertificate( chain[i] ) ) {
        return true;
      }
    }
    // Otherwise check whether the signer of the last certificate is
    // a known authority.
    return isSignerTrusted( chain[i - 1] );
  }

  /**
   * Alternate method for checking the signer of the certificate.
   * 
   * @param certificate the certificate whose issuer is checked.
   * @return true if the certificate is signed by a known authority.
   */
  public boolean isSignerTrusted( X509Certificate certificate ) {
    // break out rather quickly if this certificate isn't in the default
    // table of issuers
    if ( certificate == null ) {
      return false;
    }
    Vector v = (Vector) _trustedDNs.get( certificate.getIssuerDN() );
    if ( v == null || v.size() == 0 ) {
      return false;
    }
    X509Certificate authority = null;
    // should now get all the instances of authorities known against this
    // DN
    int len = v.size();
    for ( int i = 0; i < len; i++ ) {
      try {
        authority = (X509Certificate) v.elementAt( i );
        certificate.verify( authority.getPublicKey() );
        return true;
      } catch ( CertificateException ce ) {
        continue;
      } catch ( SignatureException se ) {
        continue;
      } catch ( NoSuchProviderException nspe ) {
        continue;
      } catch ( InvalidKeyException ike ) {
        continue;
      } catch ( NoSuchAlgorithmException nsae ) {
        continue;
      }
    }
    return false;
  }

  /**
   * Makes a copy of this chain verifier. Creates a duplicate of the internal
   * hashtable so that the correct mappings between subject DNs and issuers is
   * maintained.
   * 
   * @return Object
   */
  public Object clone() {
    wmChainVerifier newObj = new wmChainVerifier();
    /**
     * Copy the trusted signers from this wmChainVerifier.
     */
    newObj.signers = (Hashtable) this.signers.clone();
    newObj._trustedDNs = (Hashtable) this._trustedDNs.clone();
    newObj._allowExpiredChains = this._allowExpiredChains;
    newObj._checkEntireChain = this._checkEntireChain;
    newObj._enforceExtensionChecks = this._enforceExtensionChecks;
    newObj._trustByDefault = this._trustByDefault;
    return newObj;
  }

  /**
   * Maps each trusted certificate's subject DN to a Vector of the trusted
   * certificates with that DN.
   */
  protected Hashtable _trustedDNs;

  protected boolean _allowExpiredChains;

  protected boolean _enforceExtensionChecks;

  protected boolean _checkEntireChain;

  protected boolean _trustByDefault;

}
