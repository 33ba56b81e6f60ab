package com.wm.security;

import com.solrator.toolkit.security.fips.SecurityEngine;
import com.wm.util.Files;
import com.wm.util.JournalLogger;
import com.wm.util.SecurityUtil;

import iaik.asn1.ASN1;
import iaik.asn1.CodingException;
import iaik.pkcs.PKCS7CertList;
import iaik.pkcs.pkcs8.PrivateKeyInfo;
import iaik.security.rsa.RSAPrivateKey;
import iaik.security.ssl.KeyAndCert;
import iaik.utils.ASN1InputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Collection;
import java.util.Vector;

/**
 * wM Security utility functions.  
 */
public final class Util {
  static final boolean _debug = true;
  
  /**
   * This function uses either the PKCS-8 private key format or
   * the PKCS-1 private key format for loading the key.
   *
   * @param fileName The name of the key file
   * @return The loaded private RSA key
   */
  public static PrivateKey loadRSAPrivateKey(String fileName) throws IOException, InvalidKeyException {
    return loadRSAPrivateKey(new File(fileName));
  }
  
  /**
   * This function uses either the PKCS-8 private key format or
   * the PKCS-1 private key format for loading the key.
   *
   * @param keyFile The key file
   * @return The loaded private RSA key
   */
  public static PrivateKey loadRSAPrivateKey(File keyFile) throws IOException, InvalidKeyException {
    byte[] key = Files.readFully(keyFile);
    return loadRSAPrivateKey(key);
  }
  
  /**
   * This function uses either the PKCS-8 private key format or
   * the PKCS-1 private key format for loading the key.
   *
   * @param keyBytes The unencrypted key
   * @return The loaded private RSA key
   */
  public static PrivateKey loadRSAPrivateKey(byte[] keyBytes) throws InvalidKeyException {
    KeyFactory rsaKeyFactory = null;
    Key privateKey = null;
    
    // PKCS#8 is tried first; any InvalidKeyException from it falls through to the PKCS#1 attempt.
    try {
      // We try to load the PKCS8 format.  If this fails, we have
      // to have a PKCS-1 private-key with its unprotected blocks.
      privateKey = PrivateKeyInfo.getPrivateKey(keyBytes);
      
      if (rsaKeyFactory != null) {
        privateKey = rsaKeyFactory.translateKey(privateKey);
      }
    } catch (InvalidKeyException orig) {
      try {
        privateKey = loadPKCS1(keyBytes);
      } catch (InvalidKeyException ike) {
        // If PKCS#1 also fails, the PKCS#8 error is rethrown, so callers see the first format's
        // reason.
        throw orig;
      }
      try {
        // Moving the key to the FIPS provider is best effort; on any of the caught failures the
        // key built by loadPKCS1 is returned as is.
        rsaKeyFactory = KeyFactory.getInstance("RSA", SecurityUtil.getFipsProvider());
        privateKey = rsaKeyFactory.translateKey(privateKey);
      } catch (NoSuchAlgorithmException nsae) {
        // we don't care because we just try to get
      } catch (InvalidKeyException ike) {
        // we don't care because we just try to get
      } catch (NoSuchProviderException nspe) {
        // we don't care because we just try to get
      }
    }
    return (PrivateKey) privateKey;
  }
  
  private static final PrivateKey loadPKCS1(byte[] keyData) throws InvalidKeyException {
    RSAPrivateKey privateKey = null;
    
    try {
      ASN1 data = new ASN1(keyData);
      
      int version = ((BigInteger) data.getComponentAt(0).getValue()).intValue();
      
      // An ASN.1 shortcut to acquire the
      // values required for the CRT private key structure as well.
      BigInteger modulus = (BigInteger) data.getComponentAt(1).getValue();
      BigInteger publicExponent = (BigInteger) data.getComponentAt(2).getValue();
      BigInteger privateExponent = (BigInteger) data.getComponentAt(3).getValue();
      BigInteger primeP = (BigInteger) data.getComponentAt(4).getValue();
      BigInteger primeQ = (BigInteger) data.getComponentAt(5).getValue();
      BigInteger primeExpP = (BigInteger) data.getComponentAt(6).getValue();
      BigInteger primeExpQ = (BigInteger) data.getComponentAt(7).getValue();
      BigInteger crtCoefficient = (BigInteger) data.getComponentAt(8).getValue();
      
      // if p < q, swap them so that p is the greater prime
      // and recompute the dependent CRT values
      if (primeP.compareTo(primeQ) < 0) {
        BigInteger tmp = primeP;
        BigInteger one = BigInteger.valueOf(1L);
        
        primeP = primeQ;
        primeQ = tmp;
        primeExpP = privateExponent.mod(primeP.subtract(one));
        primeExpQ = privateExponent.mod(primeQ.subtract(one));
        crtCoefficient = primeQ.modInverse(primeP);
      }
      
      RSAPrivateCrtKeySpec crtPrivateKey = new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ, primeExpP, primeExpQ, crtCoefficient);
      
      privateKey = new RSAPrivateKey(crtPrivateKey);
    } catch (CodingException ce) {
      // ASN.1 decoding errors become InvalidKeyException so the caller's fallback handles a single
      // exception type.
      throw new InvalidKeyException(ce.getMessage());
    }
    
    return (PrivateKey) privateKey;
  }
  
  /**
 * load X509 from an array of Strings containing the filePaths of the certificate files
 *
 * @param files Contains the X509 System Path Names
 * @return the array of loaded Certificates
*/
  public static X509Certificate[] loadX509Chain(String[] files) throws CertificateException, IOException {
    if (files == null) {
      return null;
    }
    
    // The array's runtime type is the IAIK certificate class, which the cast in loadKeyAndChain
    // relies on.
    X509Certificate[] chain = new iaik.x509.X509Certificate[files.length];
    
    for (int i = 0; i < files.length; i++) {
      FileInputStream fis = new FileInputStream(new File(files[i]));
      chain[i] = new iaik.x509.X509Certificate(fis);
      fis.close();
    }
    return chain;
  }
  
  /**
   * Load a private key and its certificate chain from files.
   *
   * @param keyPath The path of the key file
   * @param certPaths The paths of the certificate files
   * @return The key and chain, or null if either path is missing
   */
  public static KeyAndCert loadKeyAndChain(String keyPath, String[] certPaths) throws CertificateException, IOException, InvalidKeyException {
    // Missing inputs yield null rather than an exception; nothing is read from disk in that case.
    if (keyPath == null || keyPath.length() == 0) {
      return null;
    }
    
    if (certPaths == null || certPaths.length == 0) {
      return null;
    }
    
    PrivateKey pk = loadRSAPrivateKey(keyPath);
    X509Certificate[] chain = loadX509Chain(certPaths);
    return new KeyAndCert((iaik.x509.X509Certificate[]) chain, pk);
  }
  
  /**
   * Loads all certificate files in the specified directory.  Any file
   * causing a problem is skipped.  If the directory name is null or
   * empty, null is returned.
   *
   * @param dirName The directory containing certificates.
   * @return The array of certificates or null if no directory was given.
   */
  public static X509Certificate[] loadCertificatesFromDir(String dirName) {
    if (dirName == null || dirName.length() == 0) {
      return null;
    }

    return loadCertificatesFromDir(new File(dirName));
  }

  /**
   * Loads all certificate files in the specified directory.  Any file
   * causing a problem is skipped.  If the directory does not exist or is a
   * file, an empty array is returned.
   *
   * @param dir  The directory containing certificates.
   * @return The array of certificates, possibly empty.
   */
  public static X509Certificate[] loadCertificatesFromDir(File dir) {
    Vector v = new Vector();
    X509Certificate[] certs = null;

    // A missing directory, or a plain file, yields an empty array, not null.
    if (dir.exists() && dir.isDirectory()) {
      String[] certFileNames = dir.list();

      if (certFileNames != null && certFileNames.length > 0) {
        File certFile;
        int len = certFileNames.length;
        for (int i = 0; i < len; i++) {
          certFile = new File(dir, certFileNames[i]);
          // Directory entries are skipped; a file that fails to open or parse is logged and
          // skipped, so the result may be shorter than the listing.
          if (!certFile.exists() || !certFile.isDirectory()) {
            try {
              FileInputStream fis = new FileInputStream(certFile);
              X509Certificate cert = new iaik.x509.X509Certificate(fis);
              v.addElement(cert);
              fis.close();
            } catch (Exception e) {
              JournalLogger.logDebugPlus(2, 6, JournalLogger.FAC_CERTIFICATE, certFile.getAbsolutePath(), e.getMessage());
            }
          }
        }
      }
    }

    certs = new X509Certificate[v.size()];
    v.copyInto(certs);    
    return certs;
  }

  /**
 * load X509 Certificate from the Certificate provided as byte array
 *
 * @param certBytes byte array representation of the x509 Certificate
 * @return the loaded x509Certificate
*/
  public static X509Certificate loadCertificate(byte[] certBytes) throws CertificateException {
    if (certBytes == null) {
      return null;
    }
    return new iaik.x509.X509Certificate(certBytes);
  }
  
    /**
    * load X509 Certificate from the Certificate provided as byte array
    *
    * @param certBytes byte array representation of the x509 Certificate
    * @return the array of loaded x509Certificates
    */
  public static X509Certificate[] loadCertificate(byte[] certBytes, boolean chain) throws CertificateException {
    if (certBytes == null) {
      return null;
    }
    CertificateFactory cf;
    ByteArrayInputStream bais = null;
    
      try{
        // Requires the IAIK provider to be registered; if it is not, the failure is reported as a
        // CertificateException.
        cf = CertificateFactory.getInstance("X.509","IAIK");
      }catch(java.security.NoSuchProviderException nspe){
        throw new CertificateException(nspe.getLocalizedMessage());
      }catch(CertificateException certFactoryEx){
        throw certFactoryEx;
      }
       
      try {
        bais = new ByteArrayInputStream(certBytes);
        Collection c = cf.generateCertificates(bais);
        Object[] tmp = c.toArray();
        // Elements are cast to the IAIK class, so a factory returning another certificate type
        // would fail with ClassCastException.
        X509Certificate[] certs = new iaik.x509.X509Certificate[c.toArray().length];
        for(int i=0;i<tmp.length;i++)
          certs[i] = (iaik.x509.X509Certificate)tmp[i];
        return certs;
      } catch (CertificateException ce) {
          // Fallback order is: factory collection, then a PKCS#7 certificate list, then a single
          // certificate. A fresh stream is used because the first attempt may have consumed bytes.
          bais = new ByteArrayInputStream(certBytes);
          try{
            PKCS7CertList pkcs7CertList = new PKCS7CertList(new ASN1InputStream(bais));
            return pkcs7CertList.getCertificateList();
          }catch(Exception e){
            try{
              // The last resort returns a one-element array; only its exception reaches the
              // caller.
              X509Certificate[] certs = new iaik.x509.X509Certificate[1];
              certs[0] = new iaik.x509.X509Certificate(certBytes);
              return certs;
            }catch(CertificateException chainEx){
              throw chainEx;
            }
          }
      }
  }
  
  /**
 * load X509 from a certificate stored in a file
 *
 * @param fileName fileName containing the x509 certificate
 * @return the array Certificate
*/
  public static X509Certificate[] loadCertificateFromFile(String fileName) throws FileNotFoundException,CertificateException,IOException{
    
    CertificateFactory cf = null;
    FileInputStream certFis = null;
    
    try{
      // Same three-step fallback as the byte-array version, reading from the named file.
      cf = CertificateFactory.getInstance("X.509","IAIK");
    }catch(CertificateException certFactoryEx){
      throw certFactoryEx;
    }catch(java.security.NoSuchProviderException nspe){
      throw new CertificateException(nspe.getLocalizedMessage());
    }
    
    try{
      certFis = new FileInputStream(fileName);
    }catch(FileNotFoundException fe){
      throw fe;
    }

    try{
      Collection c = cf.generateCertificates(certFis);
      Object[] tmp = c.toArray();
      X509Certificate[] certs = new iaik.x509.X509Certificate[c.toArray().length];
      for(int i=0;i<tmp.length;i++)
        certs[i] = (iaik.x509.X509Certificate)tmp[i];
      certFis.close();
      return certs;
      
    }catch(CertificateException ce){
        try{
            X509Certificate[] certs;
            PKCS7CertList pkcs7CertList = new PKCS7CertList(new ASN1InputStream(certFis));
            certs = pkcs7CertList.getCertificateList();
            certFis.close();
            return certs;
        }catch(Exception e){
            // The file is reopened for the single-certificate attempt so it starts at byte zero.
            certFis.close();
            FileInputStream fis = null;
            try{
            fis = new FileInputStream(fileName);
            X509Certificate[] certs = new iaik.x509.X509Certificate[1];
            certs[0] = new iaik.x509.X509Certificate(fis);
            fis.close();
            return certs;
        }catch(FileNotFoundException fe){
            throw fe;
         }catch(CertificateException chainEx){
            throw chainEx;
         }catch(IOException io){
              throw io;
          }
        }
    }
  }
  
  /**
   * Compute the SHA1 digest of the input, using the FIPS provider
   * when running in FIPS mode.
   *
   * @param input The bytes to digest
   * @return The digest, or null if the input is null
   */
  public static byte[] getDigest(byte[] input) throws Exception {
    MessageDigest digest = null;
    // SHA1 comes from the FIPS provider in FIPS mode, otherwise from the default provider. The
    // lookup runs before the null check, so a null input can still throw.
    if (SecurityUtil.isInFipsMode()) {
      digest = MessageDigest.getInstance("SHA1", SecurityUtil.getFipsProvider());
    } else {
      digest = MessageDigest.getInstance("SHA1");
    }
    byte[] output = null;
    if (input != null) {
      output = digest.digest(input);
    }
    return output;
  }
  
  private static int minValue(int x, int y) {
    if (x > y) {
      return y;
    }
    return x;
  }
  
  private static final void saveCertificates(String[] certFiles, Object[] certs) throws IOException {
    if (certFiles != null && certs != null) {
      // Writes only as many certificates as there are file names; for example 3 certificates and 2
      // names writes 2.
      for (int i = 0; i < minValue(certs.length, certFiles.length); i++) {
        iaik.x509.X509Certificate cert = (iaik.x509.X509Certificate) certs[i];
        FileOutputStream fos = new FileOutputStream(certFiles[i]);
        cert.writeTo(fos);
      }
    }
  }

  /**
   * Build the chain from the given X509 certificate.
   *
   * @param cert The certificate to use to extend the chain.
   * @param chain The chain of certificates.
   * @return A valid chain or null.
   */
  public static X509Certificate[] buildCertificateChain(X509Certificate cert, X509Certificate[] chain) {
    if (cert == null) {
      return null;
    }
    
    if (chain == null || chain.length == 0) {
      return new X509Certificate[] {cert};
    }
    
    // Start from the signer cert and work our way back to the CA cert.
    // Note: Assumption is that only one certificate is signed by any
    // other certificate.  Thus regardless of how many exist, only
    // the first one found is placed in the chain.
    Vector v = new Vector();
    // The result is ordered from the given certificate towards the root.
    v.addElement(cert);
    boolean end = false;
    boolean foundNext = false;
    int len = chain.length;
    Principal subject;
    Principal issuer = cert.getIssuerDN();
    // The loop stops when a self-signed certificate verifies against its own key, or when no
    // certificate in the chain signs the current one.
    do {
      foundNext = false;
      for (int i = 0; !foundNext && i < len; i++) {
        subject = chain[i].getSubjectDN();
        if (subject.equals(issuer)) {
          try {
            // A matching subject is not enough; the candidate's key must verify the current
            // signature. If several candidates match, the first that verifies wins.
            cert.verify(chain[i].getPublicKey());
            foundNext = true;
            v.addElement(chain[i]);
            cert = chain[i];
            issuer = cert.getIssuerDN();
            
            // If it claims to be a CA and verifies, assume it is.
            // No check of the basic constraints is done.
            if (subject.equals(issuer)) {
              try {
                cert.verify(cert.getPublicKey());
                end = true;
              } catch (Exception ee) {
                // ignore.  Just means not the end of the chain.
              }
            }
          } catch (Exception e) {
            // Ignore.  Just means you have not found the correct cert.
          }
        }
      }
    } while (!end && foundNext);
    
    X509Certificate[] certs = new X509Certificate[v.size()];
    v.copyInto(certs);
    
    return certs;
  }

  /**
   * Checks whether the security engine runs in FIPS mode.
   */
  public static boolean isInFIPSMode(){
    return SecurityEngine.isInFIPSMode();
   }
  
  public static void printProviders() {
    Provider[] providers = Security.getProviders();
    for (int j = 0; j < providers.length; j++) {
      System.out.println((j + 1) + " . Provider Name is : " + providers[j].getName());
    }
    
  }
    
}
