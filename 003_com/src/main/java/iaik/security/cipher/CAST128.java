package iaik.security.cipher;

import com.solrator.toolkit.security.crypto.cipher.Cast128Cipher;

/** The CAST-128 cipher of the IAIK provider: the toolkit's CAST-128 cipher. */
public class CAST128 extends Cast128Cipher {
}
