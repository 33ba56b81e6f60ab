package com.solrator.toolkit.capi;

/**
 * This is a wrapper for the key parameters. This is used
 * in the getKeyParam function call to pick the property of the
 * key that you want.
 */
public final class KeyParam extends CapiConstants
{
    /**
     * A byte data array containing the cipher initialization vector (IV). When
     * the key parameters is passed to CryptSetKeyParam, the IV automatically
     * also becomes the current IV for the key. This parameter is only
     * retrieved for keys using block ciphers.
     */
    public static final KeyParam KP_IV = new KeyParam(1);

    /**
     * A byte array (BYTE) containing the salt value (SK). When passed to
     * CryptSetKeyParam, the salt value becomes current as well as the IV for
     * the key. This parameter is only retrieved for keys using block ciphers.
     */
    public static final KeyParam KP_SALT = new KeyParam(2);

    /**
     * A DWORD that indicates the algorithm used for padding block ciphers.
     */
    public static final KeyParam KP_PADDING =         new KeyParam(3);

    /**
     * A DWORD that indicates the cipher feedback mode of block ciphers.
     */
    public static final KeyParam KP_MODE = new KeyParam(4);

    /**
     * A numeric value that is used by the feedback modes that operate on units
     * smaller than the cipher block size. Chaining modes that do not operate on
     * groups smaller than the block size will probably ignore this parameter.
     * By default, this value is equal to the block size in bits.
     */
    public static final KeyParam KP_MODE_BITS = new KeyParam(5);

    /**
     * Constants without a description are passed through like the documented ones. In JniCapi only
     * getKeyParam takes a KeyParam, so remarks here about setting a parameter describe the native
     * API, not a call this wrapper offers.
     */
    public static final KeyParam KP_PERMISSIONS = new KeyParam(6);

    /**
     * A DWORD that contains an ALG_ID that can be used to retrieve, but not set
     * the algorithm identifier.
     */
    public static final KeyParam KP_ALGID = new KeyParam(7);

    /**
     * A DWORD data value that contains the block size, in bits. This parameter
     * can be read, but it cannot be set.
     */
    public static final KeyParam KP_BLOCKLEN = new KeyParam(8);

    /**
     * A DWORD that contains the length, in bits, of a session key to generate
     * with either CryptGenKey or CryptDeriveKey.
     */
    public static final KeyParam KP_KEYLEN = new KeyParam(9);

    public static final KeyParam KP_SALT_EX = new KeyParam(10);

    public static final KeyParam KP_P = new KeyParam(11);

    public static final KeyParam KP_G = new KeyParam(12);

    public static final KeyParam KP_Q = new KeyParam(13);

    public static final KeyParam KP_X = new KeyParam(14);

    public static final KeyParam KP_Y = new KeyParam(15);

    public static final KeyParam KP_RA = new KeyParam(16);

    public static final KeyParam KP_RB = new KeyParam(17);

    public static final KeyParam KP_INFO = new KeyParam(18);

    /**
     * A DWORD that indicates the effective key length. This parameter is only
     * retrieved for RC2 keys. Of this parameter, only the RC2 effective key
     * length can be set.
     */
    public static final KeyParam KP_EFFECTIVE_KEYLEN = new KeyParam(19);

    public static final KeyParam KP_SCHANNEL_ALG = new KeyParam(20);

    public static final KeyParam KP_CLIENT_RANDOM = new KeyParam(21);

    public static final KeyParam KP_SERVER_RANDOM = new KeyParam(22);

    public static final KeyParam KP_RP = new KeyParam(23);

    public static final KeyParam KP_PRECOMP_MD5 = new KeyParam(24);

    public static final KeyParam KP_PRECOMP_SHA = new KeyParam(25);

    public static final KeyParam KP_CERTIFICATE = new KeyParam(26);

    public static final KeyParam KP_CLEAR_KEY = new KeyParam(27);

    public static final KeyParam KP_PUB_EX_LEN = new KeyParam(28);

    /**
     * The value is handed to native code as given, so any change here alters which key property
     * the native call returns.
     */
    public static final KeyParam KP_PUB_EX_VAL = new KeyParam(29);

    /**
     * A BYTE array that contains a key value to set. It can only be set,
     * not retrieved.
     */
    public static final KeyParam KP_KEYVAL = new KeyParam(30);

    public static final KeyParam KP_ADMIN_PIN = new KeyParam(31);

    public static final KeyParam KP_KEYEXCHANGE_PIN = new KeyParam(32);

    public static final KeyParam KP_SIGNATURE_PIN = new KeyParam(33);

    public static final KeyParam KP_PREHASH = new KeyParam(34);

    /**
     * No constant uses 35. Each value is passed unchanged to the native key parameter call, so it
     * must equal the number the native API expects.
     */
    public static final KeyParam KP_OAEP_PARAMS = new KeyParam(36);

    public static final KeyParam KP_CMS_KEY_INFO = new KeyParam(37);

    public static final KeyParam KP_CMS_DH_KEY_INFO = new KeyParam(38);

    public static final KeyParam KP_PUB_PARAMS = new KeyParam(39);

    public static final KeyParam KP_VERIFY_PARAMS = new KeyParam(40);

    public static final KeyParam KP_HIGHEST_VERSION = new KeyParam(41);

    /**
     * Constructor.
     * @param value int
     */
    KeyParam(int value)
    {
        // Package-private, so the fixed set of constants can only be created inside this package.
        // The value is held by CapiConstants and returned by getValue for the native call.
        super(value);
    }
}
