package iaik.security.cipher;

import com.solrator.toolkit.security.crypto.cipher.DesCipher;

/** The DES cipher of the IAIK provider: the toolkit's DES cipher. */
public class DES extends DesCipher {
}
