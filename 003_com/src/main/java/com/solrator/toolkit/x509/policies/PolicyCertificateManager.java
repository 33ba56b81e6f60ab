/*
 * Reads policy certificates for a name, first from an INI-style cache and then from a directory,
 * and writes them to the cache as PEM-wrapped Base64. Lookups go either by subject (section is the
 * lowercased comparable DN, key PolicyCert) or by an explicit key in a fixed section. The mode set
 * through setAccessMode picks the order: SOURCE_DIRECTORY skips the cache, SOURCE_CACHE fails
 * without trying the directory, and any other value tries the cache and then falls back.
 * lastSource records where the last read succeeded, and a certificate found in the directory is
 * copied into the cache.
 */
package com.solrator.toolkit.x509.policies;

import com.solrator.toolkit.User;
import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;
import com.solrator.toolkit.util.ByteArray;
import com.solrator.toolkit.util.IniFile;
import com.solrator.toolkit.util.PEMString;
import com.solrator.toolkit.x509.LdapDirectory;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;

import java.security.cert.CertificateException;

import javax.naming.NamingException;
import javax.naming.NoInitialContextException;

final class PolicyCertificateManager {
  private static TraceLog log;
  /**
   * Used both as lookup modes and as values of lastSource.
   */
  static final int           SOURCE_NONE                = 0;
  static final int           SOURCE_CACHE               = 1;
  static final int           SOURCE_DIRECTORY           = 2;
  private static final String ASN_PREFIX                         = "{ASN}";
  private static final String POLICY_CERT_KEY                    = "PolicyCert";
  private static final String POLICY_SECTION                     = "Certificate Definition Policy Certificates";
  /**
   * Taken from the user or created empty, so never null after construction; directory stays null
   * for a null user.
   */
  private IniFile             cache;
  private LdapDirectory       directory;
  private int                 lastSource                = 0;
  private int                 lookupMode                = 0;

  PolicyCertificateManager(User user) {
    if (user != null) {
      cache = user.getPolicyCertificate();
      directory = user.getDirectory();
    }
    if (cache == null) {
      cache = new IniFile();
    }
  }

  void setAccessMode(int newMode) {
    lookupMode = newMode;
  }

  /**
   * Reports lastSource, the source of the last read; this is SOURCE_NONE after any failed read.
   */
  int getAccessMode() {
    return lastSource;
  }

  IniFile getCertificates() {
    return cache;
  }

  /**
   * The section is the lowercased comparable string, so names differing only in case share one
   * cache entry.
   */
  AttributeCertificateBase getPolicyCertificate(Name subject) throws CertificateException {
    return readPolicyCert(subject, subject.getComparableString().toLowerCase(), POLICY_CERT_KEY);
  }

  AttributeCertificateBase getPolicyCertByKey(Name dn, String key) throws CertificateException {
    return readPolicyCert(dn, POLICY_SECTION, key);
  }

  static void storePolicyCertificate(AttributeCertificateBase pc, IniFile cache) {
    // Uses the same section and key as getPolicyCertificate, so the next read for that subject
    // finds it.
    writePolicyCert(pc, pc.getSubject().getComparableString().toLowerCase(), POLICY_CERT_KEY, cache);
  }

  static void storePolicyCertByKey(AttributeCertificateBase pc, String key, IniFile cache) {
    writePolicyCert(pc, POLICY_SECTION, key, cache);
  }

  private AttributeCertificateBase readPolicyCert(Name subject, String section, String key) throws CertificateException {
    // Reset first so that a failed read leaves SOURCE_NONE.
    lastSource = SOURCE_NONE;

    if (lookupMode != SOURCE_DIRECTORY) {
      try {
        String certString = cache.getString(section, key);

        // An empty value counts as absent.
        if (certString.length() == 0) {
          throw new CertificateException("The policy certificate could not be found in the cache");
        } else {
          AttributeCertificateBase pc = null;

          try {
            byte[] certBytes = Util.Base64Decode(Util.toASCIIBytes(certString));

            // Tries the modern format first and then AttributeCertificate2. Either failure is
            // wrapped at the outer catch as an incorrectly formatted cache entry.
            try {
              pc = new ModernPolicyCertificate(certBytes);
            } catch (Exception ex) {
              try {
                pc = new AttributeCertificate2(certBytes);
              } catch (Exception ex2) {
                throw new CertificateException("Unknown policy certificate format, expecting 'entrustPolicyCertificate' or 'attributeCertificate' format");
              }
            }
          } catch (Exception ex3) {
            throw new CertificateException(new StringBuffer().append("The Cache entry '").append(key).append("' in section '").append(section).append("' is incorrectly formatted: ").append(ex3.getMessage()).toString());
          }

          lastSource = SOURCE_CACHE;
          log.trace(new StringBuffer().append("SUCCESS - on read policy certificate '").append(subject).append("' from the Cache").toString());

          return pc;
        }
      } catch (Exception ex) {
        log.trace(new StringBuffer().append("FAILED - on read policy certificate '").append(subject).append("' from the Cache").toString());

        if (lookupMode == SOURCE_CACHE) {
          throw new CertificateException(new StringBuffer().append("Unable to extract the user's '").append(subject).append("' policy certificate from the Cache: ").append(ex.getMessage()).toString());
        }
      }
    }

    try {
      if (directory == null) {
        throw new CertificateException("The user does not have a connection to a Directory");
      }

      byte[][] certBytes = (byte[][])null;
      String attrName = "entrustPolicyCertificate";

      try {
        // Errors are rethrown as the same type with a context prefix and then wrapped again at the
        // final catch.
        certBytes = directory.getAttr(subject.getRFC2253String(), attrName);
      } catch (RFC2253NameParserException ex) {
        throw new RFC2253NameParserException(new StringBuffer().append("Failed to convert the policy certificate DN to RFC2253 string format: ").append(ex.getMessage()).toString());
      } catch (NoInitialContextException ex) {
        throw new NoInitialContextException(new StringBuffer().append("Unable to connect to the Directory: ").append(ex.getMessage()).toString());
      } catch (NamingException ex) {
        throw new NamingException(new StringBuffer().append("Failed to access the Directory: ").append(ex.getMessage()).toString());
      }

      if ((certBytes != null) && (certBytes.length != 0)) {
        ModernPolicyCertificate pc = null;
        // Only the first attribute value is used.
        byte[] byteCert = certBytes[0];

        try {
          String certString = Util.toASCIIString(certBytes[0]);

          // A value starting with "{ASN}" is hex text and is turned into the bytes those digits
          // spell; any other value is used as raw bytes.
          if (certString.startsWith(ASN_PREFIX)) {
            ByteArray byteArray = new ByteArray();
            byteArray.fromHexString(certString.substring(ASN_PREFIX.length()));
            byteCert = byteArray.getArray();
          }

          try {
            // Only the modern format is accepted here, unlike the cache path.
            pc = new ModernPolicyCertificate(byteCert);
          } catch (Exception ex3) {
            throw new CertificateException("Unknown policy certificate format, expecting 'entrustPolicyCertificate' format");
          }

          // The value is cached only after it parses, under the same section and key, so later
          // reads in modes other than SOURCE_DIRECTORY find it in the cache.
          PEMString pemString = new PEMString(Util.toASCIIString(Util.Base64Encode(byteCert)));
          cache.putString(section, key, pemString.getPemString());
        } catch (Exception ex2) {
          throw new CertificateException(new StringBuffer().append("The Directory attribute '").append(attrName).append("' is incorrectly formatted: ").append(ex2.getMessage()).toString());
        }

        lastSource = SOURCE_DIRECTORY;
        log.trace(new StringBuffer().append("SUCCESS - on read policy certificate '").append(subject).append("' from the Directory").toString());

        return pc;
      } else {
        throw new CertificateException("The policy certificate could not be found in the Directory");
      }
    } catch (Exception ex) {
      log.trace(new StringBuffer().append("FAILED - on read policy certificate '").append(subject).append("' from the Directory").toString());

      throw new CertificateException(new StringBuffer().append("Unable to extract the user's '").append(subject).append("' policy certificate from the Directory: ").append(ex.getMessage()).toString());
    }
  }

  private static void writePolicyCert(AttributeCertificateBase policyCert, String section, String key, IniFile cache) {
    // Uses the same PEM-wrapped Base64 form that readPolicyCert writes after a directory hit.
    PEMString pemString = new PEMString(Util.toASCIIString(Util.Base64Encode(policyCert.getEncoded())));
    cache.putString(section, key, pemString.getPemString());
  }

  static {
    log = TraceLogFactory.getInstance().getTraceLogInstance("com.solrator.toolkit.x509.policies.f", "PolicyCertSource");
  }
}
