package iaik.security.cipher;

import iaik.utils.CriticalObject;
import iaik.utils.CryptoUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This abstract class serves as a base class for symmetric block ciphers which
 * are capable of working in CBC mode. Subclasses must implement methods for
 * a single encryption respectively decryption and a key setup method. In
 * addition, a few methods must be overidden.
 *
 * This class works for ciphers with 128 bit blocks only.
 */
abstract class CbcBlockCipher extends BlockCipherBase {

  /**
   * Block of 8 integers for enc/decryption.
   */
  private final int[] blockWords;

  /**
   * CBC chaining variables, one integer of a block each.
   */
  private int chainWord0, chainWord1, chainWord2, chainWord3;

  /**
   * Data fields. block[] holds the block for encryption.
   */
  protected final int[] block;

  /**
   * The byte order of input/output blocks - Intel/Motorola byte order.
   */
  private boolean bigEndian;

  /**
   * Constant which defines a Big Endian Byte order - Motorola used BE.
   */
  protected final static int BYTEORDER_BIG_ENDIAN = 1;

  /**
   * Constant which defines a Little Endian Byte order - Intel used LE.
   */
  protected final static int BYTEORDER_LITTLE_ENDIAN = 2;

  /**
   * Constant which defines cipher mode to be encryption.
   */
  protected final static int ENCRYPT_MODE = 1;

  /**
   * Constant which defines cipher mode to be decryption.
   */
  protected final static int DECRYPT_MODE = 2;


  /**
   * Creates a new base object for this type of algorithm.
   *
   * @param algorithm
   *          The algorithm implemented by (sub)class.
   * @param byteOrder The byte order of integers: BIG/LITTLE ENDIAN.
   */
  protected CbcBlockCipher (final String algorithm, int byteOrder) {
    super (algorithm, 16);
    this.blockWords = new int[8];
    // block is an alias of blockWords rather than a copy, so subclasses read and write the same 8
    // words in enc()/dec(); only words 0..3 carry the 16-byte block.
    this.block = blockWords;

    // Any value other than BYTEORDER_BIG_ENDIAN, not only BYTEORDER_LITTLE_ENDIAN, selects
    // little-endian word packing.
    this.bigEndian = (byteOrder == BYTEORDER_BIG_ENDIAN);
  }


  /**
   * Sets the cipher to use either ENCRYPT_MODE or DECRYPT_MODE as mode of
   * operation. If an illegal mode is given as argument, the operation
   * mode of the cipher is set to an undefined value.
   *
   * @param opMode The new operation mode to set for this cipher. Must be either
   * ENCRYPT_MODE or DECRYPT_MODE.
   *
   * @param paddingMode Ignored for block ciphers.
   *
   * @return True if operation mode is valid and supported by this cipher,
   * false if the requested operation mode is not supported/valid.
   */
  boolean setCipherMode (final int opMode, final int paddingMode)
  {
    if (opMode == ENCRYPT_MODE || opMode == DECRYPT_MODE) {
      this.cipherMode = opMode;
      return true;
    } else {
      // With mode 0, init() sets no IV, and encryptBlock/decryptBlock process each block without
      // chaining.
      this.cipherMode = 0; // Set mode to an undefined value
      return false;
    }
  }


  /**
   * Initialises internal 'jce' variables,
   * calls <code>setupKey</code> for key initialization
   * and clears the key from being stored as an byte array.
   *
   * @param opmode The operation mode of the cipher.
   *
   * @param key The secret key for the cipher algorithm.
   *
   * @param params The AlgorithmParameterSpec object that is used to
   * initialize the cipher.
   *
   * @param rnd The SecureRandom object to use when generating
   * random data for the IV.
   *
   * @exception InvalidKeyException if the given key is invalid.
   *
   * @exception InvalidAlgorithmParameterException if the given parameters
   * are invalid.
   */
  void init (final int opmode, final Key key, final AlgorithmParameterSpec params,
              final SecureRandom rnd)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    // Only keys whose encoding is raw key bytes are accepted; getEncoded() below is handed
    // directly to setupKey.
    if (!key.getFormat ().equals ("RAW"))
      throw new InvalidKeyException ("Key must be RAW!");

    // Chaining state depends on cipherMode from an earlier setCipherMode call, not on the opmode
    // argument, so setCipherMode must run before init.
    if (cipherMode == ENCRYPT_MODE || cipherMode == DECRYPT_MODE) {
      // update & store IV
      this.iv = obtainIv (opmode, params, rnd, 16); //AES blocksize = 128

      // copy to block
      if (bigEndian)
        CryptoUtils.squashBytesToInts (this.iv, 0, blockWords, 0, 4);
      else
        CryptoUtils.squashBytesToIntsLE(this.iv, 0, blockWords, 0, 4);

      // initialize chain variables
      this.chainWord0 = this.blockWords[0]; this.chainWord1 = this.blockWords[1];
      // The IV is packed with the same byte order as the data blocks, so that the XOR in
      // encryptBlock/decryptBlock lines up byte for byte.
      this.chainWord2 = this.blockWords[2]; this.chainWord3 = this.blockWords[3];
    } else { // no chaining: no IV
      // No IV is kept, so destroyCriticalData passes null for iv afterwards.
      this.iv = null;
    }

    // get key bytes
    byte[] keyBytes = key.getEncoded();

    // initialize the subkeys
    setupKey (opmode, keyBytes);

    // Setting all bytes of keyBytes array to zero
    // to prevent the appearence of cryptographic keys
    // in freed arbitrary (heap) memory.
    for(int i = 0; i < keyBytes.length; i++) {
      // Only this array from getEncoded() is cleared; the key in the Key object and any subkeys
      // held by the subclass remain.
      keyBytes[i] = 0;
    }
  }



  /**
   * Decrypts the given cipher text write the result to the given
   * plain text buffer.
   *
   * @param in The input buffer with the cipher text.
   *
   * @param inOffset The offset in the input buffer where
   * the cipher text starts.
   *
   * @param inLength The length of the input (not used).
   *
   * @param out The output buffer for the decrypted plain text.
   *
   * @param outOffset The offset in the output buffer
   * where the plain text should start.
   */
  void decryptBlock (final byte[] in, final int inOffset, final int inLength,
                             final byte out[], int outOffset) {
    // convert byte[] to int[]
    if (bigEndian)
      CryptoUtils.squashBytesToInts (in, inOffset, blockWords, 0, 4);
    else
      CryptoUtils.squashBytesToIntsLE (in, inOffset, blockWords, 0, 4);

    if (cipherMode == DECRYPT_MODE) {

      // remember ciphertext block
      blockWords[4] = blockWords[0]; blockWords[5] = blockWords[1];
      // Words 4..7 keep the incoming ciphertext because dec() overwrites words 0..3 in place; CBC
      // needs that ciphertext as the chaining value for the next block.
      blockWords[6] = blockWords[2]; blockWords[7] = blockWords[3];

      // decrypt
      dec();

      // XOR with chaining variables
      blockWords[0] ^= this.chainWord0; blockWords[1] ^= this.chainWord1;
      // CBC decryption: plaintext = D(C_i) XOR C_(i-1), where C_(i-1) is the IV for the first
      // block after init.
      blockWords[2] ^= this.chainWord2; blockWords[3] ^= this.chainWord3;

      // update chaining variables with ciphertext
      this.chainWord0 = blockWords[4]; this.chainWord1 = blockWords[5];
      // The chaining update must come after the XOR above, since the XOR still needs the previous
      // block's ciphertext.
      this.chainWord2 = blockWords[6]; this.chainWord3 = blockWords[7];

    } else {
      // decrypt
      dec();
    }
    // write plaintext to dst
    if (bigEndian)
      CryptoUtils.spreadIntsToBytes(blockWords, 0, out, outOffset, 4 );
    else
      CryptoUtils.spreadIntsToBytesLE(blockWords, 0, out, outOffset, 4 );
  }



  /**
   * Encrypts the given plain text write the result to the given
   * cipher text buffer.
   *
   * @param in The input buffer with the plain text.
   *
   * @param inOffset The offset in the input buffer.
   *
   * @param inLength The length of the input (not used).
   *
   * @param out The output buffer for cipher text.
   *
   * @param outOffset The offset within the output buffer.
   */
  void encryptBlock (final byte[] in, final int inOffset, final int inLength,
                           final byte out[], final int outOffset) {
    // convert byte[] to int[]
    if (bigEndian)
      CryptoUtils.squashBytesToInts (in, inOffset, blockWords, 0, 4);
    else
      CryptoUtils.squashBytesToIntsLE (in, inOffset, blockWords, 0, 4);

    // CBC mode
    if (cipherMode == ENCRYPT_MODE) {

      // XOR with chaining variables
      blockWords[0] ^= this.chainWord0; blockWords[1] ^= this.chainWord1;
      // CBC encryption XORs the plaintext with the previous ciphertext (or the IV) before enc(),
      // so equal plaintext blocks give different ciphertext.
      blockWords[2] ^= this.chainWord2; blockWords[3] ^= this.chainWord3;

      // encrypt
      enc ();

      // update chaining variables
      this.chainWord0 = blockWords[0]; this.chainWord1 = blockWords[1];
      // The ciphertext just produced becomes the chaining value for the next encryptBlock call, so
      // blocks must be fed in stream order.
      this.chainWord2 = blockWords[2]; this.chainWord3 = blockWords[3];

    } else { // "normal" no CBC encryption: no inner chaining !

      // Any cipherMode other than ENCRYPT_MODE, including 0 after a rejected setCipherMode,
      // encrypts the block alone, with no chaining.
      enc ();
    }

    // write ciphertext to dst
    if (bigEndian)
      CryptoUtils.spreadIntsToBytes (blockWords, 0, out, outOffset, 4);
    else
      CryptoUtils.spreadIntsToBytesLE (blockWords, 0, out, outOffset, 4);
  }



  /**
   * Abstract method to be implemented by subclasses.
   * This method initialises internal subkeys
   *
   * @param opmode The operation mode passed to <code>init</code>.
   *
   * @param keyBytes The secret key to be set up.
   *
   * @exception InvalidKeyException if the given key is invalid.
   */
  protected abstract void setupKey (final int opmode, final byte[] keyBytes)
    throws InvalidKeyException;


  /**
   * Abstract method in subclasses:
   * Encrypts a block with prior initialised subkeys.
   */
  protected abstract void enc();


  /**
   * Abstract method in subclasses:
   * Decrypts a block with prior initialised subkeys.
   */
  protected abstract void dec();


  /**
   * Destroy sensible data in this object, such as key material.
   */
  public void destroyCriticalData () {
    // Clears both the chaining scratch words 4..7 and the block shared with subclasses through
    // block.
    CriticalObject.destroy(this.blockWords);
    CriticalObject.destroy (this.iv);
    this.chainWord0 = 0; this.chainWord1 = 0;
    // After this the chaining state equals an all-zero IV until init runs again.
    this.chainWord2 = 0; this.chainWord3 = 0;
  }



  // do not forget to destroy key material if garbage collected -------------
  protected void finalize () {
    // Runs only if and when the garbage collector finalizes the object; call destroyCriticalData
    // directly to clear data at a known point.
    destroyCriticalData();
  }

  public static void main(String[] args)
  {

  }
}
