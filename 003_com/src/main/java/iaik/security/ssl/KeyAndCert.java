package iaik.security.ssl;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * This stores a private key and the corresponding certificate chain.
 *
 */
public class KeyAndCert implements Cloneable, Serializable {

  /** private key */
  private PrivateKey privateKey;

  /** certificate chain */
  private X509Certificate[] certificateChain;

  /** certificate type */
  private int certificateType;

  /**
   * Constructor.
   * @param certificateChain the certificate chain of the holder
   * @param privateKey the corresponding private key
   */
  public KeyAndCert(final X509Certificate[] certificateChain, final PrivateKey privateKey) {
    // Both null and empty chains are rejected, each with NullPointerException, because the type
    // and toString read element 0.
    if (privateKey ==null || Utils.isNullOrEmpty(certificateChain)) {
      throw new NullPointerException("CertificateChain and PrivateKey may not be null!");
    }
    this.certificateChain = certificateChain;
    this.privateKey = privateKey;
    // The type is fixed from the leaf certificate at construction; the array is held as given, so
    // later changes to it do not update the type.
    certificateType = Utils.getCertificateType(certificateChain[0]);
  }
  
  /*
   * Returns the holders private key.
   *
   * @return the holders private key.
   */
  public final PrivateKey getPrivateKey() {
    // Callers get the stored key and array themselves; changes to the returned array alter this
    // object.
    return privateKey;
  }

  /*
   * Returns the holders certificate chain.
   *
   * @return the holders certificate chain.
   */
  public final X509Certificate[] getCertificateChain() {
    return certificateChain;
  }

  /*
   * Returns the type of the key pair.
   *
   * @return the type of the key pair.
   */
  public final int getCertificateType() {
    return certificateType;
  }

  /* Overrides the Object.equals method. */
  public boolean equals(Object o) {
    if(this == o) {
      return true;
    }
    if (o == null || !(o instanceof KeyAndCert)) {
      return false;
    }
    KeyAndCert kac = (KeyAndCert) o;

    // Key and chain are never null after construction, so equals can dereference them directly.
    if(!privateKey.equals(kac.privateKey)) {
      return false;
    }

    if(certificateChain.length != kac.certificateChain.length) {
      return false;
    }

    // Chains must match element by element in the same order; a reordered chain is unequal.
    for(int i = 0; i< certificateChain.length; i++) {
      if(!certificateChain[i].equals(kac.certificateChain[i])) {
        return false;
      }
    }

    return true;
  }

  /* Overrides the Object.clone method. */
  public Object clone() {
    try {
      // Shallow copy: the clone shares the key and the chain array with this object.
      return super.clone();
    } catch (CloneNotSupportedException cne) {
      throw new RuntimeException(cne.toString());
    }
  }

  /**
   * Overrides the Object.toString method.
   * @return a string description of these credentials.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(Utils.certTypeToString(certificateType));
    sb.append(" credentials:\n");
    sb.append("  "+Utils.getKeyLength(certificateChain[0])+" bit key, ");
    sb.append(certificateChain.length+" certificates.\n");
    return sb.toString();
  }
}
