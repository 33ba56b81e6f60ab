package com.solrator.toolkit.x509.policies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.User;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertDefnInfo;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;

import iaik.asn1.SEQUENCE;

import java.math.BigInteger;
import java.security.cert.CertificateException;

import org.junit.Test;

public class EntrustCertTypeSettingsTest {

  @Test
  public void keepsCertificateTypeSettingsInTheUserCache() throws Exception {
    SEQUENCE defns = new SEQUENCE();
    defns.addComponent(new EntrustCertDefnInfo(new EntrustCertInfoId("Verification",
        BigInteger.ONE), null, null).toASN1Object());
    defns.addComponent(new EntrustCertDefnInfo(new EntrustCertInfoId("Encryption",
        BigInteger.valueOf(2)), null, null).toASN1Object());
    // A certificate type is its id, then a SEQUENCE of its definitions.
    SEQUENCE policy = new SEQUENCE();
    policy.addComponent(new EntrustCertInfoId("Standard", BigInteger.valueOf(7)).toASN1Object());
    policy.addComponent(defns);

    EntrustCertTypeSettings received = new EntrustCertTypeSettings(policy);
    assertTrue(received.isFresh());
    // Definitions are found by name regardless of case: "verification", "Encryption" and
    // "ENCRYPTION" all match.
    assertEquals(BigInteger.ONE, received.getCertdefn("verification").getCertdefn().getId());
    // A lookup by id with no name returns the same object as the lookup by name.
    assertSame(received.getCertdefn("Encryption"),
        received.getCertdefn(new EntrustCertInfoId(null, BigInteger.valueOf(2))));

    User user = new User();
    received.updateUserPolicyCertCache(user);
    // Settings read back from the cache by type id 7 are not fresh, unlike those just received.
    EntrustCertTypeSettings cached = new EntrustCertTypeSettings(user, BigInteger.valueOf(7),
        false);
    assertFalse(cached.isFresh());
    assertEquals("Standard", cached.getCerttype().getName());
    assertEquals(BigInteger.valueOf(2), cached.getCertdefn("ENCRYPTION").getCertdefn().getId());
    try {
      // Id 8 was never cached, so the lookup throws CertificateException.
      new EntrustCertTypeSettings(user, BigInteger.valueOf(8), false);
      fail("unknown certificate type found");
    } catch (CertificateException expected) {
    }
  }
}
