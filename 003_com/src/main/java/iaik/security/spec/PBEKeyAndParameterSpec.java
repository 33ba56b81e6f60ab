package iaik.security.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameter specification holding the password, salt, iteration count and derived key length
 * for password-based key derivation.
 * 
 * <p><b>NOTE:</b> the constructor copies the passed arrays, but the getters return references to the 
 * internally stored arrays.</p>
 *
 */
public class PBEKeyAndParameterSpec implements AlgorithmParameterSpec
{

  private byte[] password;

  private byte[] salt;

  private int iterationCount;

  private int derivedKeyLength;

  /**
   * Instantiates a parameterSpec for password-based encryption
   * @param password the password.
   * Must not be {@code null}.
   * @param salt the salt. Should be cryptographically generated random bytes. Must not be {@code null}.
   * @param iterationCount the iteration count.
   * @param derivedKeyLength the desired length of the derived secret key.
   * @throws NullPointerException if {@code password} or {@code salt} is {@code null}
   *
   */
  public PBEKeyAndParameterSpec(byte[] password, byte[] salt, int iterationCount, int derivedKeyLength)
  {
    // Copies are taken so that later changes to the caller's arrays do not reach this spec; a null
    // argument throws a NullPointerException here.
    this.password = password.clone();
    this.salt = salt.clone();
    this.iterationCount = iterationCount;
    this.derivedKeyLength = derivedKeyLength;
  }

  /**
   * Returns the iteration count
   * @return the iteration count
   */
  public final int getIterationCount()
  {
    // Neither the iteration count nor the key length is range checked, so zero or negative values
    // are kept as given.
    return iterationCount;
  }

  /**
   * Returns internally stored derived key length.
   * @return the derived key length
   */
  public final int getDerivedKeyLength()
  {
    return derivedKeyLength;
  }

  /**
   * Returns a <b>reference</b> to the salt being used. The array must not be changed in any way.
   * @return a reference to the salt byte array
   */
  public final byte[] getSalt()
  {
    return salt;
  }

  /**
   * Returns a <b>reference</b> to the password being used. The array must not be changed in any way.
   * The result of a changed array is undefined.
   * @return a reference to the password array
   */
  public final byte[] getPassword()
  {
    // Returns the internal copy, so a caller may wipe it in place, for example with Arrays.fill,
    // but this also changes what later calls return.
    return password;
  }
}
