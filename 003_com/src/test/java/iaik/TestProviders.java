package iaik;

import java.security.Provider;
import java.security.Security;

/**
 * The IAIK provider refuses to start when the toolkit's self-integrity check fails, as it does
 * for classes not loaded from the signed toolkit jars. Tests of the engines it registers run
 * behind that check: this provider, named "IAIK" like the real one, maps the same service names
 * to the same classes (only those the tests use).
 */
public final class TestProviders {

  private TestProviders() {
  }

  public static synchronized void installIaikEngines() {
    if (Security.getProvider("IAIK") != null)
      return;
    Provider p = new Provider("IAIK", 2.61, "IAIK engines behind the integrity check (tests)") {
    };
    p.put("MessageDigest.SHA-1", "iaik.security.md.SHA");
    p.put("MessageDigest.MD5", "iaik.security.md.Md5");
    p.put("Cipher.DESede", "iaik.security.cipher.TripleDES");
    p.put("KeyGenerator.DESede", "iaik.security.cipher.TripleDESKeyGenerator");
    p.put("Cipher.PbeWithSHAAnd3_KeyTripleDES_CBC",
        "iaik.security.cipher.PbeWithSHAAnd3_KeyTripleDES_CBC");
    p.put("KeyGenerator.PKCS#12", "iaik.pkcs.pkcs12.SecretKeyGenerator");
    p.put("KeyGenerator.PKCS#12-IV", "iaik.pkcs.pkcs12.IvGenerator");
    p.put("SecretKeyFactory.PBE", "iaik.pkcs.pkcs5.KeyFactory");
    p.put("SecretKeyFactory.PKCS#12", "iaik.pkcs.pkcs12.KeyFactory");
    p.put("AlgorithmParameters.PBE", "iaik.security.pbe.PBEParameters");
    p.put("AlgorithmParameterGenerator.PBE", "iaik.security.pbe.PBEParameterGenerator");
    p.put("KeyPairGenerator.DSA", "iaik.security.dsa.DSAKeyPairGenerator");
    p.put("KeyFactory.DSA", "iaik.security.dsa.DSAKeyFactory");
    p.put("KeyPairGenerator.ESDH", "iaik.security.dh.ESDHKeyPairGenerator");
    p.put("KeyFactory.ESDH", "iaik.security.dh.ESDHKeyFactory");
    p.put("KeyAgreement.ESDH", "iaik.security.dh.ESDHKeyAgreement");
    p.put("CertificateFactory.X.509", "iaik.x509.CertificateFactory");
    Security.addProvider(p);
  }
}
