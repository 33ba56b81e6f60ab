package iaik.security.cipher;

import javax.crypto.spec.PBEKeySpec;

/**
 * This class implements a key for a password based encryption scheme specified
 * in the PKCS#12 standard. The actual key is derived from a password and
 * additional PBE parameters from the <code>PBEParameterSpec</code>.
 * The encoded form of the key uses two bytes per password character
 * followed by two zero bytes.
 * 
 * @see PBEKey
 * @see iaik.security.spec.PBEParameterSpec
 */
public class PBEKeyBMP implements javax.crypto.SecretKey {

  /**
   * Kept without copying when passed as a char array, so changes by the caller show through getKey
   * and getEncoded.
   */
  private char[] password;

  /**
   * Constructor taking a password.
   * @param password A String representing the password.
   */
  public PBEKeyBMP (String password) {
    this.password = password.toCharArray ();
  }


  /**
   * Constructor taking a <code>PBEKeySpec</code> object.
   * 
   * @param keySpec
   *          The parameter for generating the key.
   */
  public PBEKeyBMP (PBEKeySpec keySpec) {
    this.password = keySpec.getPassword();
  }


  /**
   * Constructor taking a password.
   * @param password A char[] representing the password.
   */
  public PBEKeyBMP (char[] password) {
    this.password = password;
  }


  /**
   * Returns the algorithm associated with this key.
   * @return The string "PBE".
   */
  public String getAlgorithm () {
    return "PBE";
  }


  /**
   * Returns the encoded key, i.e. the password encoded as a
   * <code>byte[]</code>.
   * @return The encoded key.
   */
  public final byte[] getEncoded () {
    return getEncoded (password);
  }


  /**
   * Method for encoding a password (char[]) into a byte[]: each character
   * takes two bytes, the character's high byte followed by its low byte, and
   * two zero bytes terminate the encoding.
   * @param pwd The password.
   * @return The password encoded as a <code>byte[]</code> object.
   */
  public final static byte[] getEncoded (final char[] pwd) {
    // convert the password into a byte string
    byte[] bytePwd = new byte[2*(pwd.length + 1)];
    for (int i = 0; i < pwd.length; i++) {
      // Each character is written big-endian as its high byte followed by its low byte.
      bytePwd[2*i] = (byte)(pwd[i] >>> 8);
      bytePwd[2*i + 1] = (byte)pwd[i];
    }

    // The last two bytes are never written in the loop and stay zero from array creation, forming
    // the terminator.
    return bytePwd;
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
   * Returns "RAW_BMP".
   * 
   * @return "RAW_BMP".
   */
  public String getFormat() {
    // The cipher's key check requires exactly this format string, so a PBEKey with format "RAW" is
    // rejected there.
    return "RAW_BMP";
  }

}
