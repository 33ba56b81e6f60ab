package iaik.security.cipher;

import com.solrator.toolkit.security.crypto.cipher.IdeaCipher;

/** The IDEA cipher of the IAIK provider: the toolkit's IDEA cipher. */
public class IDEA extends IdeaCipher {
}
