package com.solrator.toolkit.credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.solrator.toolkit.User;
import com.solrator.toolkit.util.SecureStringBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.security.KeyStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class DigitalIdentityTest {

    @BeforeClass
    public static void engines() {
        TestCa.installEngines();
    }

    static SecureStringBuffer pw(String s) {
        return new SecureStringBuffer(new StringBuffer(s));
    }

    /** A Digital Identity read from PKCS#12 is written as a profile (EPF), read back and written as PKCS#12, which logs a user in again. */
    @Test
    public void loginThroughPkcs12AndProfileReadersAndWriters() throws Exception {
        TestCa ca = new TestCa();
        // Binds a free port only so the ini can name a reachable Authority. No connection is ever
        // accepted on it.
        try (ServerSocket authority = new ServerSocket(0)) {
            // Host and port are joined with a plus sign.
            String ini = "[Entrust Settings]\nAuthority=127.0.0.1+" + authority.getLocalPort() + "\n";
            User user = new User();
            user.setConnections(new ByteArrayInputStream(ini.getBytes("US-ASCII")));
            ByteArrayOutputStream epf = new ByteArrayOutputStream();
            user.setCredentialWriter(new StreamProfileWriter(epf, null, 0));
            user.login(new PKCS12Reader(new ByteArrayInputStream(ca.pkcs12("CN=Bob,O=Test,C=CA", "Pass1234".toCharArray()))), pw("Pass1234"));
            assertNotNull(user.getSigningKey());
            // Fills epf with the profile. The later write goes to p12 only, so epf still holds the
            // profile read back at the end.
            user.write();

            ByteArrayOutputStream p12 = new ByteArrayOutputStream();
            user.setCredentialWriter(new CredentialWriter(new PKCS12Writer(p12, 2, 2000)));
            user.write();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(new ByteArrayInputStream(p12.toByteArray()), "Pass1234".toCharArray());
            assertEquals(2, java.util.Collections.list(ks.aliases()).size());
            User fromP12 = new User();
            fromP12.setConnections(new ByteArrayInputStream(ini.getBytes("US-ASCII")));
            // The PKCS#12 written by the toolkit opens with the same password as the file it was
            // read from.
            fromP12.login(new PKCS12Reader(new ByteArrayInputStream(p12.toByteArray())), pw("Pass1234"));
            assertEquals(user.getVerificationCertificate(), fromP12.getVerificationCertificate());

            User again = new User();
            again.setConnections(new ByteArrayInputStream(ini.getBytes("US-ASCII")));
            again.login(new StreamProfileReader(new ByteArrayInputStream(epf.toByteArray())), pw("Pass1234"));
            assertEquals(user.getVerificationCertificate(), again.getVerificationCertificate());
            assertEquals(user.getEncryptionCertificate(), again.getEncryptionCertificate());
            assertEquals(ca.caCert, again.getCaCertificate());
        }
    }
}
