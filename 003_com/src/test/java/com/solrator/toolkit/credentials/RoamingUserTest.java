package com.solrator.toolkit.credentials;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.roaming.EntrustFileContentType;
import com.solrator.toolkit.roaming.EntrustFileDesc;
import com.solrator.toolkit.roaming.EntrustFileOperation;
import com.solrator.toolkit.roaming.EntrustFiles;
import com.solrator.toolkit.roaming.RoamingException;
import com.solrator.toolkit.roaming.RoamingUser;
import com.solrator.toolkit.roaming.TestRoamingServer;
import com.solrator.toolkit.util.AuthorizationCode;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.x509.TestDirectory;

import iaik.asn1.OCTET_STRING;
import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.KeyPair;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RoamingUserTest {

    /** Behind the integrity check by the test's own call; RoamingUser installs the toolkit's providers. */
    @BeforeClass
    public static void integrityCheckPassed() {
        // Marks the integrity check as passed before any RoamingUser is made.
        com.solrator.toolkit.security.provider.IntegrityCheckPassed.mark();
    }

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    static SecureStringBuffer pw(String s) {
        return new SecureStringBuffer(new StringBuffer(s));
    }

    /** A roaming user is created, logs in, gets the profile, updates a file and changes the password. */
    @Test
    public void createLoginUpdateAndChangePassword() throws Exception {
        TestCa ca = new TestCa();
        KeyPair serverKeys = TestCa.rsa();
        X509Certificate serverCert = ca.issue("CN=Roaming Server,O=Test,C=CA", serverKeys.getPublic(),
            KeyUsage.digitalSignature | KeyUsage.keyEncipherment, 86400000L, "1.2.840.113533.7.74.1");
        try (TestCmpResponder cmp = new TestCmpResponder(ca); TestDirectory ldap = new TestDirectory("O=Test,C=CA");
             TestRoamingServer roam = new TestRoamingServer(new X509Certificate[] { serverCert, ca.caCert }, serverKeys.getPrivate())) {
            String dn = "CN=Rita,O=Test,C=CA";
            ldap.add(TestCa.CA_DN, "cACertificate;binary", ca.caCert.getEncoded(), "certificateRevocationList;binary", ca.crl(),
                "authorityRevocationList;binary", ca.crl());
            ldap.add(dn);
            // Each issued certificate is added to the user's directory entry. A directory failure
            // surfaces as IllegalStateException.
            cmp.publisher = cert -> {
                try {
                    ldap.server.modify(dn, new Modification(ModificationType.ADD, "userCertificate;binary", ((X509Certificate) cert).getEncoded()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            };
            cmp.addUser("33333", "ROAMCRT1", dn);
            File ini = dir.newFile("entrust.ini");
            try (FileOutputStream out = new FileOutputStream(ini)) {
                // The ini names the directory, the CA, and the profile server with its SSL port.
                // Roaming searches under O=Test,C=CA.
                out.write(("[Entrust Settings]\nServer=127.0.0.1+" + ldap.port() + "\nAuthority=127.0.0.1+" + cmp.port()
                    + "\nProfileServer=127.0.0.1+" + roam.port() + "\nRoamingSSLPort=" + roam.sslPort()
                    + "\nRoamSearchBase=O=Test,C=CA\nRoamGetFilesFromServer=1\n").getBytes("US-ASCII"));
            }
            // The server reads the same ini as the client.
            roam.setConfiguration(ini.getPath());
            RoamingUser ru = new RoamingUser(ini.getPath());

            // Creating the roaming user also sends an initialization request and stores the
            // profile on the server.
            ru.create("rita", pw("Roam1234"), new CredentialCreator(pw("33333"), new AuthorizationCode(pw("ROAMCRT1"))));
            assertTrue(cmp.received.contains("ir"));
            byte[] stored = roam.file("rita", EntrustFileContentType.entrustRoamingProfile);
            assertNotNull(stored);

            ru.login("rita", pw("Roam1234"));
            assertTrue(ru.isLoggedIn());
            // Login returns the stored profile byte for byte.
            assertArrayEquals(stored, ru.getProfile());

            byte[] book = "address book".getBytes("US-ASCII");
            EntrustFiles files = new EntrustFiles();
            files.addFile(new EntrustFileDesc(EntrustFileContentType.entrustRoamingPAB, EntrustFileOperation.REPLACE, new OCTET_STRING(book)));
            ru.update(files);
            assertArrayEquals(book, roam.file("rita", EntrustFileContentType.entrustRoamingPAB));

            ru.changePassword(pw("Roam1234"), pw("Roam5678"));
            ru.logout();
            assertFalse(ru.isLoggedIn());
            // After changePassword the old password must fail. Either exception type is accepted.
            try {
                ru.login("rita", pw("Roam1234"));
                fail("the old password still opens the roaming profile");
            } catch (UserBadPasswordException | RoamingException expected) {
            }
            ru.login("rita", pw("Roam5678"));
            assertTrue(ru.isLoggedIn());
            // The address book added before the password change is still returned after logging in
            // with the new password.
            assertArrayEquals(book, ru.getRequestedFiles().getFile(EntrustFileContentType.entrustRoamingPAB).getWholeValue());
            assertEquals(dn, getUser(ru).getVerificationCertificate().getSubjectDN().toString());
        }
    }

    /**
     * Reads the private field named user by reflection. Renaming that field breaks this with
     * NoSuchFieldException.
     */
    private static User getUser(RoamingUser ru) throws Exception {
        Field f = RoamingUser.class.getDeclaredField("user");
        f.setAccessible(true);
        return (User) f.get(ru);
    }
}
