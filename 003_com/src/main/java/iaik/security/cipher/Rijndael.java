package iaik.security.cipher;

import com.solrator.toolkit.security.crypto.cipher.AesCipher;

/** Rijndael with 128 bit blocks (AES) of both providers: the toolkit's AES cipher. */
public class Rijndael extends AesCipher {
}
