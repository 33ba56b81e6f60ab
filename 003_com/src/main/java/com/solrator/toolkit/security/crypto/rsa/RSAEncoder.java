package com.solrator.toolkit.security.crypto.rsa;

import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.security.provider.Entrust;

import iaik.utils.CryptoUtils;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;

/**
 * Encoding/Decoding helper for the RSA cryptographic algorithms.
 */
public class RSAEncoder
{
  /**
   * SHA-1 output length in bytes. The OAEP size limits and the MGF1 block size both come from it,
   * so it has to match the digest fetched in the OAEP methods.
   */
  static private int hashLength = 20;
  static private byte[] zeroByte = {0};
  static private byte[] blockType1Prefix = {0x01};
  static private byte[] blockType2Prefix = {0x02};
 
  // ---- Wrapper-method for block encoding -------------------------------

  static byte[] encodeBlock(byte[] plain, int blockLen, int pOff, int pLen,
                            int padding, byte[] param, SecureRandom random) 
    throws BadPaddingException
  {
    // throws a CryptoOperationNotAllowedException if 
    // crypto operations are not allowed.
    SecurityEngine.assertCryptoOperationsAllowed();


    // Padding codes are 0 raw, 1 PKCS#1 v1.5 type 1, 2 type 2 and 3 OAEP; decodeBlock accepts the
    // same codes.
    if ( padding == 0) {
      return encodeRawType0( plain, blockLen, pOff, pLen);
    } else if (padding == 1) {
      return encodePkcs1Type1( plain, blockLen, pOff, pLen);
    } else if (padding == 2) {
      return encodePkcs1Type2( plain, blockLen, pOff, pLen, random);
    } else if (padding == 3) {
      return encodeOaep( plain, param, blockLen, pOff, pLen, random);
    } else {  
      throw new BadPaddingException("Unknown blocktype !");
    }
  }

  // ---- Wrapper-method for block decoding -------------------------------

  /**
   * Decode the given byte array, removing the padding.
   * @param cipher the cipher text in the PKCS#1v1.5 or the
   *               OAEP (v2.0) format.
   * @param padding the padding scheme of the cipher text
   *                0 not prefixed, RAW
   *                1 PKCS # 1 Type 1, Signature
   *                2 PKCS # 1 Type 2, Encryption  (1.5)
   *                3 PKCS # 1 OAEP padding        (2.0)
   *                -1 Try to detect.
   */
  static byte[] decodeBlock(byte[] cipher, int padding, byte[] param) 
    throws BadPaddingException
  {
    // throws a CryptoOperationNotAllowedException if 
    // crypto operations are not allowed
    SecurityEngine.assertCryptoOperationsAllowed();

    // Erstmal probieren ob OAEP
    if ( padding == -1) {
      try {
        return decodeOaep( cipher, param);
      } catch (Exception e) {
        // For PKCS#1 v1.5 blocks the first byte is the block type, so 0x00, 0x01 or 0x02 selects
        // the matching decoder; any other value ends in the unknown-blocktype exception.
        padding = cipher[0];
      }
    }

    if ( padding == 0) {
      return decodeRawType0( cipher);
    } else if (padding == 1) {
      return decodePkcs1Type1( cipher);
    } else if (padding == 2) {
      return decodePkcs1Type2( cipher); 
    } else if (padding == 3) {
      return decodeOaep( cipher, param); 
    } else {
      throw new BadPaddingException("Unknown blocktype !");
    }
  }

  // ---- encoding OAEP ---------------------------------------------------

  /**
   *  Encode the given block using the OAEP scheme.
   *  @param plain the plaintext as a byte array.
   *  @param param the encoding parameter.
   *  @param blockLen the length of the encoded block.
   *  @param pOff the offset in the plaintext array.
   *  @param pLen the length of the plaintext.
   *  @param random a SecureRandom object or null. Used for default padding.
   */
  static private byte[] encodeOaep( byte[] plain, byte [] param, int blockLen, int pOff, int pLen,
                                    SecureRandom random) throws BadPaddingException 
  {
    MessageDigest sha;
    try {
      // Fuer MGF1
      sha = AlgorithmID.MessageDigestAlgs.id_sha1.getMessageDigestInstance();
    } catch (Exception e) {
      throw new BadPaddingException("Can't initialize SHA. " + e.getMessage());
    }

    // OAEP needs room for the 20-byte seed, the 20-byte parameter hash and the 0x01 separator.
    // With blockLen 127 this allows at most 127 - 40 - 1 = 86 message bytes.
    if (pLen > (blockLen - 2 * hashLength - 1)) {
      throw new BadPaddingException("Message too long");
    }

    // Build DB = Hash(param) || zeroBuff || 0x01 || M
    byte[] zeroBuff = new byte[blockLen - pLen - 2*hashLength - 1];
    for (int i = 0; i < (blockLen - pLen - 2*hashLength - 1); i++) {
      zeroBuff[i] = 0;
    }

    sha.reset();
    byte[] sha_param = sha.digest(param);

    // db length is 20 + (blockLen - pLen - 41) + 1 + pLen = blockLen - 20, which equals the dbMask
    // length below, so the XOR covers every byte.
    byte[] db = new byte[sha_param.length + zeroBuff.length + 1 + pLen];
    System.arraycopy(sha_param, 0, db, 0, sha_param.length);
    System.arraycopy(zeroBuff, 0, db, sha_param.length, zeroBuff.length);
    System.arraycopy(blockType1Prefix, 0, db, sha_param.length + zeroBuff.length, blockType1Prefix.length);
    System.arraycopy(plain, pOff, db, sha_param.length + zeroBuff.length + blockType1Prefix.length, pLen);

    // Generate Seed
    if (random == null) {
      random = Entrust.getDefaultSecureRandomInstance();
    }

    // Don't use the first values
    byte[] startBuff = new byte[5];
    random.nextBytes(startBuff);

    byte[] seed = new byte[hashLength];
    random.nextBytes(seed);


    // Calculate maskedDB
    byte[] dbMask = generateMask( seed, blockLen - hashLength, sha);
    // maskedDB must be complete before the seed mask is made, because that mask is generated from
    // maskedDB; decodeOaep undoes these steps in reverse order.
    byte[] maskedDB = xorBlocks( db, dbMask);

    // Calculate maskedSeed
    byte[] seedMask = generateMask( maskedDB, hashLength, sha);
    byte[] maskedSeed = xorBlocks( seed, seedMask);

    // maskedSeed || maskedDB
    byte[] encOaep = new byte[maskedSeed.length + maskedDB.length];
    // The output is maskedSeed (20 bytes) followed by maskedDB, blockLen bytes in total; no
    // leading zero byte is added here.
    System.arraycopy(maskedSeed, 0, encOaep, 0, maskedSeed.length);
    System.arraycopy(maskedDB, 0, encOaep, maskedSeed.length, maskedDB.length);

    return encOaep;
  }

  /**
   *  Decode the given block using the OAEP scheme.
   *  @param block the enciphered block Y
   *  @param param the encoding parameter.  Must be the same value
   *               as used during oaep block generation.
   */
  static private byte[] decodeOaep(byte[] block, byte[] param) throws BadPaddingException 
  {
    MessageDigest sha;
    try {
      // Fuer MGF1
      sha = AlgorithmID.MessageDigestAlgs.id_sha1.getMessageDigestInstance();
    } catch (Exception e) {
      throw new BadPaddingException("Can't initialize SHA. " + e.getMessage());
    }

    // The smallest valid block holds the 20-byte seed, the 20-byte hash and the 0x01 separator,
    // i.e. 41 bytes.
    if (block.length < 2 * hashLength + 1) {
      throw new BadPaddingException("Decoding error.");
    }

    // maskedSeed
    byte[] maskedSeed = new byte[hashLength];
    System.arraycopy( block, 0, maskedSeed, 0, hashLength);

    // maskedDB
    byte[] maskedDB = new byte[block.length - hashLength];
    System.arraycopy( block, hashLength, maskedDB, 0, block.length - hashLength);

    // Restore the value of seed
    byte[] seedMask = generateMask( maskedDB, hashLength, sha);
    // The seed mask depends only on maskedDB, so the seed is recovered first and is then used to
    // unmask DB.
    byte[] seed = xorBlocks( maskedSeed, seedMask);

    // db
    byte[] dbMask = generateMask( seed, block.length - hashLength, sha);
    byte[] db = xorBlocks( maskedDB, dbMask);

    // db = Hash(param) || PS || 0x01 || M
    sha.reset();
    byte[] sha_param = sha.digest(param);
    byte[] cmp_param = new byte[hashLength];
    int i = -1;

    // Alles Korrekt ?
    System.arraycopy(db, 0, cmp_param, 0, hashLength);
    // A wrong param gives the same generic error as every other OAEP failure. So does a block that
    // was not OAEP-encoded.
    if (!CryptoUtils.equalsBlock(sha_param, cmp_param)) {
      throw new BadPaddingException("Decoding error.");
    }

    // Search the 1
    for (int m = hashLength; m < db.length; m++) {
      // The first 0x01 after the hash marks where the message starts. If no 0x01 is found,
      // decoding fails; if 0x01 is the last byte, an empty message is returned.
      if (db[m] == 0x01) {
        i= m+1;
        break;
      }
    }
    if (i == -1) {
      throw new BadPaddingException("Decoding error.");
    }

    byte[] dataM = new byte[db.length - i];
    System.arraycopy( db, i, dataM, 0, db.length - i);

    return dataM; 
  }

  // ---- rawType0 --------------------------------------------------------

  /**
   *  Encode plaintext by prepending leading zeros up to blocklen
   *  ( Type 0 )
   *  @param plain the plaintext as a byte array.
   *  @param blockLen the length of the encoded block.
   *  @param pOff the offset in the plaintext array.
   *  @param pLen the length of the plaintext.
   */
  static private byte[] encodeRawType0( byte[] plain, int blockLen, int pOff, int pLen) 
    throws BadPaddingException
  {
    // The block must keep at least two leading zero bytes. For example, blockLen 128 allows up to
    // 126 message bytes.
    if (pLen > (blockLen - 2)) {
      throw new BadPaddingException("Message too long");
    }

    // decodeRawType0 strips every leading zero, so a message starting with 0x00 would lose that
    // byte on decoding. An empty message passes this check.
    if (pLen > 0 && plain[pOff] == 0) {
      throw new BadPaddingException("First block of Message must be zero, if blocktype 0 is chosen.");
    }

    byte[] ret = new byte[blockLen];

    // The message is right-aligned; the bytes in front of it stay zero from allocation.
    System.arraycopy( plain, pOff, ret, ret.length - pLen, pLen);
    return ret;
  }


  /**
   *  Decode plaintext by removing leading zeros.
   *  ( Type 0 )
   *  @param block the encoded block
   */
  static private byte[] decodeRawType0( byte[] block) throws BadPaddingException 
  {
    if (block.length < 2) {
      throw new BadPaddingException("Decoding error.");
    }
    if (block[0] != (byte) 0x00) {
      throw new BadPaddingException("Decoding error.");
    }
      

    int i = 0;
    while( (i <= block.length) && (block[i] == 0)) {
      i++;
    }
    byte[] ret = new byte[block.length - i];

    System.arraycopy( block, i, ret, 0, block.length - i);

    return ret;
  }


  // ---- pkcs1Type2 ----------------------------------------------------

  /**
   *  Encode the given block using the PKCS#1v1.5 type 2 scheme. ( Encryption )
   *  @param plain the plaintext as a byte array.
   *  @param blockLen the length of the encoded block.
   *  @param pOff the offset in the plaintext array.
   *  @param pLen the length of the plaintext.
   *  @param random a SecureRandom object or null. Used for default padding.
   */
  static private byte[] encodePkcs1Type2(byte[] plain, int blockLen, int pOff, int pLen,
                                         SecureRandom random) throws BadPaddingException 
  {
    // Type 2 overhead is the 0x02 byte, at least 8 nonzero pad bytes and the 0x00 separator, 10
    // bytes in total. With blockLen 127, up to 117 message bytes fit.
    if (pLen > (blockLen - 10)) {
      throw new BadPaddingException("Message too long");
    }

    if (random == null) {
      random = Entrust.getDefaultSecureRandomInstance();
    }

    // Don't use the first values
    byte[] startBuff = new byte[5];
    random.nextBytes(startBuff);

    byte [] paddingBytes = new byte[1];
    byte [] paddingBuff = new byte[blockLen - pLen - 2];

    for (int i = 0; i < (blockLen - pLen - 2); i++)
    {
      // Pad bytes must be nonzero because the decoder takes the first zero as the separator, so a
      // zero draw is repeated.
      do {
        random.nextBytes(paddingBytes);
      } while ( CryptoUtils.equalsBlock( paddingBytes, zeroByte));

      paddingBuff[i] = paddingBytes[0];
    }

    byte[] encBlock = new byte[blockLen];
    // The layout is 0x02 || PS || 0x00 || M, which fills blockLen exactly.
    System.arraycopy(blockType2Prefix, 0, encBlock, 0, 1);
    System.arraycopy(paddingBuff, 0, encBlock, 1, paddingBuff.length);
    System.arraycopy(zeroByte, 0, encBlock, 1+ paddingBuff.length, 1);
    System.arraycopy(plain, pOff, encBlock, 2+ paddingBuff.length, pLen);

    return encBlock;
  }


  /**
   *  Decode the given block using the PKCS#1v1.5 type 2 scheme. ( Encryption )
   *  @param block the enciphered block
   */
  static private byte[] decodePkcs1Type2( byte[] block) throws BadPaddingException 
  {

    if (block.length < 10) {
      throw new BadPaddingException("Decoding error.");
    }
    if (block[0] != (byte) 0x02) {
      throw new BadPaddingException("Decoding error.");
    }

    int i = -1;
    // The first zero after the type byte ends the padding, and i becomes the offset of the
    // message.
    for (int m = 1; m < block.length; m++) {
      // Search for preceeding 0
      if (block[m] == (byte) 0x00) {
        i = m+1;
        break;
      }
    }

    // At least 8 pad bytes in the block
    if (i<10) {
      // i below 10 means the separator was found before index 9, i.e. fewer than 8 pad bytes. It
      // also covers the case where no zero was found (i still -1).
      throw new BadPaddingException("Decoding error.");
    }

    byte[] dataM= new byte[block.length -i];
    System.arraycopy( block, i, dataM, 0, block.length -i);
    return dataM; 
  }
    
  // ---- encodePkcs1Type1 -------------------------------------------------

  /**
   *  Encode the given block using the PKCS#1v1.5 type 1 scheme. ( Signature )
   *  @param plain the plaintext as a byte array.
   *  @param blockLen the length of the encoded block.
   *  @param pOff the offset in the plaintext array.
   *  @param pLen the length of the plaintext.
   */
  static private byte[] encodePkcs1Type1(byte[] plain, int blockLen, int pOff, int pLen) throws BadPaddingException 
  {
    // Same 10-byte overhead as type 2: 0x01, at least 8 pad bytes and the 0x00 separator.
    if (pLen > (blockLen - 10)) {
      throw new BadPaddingException("Message too long");
    }
 
    byte [] paddingBuff = new byte[blockLen - pLen - 2];

    for (int i = 0; i < paddingBuff.length; i++)
    {
      // The padding is fixed 0xFF, so the same input always gives the same block, unlike type 2.
      paddingBuff[i] = (byte) 0xFF;
    }

    byte[] encBlock = new byte[blockLen];
    System.arraycopy(blockType1Prefix, 0, encBlock, 0, 1);
    System.arraycopy(paddingBuff, 0, encBlock, 1, paddingBuff.length);
    System.arraycopy(zeroByte, 0, encBlock, 1+ paddingBuff.length, 1);
    System.arraycopy(plain, pOff, encBlock, 2+ paddingBuff.length, pLen);

    return encBlock;
  }


  /**
   *  Decode the given block using the PKCS#1v1.5 type 1 scheme. ( Signature )
   *  @param block the enciphered block
   */
  static private byte[] decodePkcs1Type1( byte[] block) throws BadPaddingException 
  {

    if (block.length < 10) {
      throw new BadPaddingException("Decoding error.");
    }
    if (block[0] != (byte) 0x01) {
      throw new BadPaddingException("Decoding error.");
    }

    int i = -1;
    for (int m = 1; m < block.length; m++) {
      // Search for preceeding 0
      if (block[m] == (byte) 0x00) {
        i = m+1;
        break;
      }
      // All pad bytes in the block must be FF
      if (block[m] != (byte) 0xFF) {
        // Any pad byte other than 0xFF before the separator rejects the block.
        throw new BadPaddingException("Decoding error FF.");
      }
    }

    // At least 8 pad bytes in the block
    if (i<10) {
      throw new BadPaddingException("Decoding error.");
    }

    byte[] dataM= new byte[block.length -i];
    System.arraycopy( block, i, dataM, 0, block.length -i);
    return dataM; 
  }

  // ---- generateMask -------------------------------------------------
  
  private static byte[] generateMask( byte[] seedZ, int lengthL, MessageDigest sha) 
    throws BadPaddingException
  {
    return generateMaskMgf1( seedZ, lengthL, sha);
  }

  // ---- generateMaskMgf1 -------------------------------------------------
  
  private static byte[] generateMaskMgf1( byte[] seedZ, int lengthL, MessageDigest sha) 
    throws BadPaddingException
  {
    // Hashcounter
    int lengthH = lengthL / hashLength;
    // The hash count is rounded up. For example, lengthL 107 needs 6 digests (120 bytes), which
    // are then cut to 107.
    if ((lengthL % hashLength) != 0) {
      lengthH++;
    }

    byte[] dataT = new byte[hashLength * lengthH];

    byte[] dataC = new byte[seedZ.length + 4];
    System.arraycopy( seedZ, 0, dataC, 0, seedZ.length);

    byte[] hashBuff = new byte[hashLength];
    for (int i=0; i< lengthH; i++) {
      // A 4-byte big-endian counter, starting at 0, is appended to the seed for each digest.
      System.arraycopy( integerToOctets( i, 4), 0, dataC, seedZ.length, 4);
      sha.reset();
      hashBuff = sha.digest(dataC);

      System.arraycopy( hashBuff, 0, dataT, i * hashLength, hashLength);
    }

    byte[] dataOut = new byte[lengthL];
    System.arraycopy( dataT, 0, dataOut, 0, lengthL);
    return dataOut;

  } 

  // --- integerToOctets ---------------------------

  private static byte[] integerToOctets( int integer, int length) 
  {
    byte[] dataO = new byte[length];

    // Bytes are written from the end, lowest first, so the result is big-endian; for example, 258
    // becomes 00 00 01 02. The loop stops once the value reaches 0, so leading bytes stay zero,
    // and 0 yields all zeros.
    for (int i = length; i > 0; i--) {
      if (integer <=0) {
        break;
      }
      int value = integer % 256;
      integer= integer / 256;
      dataO[i-1] = (byte) value;
    }

    return dataO;
  }

  /**
   * Bitweise XOR zweier Bloecke der gleichen Laenge
   */
  private static byte[] xorBlocks( byte[] block1, byte[] block2) {
    // The output takes block1's length; callers always pass a mask generated to exactly that
    // length.
    byte[] outdata = new byte[block1.length];

    CryptoUtils.xorBlock( block1, block2, outdata);
    return outdata;
  }

}
