package com.solrator.toolkit.credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.util.SecureStringBuffer;

import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The user's profile is written with one password and read back with it, then changed, and only
 * the new password may open it.
 */
public class UserTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void engines() {
        TestCa.installEngines();
    }

    static SecureStringBuffer pw(String s) {
        return new SecureStringBuffer(new StringBuffer(s));
    }

    /** A User logs in from a profile file, uses its keys, changes the password and writes the profile. */
    @Test
    public void loginKeysPasswordChangeAndWrite() throws Exception {
        TestCa ca = new TestCa();
        // The port is bound for the whole test, so the Authority entry in the ini names a port
        // that stays open.
        try (ServerSocket authority = new ServerSocket(0)) {
            File ini = dir.newFile("entrust.ini");
            try (FileOutputStream out = new FileOutputStream(ini)) {
                // The Authority entry is written as host+port.
                out.write(("[Entrust Settings]\nAuthority=127.0.0.1+" + authority.getLocalPort() + "\n").getBytes("US-ASCII"));
            }
            String epf = new File(dir.getRoot(), "alice.epf").getPath();
            User maker = new User();
            maker.setConnections(ini.getPath());
            maker.setCredentialWriter(new FilenameProfileWriter(epf));
            // The PKCS#12 file and the first profile are protected by the same password, Start123.
            maker.login(new PKCS12Reader(new ByteArrayInputStream(ca.pkcs12("CN=Alice,O=Test,C=CA", "Start123".toCharArray()))), pw("Start123"));
            // The write goes through the FilenameProfileWriter set above, into alice.epf.
            maker.write();

            User user = new User(epf, pw("Start123"), ini.getPath());
            assertTrue(user.isLoggedIn());
            X509Certificate sig = user.getVerificationCertificate();
            assertEquals(maker.getVerificationCertificate(), sig);
            assertNotNull(user.getSigningKey());
            assertNotNull(user.getDecryptionKey());
            assertEquals(maker.getEncryptionCertificate(), user.getEncryptionCertificate());
            // Two certificates are expected here, matching the verification and encryption
            // certificates compared above.
            assertEquals(2, user.getUserCertificates().length);
            user.changePassword(pw("Start123"), pw("Changed456"));
            // Without this write the file on disk would still open with the old password.
            user.write();
            user.logout();

            // The old password must be refused with UserBadPasswordException, not with any other
            // failure.
            try {
                new User(epf, pw("Start123"), ini.getPath());
                fail("the old password still opens the profile");
            } catch (UserBadPasswordException expected) {
            }
            User again = new User(epf, pw("Changed456"), ini.getPath());
            // The certificate survives the new password unchanged.
            assertEquals(sig, again.getVerificationCertificate());
        }
    }
}
