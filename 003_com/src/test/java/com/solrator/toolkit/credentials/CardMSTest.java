package com.solrator.toolkit.credentials;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.asn1.crmf.POPOSigningKey;
import com.solrator.toolkit.asn1.crmf.POPOSigningKeyInput;
import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.exceptions.EntrustPKIXCMPException;
import com.solrator.toolkit.util.AuthorizationCode;
import com.solrator.toolkit.util.ManagerTransport;
import com.solrator.toolkit.util.SecureStringBuffer;

import iaik.asn1.DerCoder;
import iaik.x509.X509Certificate;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.BeforeClass;
import org.junit.Test;

public class CardMSTest {

    @BeforeClass
    public static void engines() {
        TestCa.installEngines();
    }

    static SecureStringBuffer pw(String s) {
        return new SecureStringBuffer(new StringBuffer(s));
    }

    /** A card key pair for the Verification definition, with the proof of possession the card signs. */
    static CardMSCertReqInfo cardKey(CMPForCardMS cms, KeyPair card, AuthorizationCode code) throws Exception {
        // Called only after generalMessage on the same CMPForCardMS, and with the same
        // authorization code that was given to it.
        POPOSigningKeyInput input = cms.generatePOPOSigningKeyInput(card.getPublic(), code);
        // The algorithm signed with here and the identifier put on the POPOSigningKey must name
        // the same algorithm. The signature covers the DER encoding of the input.
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(card.getPrivate());
        sig.update(DerCoder.encode(input.toASN1Object()));
        POPOSigningKey pop = new POPOSigningKey(AlgorithmID.SignatureAlgs.sha1WithRSAEncryption, sig.sign());
        pop.setPOPOSKInput(input);
        CardMSCertReqInfo req = new CardMSCertReqInfo(TestCmpResponder.VERIFICATION);
        // The requested key must be the key that signed the proof. The refusal test below replaces
        // it to make the CA answer badPOP.
        req.setPublicKey(card.getPublic());
        req.setPOPOSigningKey(pop);
        return req;
    }

    /** The token objects by label (the last of a label wins). */
    static Map byLabel(P11StorageObject[] objects) {
        Map m = new HashMap();
        for (int i = 0; i < objects.length; i++)
            m.put(objects[i].getLabel(), objects[i]);
        return m;
    }

    /** The private key the CA sent for the card, opened with the card management system's key exchange key. */
    static RSAPrivateCrtKey open(P11PrivateKeyObject key, KeyPair ra) throws Exception {
        // decryptValue yields PKCS#8 bytes. The cast holds only for RSA keys in CRT form.
        byte[] pkcs8 = CredentialData.decryptValue(key.getEncryptedKey(), ra.getPrivate());
        return (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    /** A card management system initializes and recovers a user's keys for a card. */
    @Test
    public void initializeRecoverAndRepresent() throws Exception {
        TestCa ca = new TestCa();
        try (TestCmpResponder cmp = new TestCmpResponder(ca)) {
            String dn = "CN=Dave,O=Test,C=CA";
            KeyPair ra = TestCa.rsa();
            X509Certificate raEncryption = ca.issue("CN=Card RA,O=Test,C=CA", ra.getPublic(), KeyUsage.keyEncipherment, 86400000L);

            // The reference number and the authorization code registered here are the ones used
            // below. The code is the second argument.
            cmp.addPolicyUser("11111", "CARDINIT", dn);
            AuthorizationCode code = new AuthorizationCode(pw("CARDINIT"));
            CMPForCardMS cms = new CMPForCardMS(new ManagerTransport("127.0.0.1", cmp.port()));
            // The general message comes first: the policy settings checked next, and the proof
            // input made in cardKey, are taken after it.
            cms.generalMessage(pw("11111"), code);
            assertEquals(TestCmpResponder.CERT_TYPE, cms.getCertPolicySettings().getCerttype());
            KeyPair card = TestCa.rsa();
            cms.initializeAll(new CardMSCertReqInfo[] { cardKey(cms, card, code) }, raEncryption);
            cms.confirmation();
            assertTrue(cmp.received.contains("ir"));

            Map objects = byLabel(cms.getDigitalIdRepresentation(pw("Card1234")));
            P11PrivateKeyObject signing = (P11PrivateKeyObject) objects.get("Signing Key");
            assertNull(signing.getEncryptedKey()); // made on the card
            X509Certificate sigCert = new X509Certificate(((P11X509CertificateObject) objects.get("Signing Certificate")).getValue());
            assertEquals(dn, sigCert.getSubjectDN().toString());
            assertArrayEquals(card.getPublic().getEncoded(), sigCert.getPublicKey().getEncoded());
            P11PrivateKeyObject decryption = (P11PrivateKeyObject) objects.get("Private Keys");
            X509Certificate encCert = new X509Certificate(decryption.getCertificateObject().getValue());
            RSAPrivateCrtKey key = open(decryption, ra); // made and backed up by the CA
            assertEquals(((RSAPublicKey) encCert.getPublicKey()).getModulus(), key.getModulus());
            // Only the prefix of the key identifier is fixed. The rest is not checked.
            assertTrue(decryption.getKeyIdentifier().startsWith("4|100|1|0|"));
            assertNotNull(objects.get("Password Token"));

            // the card is lost: a new reference number recovers the decryption key onto a new card
            cmp.addPolicyUser("22222", "CARDRCVR", dn);
            AuthorizationCode code2 = new AuthorizationCode(pw("CARDRCVR"));
            // Recovery uses a new CMPForCardMS with its own reference number and code. The first
            // object is not reused.
            CMPForCardMS cms2 = new CMPForCardMS(new ManagerTransport("127.0.0.1", cmp.port()));
            cms2.generalMessage(pw("22222"), code2);
            KeyPair card2 = TestCa.rsa();
            cms2.recoverAll(new CardMSCertReqInfo[] { cardKey(cms2, card2, code2) }, raEncryption);
            cms2.confirmation();
            assertTrue(cmp.received.contains("krr"));
            // Read with a null password, the signing certificate and the decryption key are still
            // present.
            Map recovered = byLabel(cms2.getDigitalIdRepresentation(null));
            X509Certificate newSigCert = new X509Certificate(((P11X509CertificateObject) recovered.get("Signing Certificate")).getValue());
            assertArrayEquals(card2.getPublic().getEncoded(), newSigCert.getPublicKey().getEncoded());
            P11PrivateKeyObject back = (P11PrivateKeyObject) recovered.get("Private Keys");
            // The encryption certificate and its private key come back unchanged. Only the signing
            // certificate is new, issued for the second card's key.
            assertEquals(encCert, new X509Certificate(back.getCertificateObject().getValue()));
            assertEquals(key.getPrivateExponent(), open(back, ra).getPrivateExponent());
        }
    }

    /** A proof of possession signed with another key than the one the card requests: the CA refuses it. */
    @Test
    public void refusesAProofOfPossessionByAnotherKey() throws Exception {
        TestCa ca = new TestCa();
        try (TestCmpResponder cmp = new TestCmpResponder(ca)) {
            cmp.addPolicyUser("55555", "CARDPOP1", "CN=Eve,O=Test,C=CA");
            AuthorizationCode code = new AuthorizationCode(pw("CARDPOP1"));
            CMPForCardMS cms = new CMPForCardMS(new ManagerTransport("127.0.0.1", cmp.port()));
            cms.generalMessage(pw("55555"), code);
            CardMSCertReqInfo req = cardKey(cms, TestCa.rsa(), code);
            // The proof was signed with one new key pair, and the request now names another one.
            req.setPublicKey(TestCa.rsa().getPublic());
            X509Certificate raEncryption = ca.issue("CN=Card RA,O=Test,C=CA", TestCa.rsa().getPublic(), KeyUsage.keyEncipherment, 86400000L);
            try {
                cms.initializeAll(new CardMSCertReqInfo[] { req }, raEncryption);
                fail("a certificate for a key whose possession was not proved");
            } catch (EntrustPKIXCMPException expected) {
                String causes = "";
                // The badPOP text may sit on any cause in the chain, so every cause is collected.
                // The collected text doubles as the failure message.
                for (Throwable c = expected; c != null; c = c.getCause())
                    causes += c + "\n";
                assertTrue(causes, causes.contains("badPOP: the proof of possession does not verify with the requested key"));
            }
        }
    }
}
