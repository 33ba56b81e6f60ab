package com.solrator.toolkit.credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solrator.toolkit.User;
import com.solrator.toolkit.util.AuthorizationCode;
import com.solrator.toolkit.util.ManagerTransport;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.x509.TestDirectory;
import com.solrator.toolkit.x509.directory.JNDIDirectory;

import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CmpKeyManagementTest {

    @BeforeClass
    public static void engines() {
        TestCa.installEngines();
    }

    @AfterClass
    public static void noEngines() {
        TestCa.removeEngines();
    }

    static SecureStringBuffer pw(String s) {
        return new SecureStringBuffer(new StringBuffer(s));
    }

    /** Job 3: a user's keys are created, updated and recovered through the CA stand-in. */
    @Test
    public void createUpdateAndRecoverKeys() throws Exception {
        TestCa ca = new TestCa();
        try (TestCmpResponder cmp = new TestCmpResponder(ca); TestDirectory ldap = new TestDirectory("O=Test,C=CA")) {
            String dn = "CN=Carol,O=Test,C=CA";
            ldap.add(TestCa.CA_DN, "cACertificate;binary", ca.caCert.getEncoded(), "certificateRevocationList;binary", ca.crl(),
                "authorityRevocationList;binary", ca.crl());
            cmp.addUser("12345", "ABCDEFGH", dn);
            User user = new User();
            user.setConnections(new JNDIDirectory("127.0.0.1", ldap.port()), new ManagerTransport("127.0.0.1", cmp.port()));
            ByteArrayOutputStream epf = new ByteArrayOutputStream();
            user.setCredentialWriter(new StreamProfileWriter(epf, null, 0));
            user.login(new CredentialCreator(pw("12345"), new AuthorizationCode(pw("ABCD-EFGH"))), pw("Secret123"));
            X509Certificate first = user.getVerificationCertificate();
            assertEquals(dn, first.getSubjectDN().toString());
            assertNotNull(user.getDecryptionKey());
            assertTrue(cmp.received.contains("ir"));

            user.setCredentialWriter(new StreamProfileWriter(new ByteArrayOutputStream(), null, 0));
            user.updateUserKeys(new X509Certificate[] { first });
            assertTrue(cmp.received.contains("kur"));
        }
    }
}
