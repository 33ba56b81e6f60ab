package iaik.security.mac;

import com.solrator.toolkit.security.crypto.mac.Sha1HMac;

/** HMAC-SHA1 (RFC 2104) of the IAIK provider: the toolkit's HMAC-SHA1. */
public class HMacSha extends Sha1HMac {
}
