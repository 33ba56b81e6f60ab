package com.wm.security;

import static org.junit.Assert.*;

import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.ProxySettings;
import com.wm.util.security.WmSecureString;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class OutboundPasswordStoreTest {

    /** The server's password store, as the host hands it in: passwords in memory. */
    static class MemoryPasswords implements PasswordManager {
        final Map<String, String[]> entries = new HashMap<>();

        public boolean storePassword(String h, WmSecureString p) {
            return storePassword(h, p, null);
        }

        public boolean storePassword(String h, WmSecureString p, String code) {
            entries.put(h, new String[] {p.toString(), code});
            return true;
        }

        public WmSecureString retrievePassword(String h) throws PasswordManagerException {
            if (!entries.containsKey(h))
                throw new PasswordManagerException("ISC.77.5", OutboundPasswordStore.MSG_BUNDLE);
            return new WmSecureString(entries.get(h)[0]);
        }

        public String retrieveEncryptionCode(String h) {
            return entries.containsKey(h) ? entries.get(h)[1] : null;
        }

        public boolean removePassword(String h) {
            return entries.remove(h) != null;
        }

        public boolean handleInUse(String h) {
            return entries.containsKey(h);
        }
    }

    @Test
    public void storesThroughTheManagerAndFeedsTheProxySettings() throws Exception {
        try {
            OutboundPasswordStore.init(null);
            fail("a null manager was taken");
        } catch (PasswordManagerException e) {
            assertEquals("Cannot initialize password store with null manager", e.getMessage());
        }
        OutboundPasswordStore.init(new MemoryPasswords());
        PasswordManager store = OutboundPasswordStore.getStore();
        assertTrue(store.storePassword("watt.net.proxyPass", new WmSecureString("s3cret"), "AES"));
        assertEquals("s3cret", ProxySettings.getHttpProxyPass().toString());
        assertEquals("AES", store.retrieveEncryptionCode("watt.net.proxyPass"));
        assertTrue(store.removePassword("watt.net.proxyPass"));
        try {
            store.retrievePassword("watt.net.proxyPass");
            fail("a removed password was found");
        } catch (PasswordManagerException expected) {
        }
    }

    @Test
    public void ftpProxyPasswordComesFromTheManager() throws Exception {
        OutboundPasswordStore.init(new MemoryPasswords());
        PasswordManager store = OutboundPasswordStore.getStore();
        assertTrue(store.storePassword("watt.net.ftpProxyPass", new WmSecureString("ftp5ecret")));
        try {
            assertEquals("ftp5ecret", ProxySettings.getFtpProxyPass().toString());
        } finally {
            store.removePassword("watt.net.ftpProxyPass");
        }
    }
}
