package iaik.security.mac;

import com.solrator.toolkit.security.crypto.mac.Md5HMac;

/** HMAC-MD5 (RFC 2104) of the IAIK provider: the toolkit's HMAC-MD5. */
public class HMacMd5 extends Md5HMac {
}
