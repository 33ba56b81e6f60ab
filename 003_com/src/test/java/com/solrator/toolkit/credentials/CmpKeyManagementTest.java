package com.solrator.toolkit.credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solrator.toolkit.User;
import com.solrator.toolkit.resourcemonitor.HeartbeatEvent;
import com.solrator.toolkit.util.AuthorizationCode;
import com.solrator.toolkit.util.HttpsManagerClient;
import com.solrator.toolkit.util.ManagerTransport;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.x509.TestDirectory;
import com.solrator.toolkit.x509.directory.JNDIDirectory;

import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CmpKeyManagementTest {

    @BeforeClass
    public static void engines() {
        TestCa.installEngines();
    }

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    static SecureStringBuffer pw(String s) {
        return new SecureStringBuffer(new StringBuffer(s));
    }

    /** A user's keys are created, updated and recovered through the CA stand-in. */
    @Test
    public void createUpdateAndRecoverKeys() throws Exception {
        TestCa ca = new TestCa();
        try (TestCmpResponder cmp = new TestCmpResponder(ca); TestDirectory ldap = new TestDirectory("O=Test,C=CA")) {
            String dn = "CN=Carol,O=Test,C=CA";
            // The CA entry needs the CA certificate and both revocation lists. The same CRL bytes
            // serve as CRL and ARL.
            ldap.add(TestCa.CA_DN, "cACertificate;binary", ca.caCert.getEncoded(), "certificateRevocationList;binary", ca.crl(),
                "authorityRevocationList;binary", ca.crl());
            ldap.add(dn);
            // Each issued certificate is added to the user's entry. The lambda cannot throw
            // checked exceptions, so a directory failure surfaces as IllegalStateException.
            cmp.publisher = cert -> {
                try {
                    ldap.server.modify(dn, new Modification(ModificationType.ADD, "userCertificate;binary", ((X509Certificate) cert).getEncoded()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            };
            cmp.addUser("12345", "ABCDEFGH", dn);
            User user = new User();
            user.setConnections(new JNDIDirectory("127.0.0.1", ldap.port()), new ManagerTransport("127.0.0.1", cmp.port()));
            ByteArrayOutputStream epf = new ByteArrayOutputStream();
            user.setCredentialWriter(new StreamProfileWriter(epf, null, 0));
            // The code was registered without the hyphen, yet logging in with ABCD-EFGH must still
            // match it.
            user.login(new CredentialCreator(pw("12345"), new AuthorizationCode(pw("ABCD-EFGH"))), pw("Secret123"));
            X509Certificate first = user.getVerificationCertificate();
            X509Certificate firstEnc = user.getEncryptionCertificate();
            assertEquals(dn, first.getSubjectDN().toString());
            assertNotNull(user.getDecryptionKey());
            assertTrue(cmp.received.contains("ir"));

            // From here on the profile is written to a file in the temporary folder.
            user.setCredentialWriter(new FilenameProfileWriter(new java.io.File(dir.getRoot(), "carol.epf").getPath()));
            // A signing key update replaces only the verification certificate. The encryption
            // certificate stays equal until updateAllKeys.
            assertTrue(user.updateSigningKeys());
            assertTrue(cmp.received.contains("kur"));
            assertNotEquals(first.getSerialNumber(), user.getVerificationCertificate().getSerialNumber());
            X509Certificate enc = user.getEncryptionCertificate();
            assertEquals(firstEnc, enc);
            user.updateAllKeys();
            assertNotEquals(enc.getSerialNumber(), user.getEncryptionCertificate().getSerialNumber());
            enc = user.getEncryptionCertificate();

            // Recovery for the same DN uses a new reference number, and a new User with its own
            // password.
            cmp.addUser("67890", "RECOVER1", dn);
            User lost = new User();
            lost.setConnections(new JNDIDirectory("127.0.0.1", ldap.port()), new ManagerTransport("127.0.0.1", cmp.port()));
            lost.setCredentialWriter(new StreamProfileWriter(new ByteArrayOutputStream(), null, 0));
            lost.login(new CredentialRecoverer(pw("67890"), new AuthorizationCode(pw("RECOVER1"))), pw("Other456"));
            assertTrue(cmp.received.contains("krr"));
            assertEquals(enc, lost.getEncryptionCertificate());
            // Two decryption keys come back: the first one and the one made by updateAllKeys.
            assertEquals(2, lost.getDecryptionKeys().length);

            HeartbeatEvent beat = (HeartbeatEvent) new ManagerTransport("127.0.0.1", cmp.port()).checkStatus(null);
            assertEquals(0, beat.getLevel());
        }
    }

    /** Over the HTTPS tunnel, a user's keys are created through the Manager proxy servlet stand-in. */
    @Test
    public void createKeysThroughTheHttpsTunnel() throws Exception {
        TestCa ca = new TestCa();
        java.security.KeyPair tls = TestCa.rsa();
        X509Certificate tlsCert = ca.issue("CN=Manager Proxy,O=Test,C=CA", tls.getPublic(),
            KeyUsage.digitalSignature | KeyUsage.keyEncipherment, 86400000L);
        try (TestCmpResponder cmp = new TestCmpResponder(ca); TestDirectory ldap = new TestDirectory("O=Test,C=CA")) {
            // The chain goes leaf first, then the CA certificate that the client trusts below.
            int port = cmp.startTunnel(new X509Certificate[] { tlsCert, ca.caCert }, tls.getPrivate());
            String dn = "CN=Tom,O=Test,C=CA";
            ldap.add(TestCa.CA_DN, "cACertificate;binary", ca.caCert.getEncoded(), "certificateRevocationList;binary", ca.crl(),
                "authorityRevocationList;binary", ca.crl());
            ldap.add(dn);
            cmp.addUser("44444", "TUNNEL12", dn);
            iaik.security.ssl.SSLClientContext context = new iaik.security.ssl.SSLClientContext();
            iaik.security.ssl.ChainVerifier verifier = new iaik.security.ssl.ChainVerifier();
            verifier.addTrustedCertificate(ca.caCert);
            context.setChainVerifier(verifier);
            User user = new User();
            user.setConnections(new JNDIDirectory("127.0.0.1", ldap.port()),
                new HttpsManagerClient("https://127.0.0.1:" + port + "/cmp/ManagerProxy", port, null, context));
            user.setCredentialWriter(new StreamProfileWriter(new ByteArrayOutputStream(), null, 0));
            user.login(new CredentialCreator(pw("44444"), new AuthorizationCode(pw("TUNNEL12"))), pw("Secret123"));
            assertEquals(dn, user.getVerificationCertificate().getSubjectDN().toString());
            assertNotNull(user.getDecryptionKey());
            // All three message types pass through the tunnel: the general message, the
            // initialization request and the confirmation.
            assertTrue(cmp.received.contains("genm"));
            assertTrue(cmp.received.contains("ir"));
            assertTrue(cmp.received.contains("conf"));
        }
    }

    /** With the CMP trace on, each message is written to the working folder: in the tests not the module's own. */
    @Test
    public void traceFilesStayOutOfTheModuleFolder() throws Exception {
        java.util.logging.Logger trace = java.util.logging.Logger.getLogger("com.solrator.toolkit.credentials.p");
        // CONFIG turns the trace on for this logger. The finally resets the level to null so it is
        // inherited again and later tests run without the trace.
        trace.setLevel(java.util.logging.Level.CONFIG);
        try {
            // The trace file written here is found below by its genm prefix and .bin suffix.
            new RaPkixCmpClient().traceMessage(new byte[] { 0x30, 0 }, 21);
        } finally {
            trace.setLevel(null);
        }
        java.io.FilenameFilter genm = (folder, name) -> name.startsWith("genm") && name.endsWith(".bin");
        // At least one trace file must be in the working folder. If basedir is not set, both lists
        // read the same folder and the test cannot pass, so it needs basedir to name another
        // folder.
        assertNotEquals(0, new java.io.File(".").list(genm).length);
        assertEquals(0, new java.io.File(System.getProperty("basedir", ".")).list(genm).length);
    }
}
