package iaik.security.cipher;

import javax.crypto.spec.PBEKeySpec;

/**
 * This class implements a key for a password based encryption scheme. The
 * actual key is derived from a password and additional PBE parameters from the
 * <code>PBEParameterSpec</code>.
 * 
 * @see PBEKeyBMP
 * @see iaik.security.spec.PBEParameterSpec
 */
public class PBEKey implements javax.crypto.SecretKey {

  /**
   * The array is held as given or as returned, with no copy made here, so callers that clear their
   * array also clear this key.
   */
  private char[] password;

  /**
   * Constructs a PBE key from a given password. The password is stored in an
   * internal <code>char[]</code>.
   * 
   * @param password
   *          The password as a <code>String</code> object.
   */
  public PBEKey(String password) {
    this.password = password.toCharArray();
  }

  /**
   * Constructs a PBE key from a <code>PBEKeySpec</code> object.
   * 
   * @param keySpec
   *          The parameter for generating the key.
   */
  public PBEKey(PBEKeySpec keySpec) {
    // Whatever array the spec returns is kept as is; clearing the spec afterwards has no effect on
    // this key only if that array is a copy.
    this.password = keySpec.getPassword();
  }

  /**
   * Constructs a PBE key from a given password.
   * 
   * @param password
   *          The password as a char array.
   */
  public PBEKey(char[] password) {
    this.password = password;
  }

  /**
   * Returns the password.
   * 
   * @return The password as a <code>char[]</code> object.
   */
  public char[] getKey() {
    return this.password;
  }

  /**
   * Returns a string identifying the algorithm which uses that key.
   * 
   * @return The string "PBE".
   */
  public java.lang.String getAlgorithm() {
    return "PBE";
  }
  
  /**
   * Returns the password in encoded form. Each character is truncated to its
   * low byte.
   * 
   * @return The components of the password.
   */
  public byte[] getEncoded() {
    // Characters above 0xFF lose their high byte, so two passwords differing only there encode
    // identically; an empty password gives an empty array.
    byte[] encoded = new byte[password.length];
    for (int i = 0; i < password.length; i++) {
      encoded[i] = (byte) password[i];
    }
    return encoded;    
  }
  
  /**
   * Returns "RAW".
   * 
   * @return "RAW".
   */
  public String getFormat() {
    return "RAW";
  }

}
