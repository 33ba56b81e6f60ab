package com.solrator.toolkit.roaming;

import com.solrator.toolkit.util.ByteArray;
import com.solrator.toolkit.util.ExtendedHasher;

import iaik.asn1.ASN1Object;
import iaik.asn1.BMPString;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.security.cipher.CAST128ParameterSpec;
import iaik.security.cipher.SecretKey;
import iaik.security.ssl.DefaultSessionManager;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLServerSocket;
import iaik.security.ssl.SSLSocket;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Test helper standing in for the Entrust roaming server on loopback. A plain port answers the
 * login: the SPEKE password exchange over the user's registered shared secret, then, encrypted
 * with the agreed key, the user's files encrypted with a fresh profile key and that key wrapped as
 * the client expects. An SSL port (TLS 1.2) takes the updates that register a user (shared
 * secret, user id) and store or replace files. The real server knows a user who does not name
 * himself by his SSL client certificate; this one asks for none (JSSE cannot sign the handshake
 * with the user's confined key, see the cmp notes) and takes the user who logged in last, or the
 * one a client certificate was registered for. A login is complete (and the user the last one) only
 * when the client's confirmation echoes the checksum sent with the files; a refused one leaves no
 * last user. The files are kept in plain form.
 */
public final class TestRoamingServer implements AutoCloseable {

    private final ServerSocket plain;
    private final SSLServerSocket ssl;
    private final SecureRandom random = new SecureRandom();
    /**
     * Keys are lower-cased, so user ids match regardless of case.
     */
    private final Map accounts = new HashMap(); // lower-case user id -> Account
    private final Map byCertificate = new HashMap(); // subject DN -> user id
    private RoamingConfiguration configuration;
    /**
     * This is set only after a confirmed login and cleared when any login starts. It is the
     * fallback user for SSL updates.
     */
    private String lastLogin;
    /** What was asked, in order: "login", "update", "deregister". */
    public final List received = Collections.synchronizedList(new ArrayList());

    private static final class Account {
        byte[] secret;
        final Map files = new HashMap(); // ObjectID -> byte[]
    }

    /** A server with the given SSL credentials. */
    public TestRoamingServer(X509Certificate[] chain, PrivateKey key) throws Exception {
        plain = new ServerSocket(0, 20, InetAddress.getLoopbackAddress());
        SSLServerContext context = new SSLServerContext();
        context.addServerCredentials(chain, key);
        context.setSessionManager(new DefaultSessionManager());
        // The minimum and maximum are both 0x303, so only TLS 1.2 is negotiated.
        context.setAllowedProtocolVersions(0x303, 0x303);
        ssl = new SSLServerSocket(0, 20, InetAddress.getLoopbackAddress(), context);
        // The threads are daemons, so a test that forgets close does not keep the JVM running.
        start("roaming stand-in", () -> servePlain());
        start("roaming stand-in (SSL)", () -> serveSsl());
    }

    private static void start(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return plain.getLocalPort();
    }

    public int sslPort() {
        return ssl.getLocalPort();
    }

    /** The roaming settings of the ini file the clients use (key type of the login channel). */
    public synchronized void setConfiguration(String iniFile) throws Exception {
        configuration = new RoamingConfiguration(iniFile);
    }

    /** The stored (plain) file of this type of the user, or null. */
    public synchronized byte[] file(String userId, ObjectID type) {
        Account a = (Account) accounts.get(userId.toLowerCase());
        return a == null ? null : (byte[]) a.files.get(type);
    }

    /**
     * Closing the sockets makes accept throw, so both loops end. Failures after close are not
     * recorded.
     */
    public void close() throws Exception {
        plain.close();
        ssl.close();
    }

    /**
     * Connections are served one at a time. The 20 s read timeout keeps a stalled client from
     * blocking the loop for good.
     */
    private void servePlain() {
        while (!plain.isClosed()) {
            try (Socket s = plain.accept()) {
                s.setSoTimeout(20000);
                EncryptedConnection connection = new EncryptedConnection(s);
                RoamingResponse request = connection.readMessage();
                // Other operations get no reply, and the socket is closed.
                if (request.getHeader().getOperation() == MessageHeader.OPERATION_LOGIN)
                    login(connection, request.getBody());
                else if (request.getHeader().getOperation() == 3)
                    connection.send(3, 8, new byte[0]);
            } catch (Exception e) {
                if (!plain.isClosed())
                    received.add("failed: " + e);
            }
        }
    }

    private void login(EncryptedConnection connection, byte[] body) throws Exception {
        received.add("login");
        ASN1Object request = DerCoder.decode(body);
        // Component 1 is the user id as a BMPString, component 2 the client's SPEKE value.
        String userId = (String) ((BMPString) request.getComponentAt(1)).getValue();
        byte[] clientValue = (byte[]) request.getComponentAt(2).getValue();
        Account account;
        Map files;
        synchronized (this) {
            // Clearing this first means a refused or failed login leaves no last user.
            lastLogin = null;
            account = (Account) accounts.get(userId.toLowerCase());
            // The files are copied under the lock, so sealing them outside it is not affected by a
            // concurrent update.
            files = account == null ? null : new HashMap(account.files);
        }
        if (account == null) {
            // A refusal carries an empty token, an empty file set and no checksum.
            connection.send(1, 4, DerCoder.encode(envelope(new RoamResult(1, "-1652", "unknown roaming user"),
                new byte[0], new SEQUENCE(), null)));
            return;
        }
        // SPEKE over the registered secret; the client's value has a leading 3, ours goes without
        SharedSecretDeriver speke = new SharedSecretDeriver();
        byte[] ours = speke.generatePublicValue(new ByteArray(account.secret)).getArray();
        byte[] theirs = new byte[clientValue.length - 1];
        System.arraycopy(clientValue, 1, theirs, 0, theirs.length);
        connection.send(1, 2, new ByteArray(ours).tail(1).getArray());
        // The key size and type come from setConfiguration, which must be called before the first
        // login.
        speke.deriveSharedKey(theirs, configuration.getKeySize());
        AlgorithmID channel = configuration.getKeyAlgorithm();
        // From here on, everything sent on this connection is encrypted with the agreed key.
        connection.configure(channel.getCipherInstance(), speke.createSecretKey(configuration.getKeyType()),
            channel.getAlgorithmParameters());

        // the files, encrypted with a fresh profile key
        byte[] profileKey = new byte[16], iv = new byte[8];
        random.nextBytes(profileKey);
        random.nextBytes(iv);
        // The shared cast5_CBC constant is cloned so that setParameter does not alter it.
        AlgorithmID keyAlg = (AlgorithmID) AlgorithmID.cast5_CBC.clone();
        keyAlg.setParameter(new CAST128ParameterSpec(128, iv).toASN1Object());
        EntrustFiles sealed = new EntrustFiles();
        for (Iterator it = files.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            // Each file gets a fresh cipher, so every file is encrypted from the same IV on its
            // own.
            Cipher c = keyAlg.getCipherInstance();
            c.init(Cipher.ENCRYPT_MODE, new SecretKey(profileKey, "CAST5"), keyAlg.getAlgorithmParameters());
            sealed.addFile(new EntrustFileDesc((ObjectID) e.getKey(), EntrustFileOperation.REPLACE,
                new OCTET_STRING(c.doFinal((byte[]) e.getValue()))));
        }
        // the profile key, wrapped with a key hashed from a wrap key sent beside it
        byte[] wrapKey = new byte[16];
        random.nextBytes(wrapKey);
        ExtendedHasher hasher = new ExtendedHasher();
        hasher.setInput(wrapKey);
        // The KEK and then its IV are drawn from one hasher over the wrap key. The client must
        // derive them the same way to unwrap.
        byte[] kek = hasher.getOutput(16, 2000);
        byte[] kekIv = hasher.getOutput(8, 2000);
        Cipher wrap = Cipher.getInstance("CAST5/CBC/PKCS5Padding", "Entrust");
        wrap.init(Cipher.ENCRYPT_MODE, new SecretKey(kek, "CAST5"), new CAST128ParameterSpec(128, kekIv));
        AlgorithmID wrapAlg = new AlgorithmID(new ObjectID("1.2.840.113533.7.66.11"));
        SEQUENCE wrapParams = new SEQUENCE();
        wrapParams.addComponent(new OCTET_STRING(new byte[8]));
        wrapParams.addComponent(new INTEGER(128));
        wrapAlg.setParameter(wrapParams);
        // The order is: the profile key's algorithm with its IV, the wrapped profile key, the wrap
        // key in clear, then the wrap algorithm.
        SEQUENCE keyInfo = new SEQUENCE();
        keyInfo.addComponent(keyAlg.toASN1Object());
        keyInfo.addComponent(new OCTET_STRING(wrap.doFinal(profileKey)));
        keyInfo.addComponent(new OCTET_STRING(wrapKey));
        keyInfo.addComponent(wrapAlg.toASN1Object());

        // These are 20 random bytes that the client's confirmation must return unchanged.
        byte[] checksum = new byte[20];
        random.nextBytes(checksum);
        connection.send(1, 4, DerCoder.encode(envelope(new RoamResult(0, "0", ""), DerCoder.encode(keyInfo),
            (SEQUENCE) sealed.toASN1Object(), checksum)));
        // the login confirmation echoes the checksum (protocol version 2, the one this server speaks)
        if (!Arrays.equals(checksum, connection.receive(1, 3).getBody()))
            throw new RoamingException("the login confirmation does not echo the checksum");
        // Only a confirmed login becomes the last user.
        synchronized (this) {
            lastLogin = userId;
        }
    }

    /**
     * The checksum is left out when null, as in a refusal.
     */
    private static SEQUENCE envelope(RoamResult result, byte[] token, SEQUENCE seal, byte[] checksum) {
        SEQUENCE s = new SEQUENCE();
        s.addComponent(result.toASN1Object());
        s.addComponent(new OCTET_STRING(token));
        s.addComponent(seal);
        if (checksum != null)
            s.addComponent(new OCTET_STRING(checksum));
        return s;
    }

    private void serveSsl() {
        while (!ssl.isClosed()) {
            try (Socket s = ssl.accept()) {
                s.setSoTimeout(20000);
                ((SSLSocket) s).startHandshake();
                X509Certificate[] peer = ((SSLSocket) s).getPeerCertificateChain();
                String subject = peer == null ? null : peer[0].getSubjectDN().toString();
                RoamingConnection connection = new RoamingConnection(s);
                RoamingResponse request = connection.readMessage();
                int op = request.getHeader().getOperation();
                RoamResult result;
                if (op == 4) {
                    received.add("update");
                    result = update(new CombinedUpdateRegReq(DerCoder.decode(request.getBody())), subject);
                } else if (op == 2) {
                    received.add("deregister");
                    synchronized (this) {
                        // The body of a deregistration is a bare BMPString user id.
                        String userId = (String) ((BMPString) DerCoder.decode(request.getBody())).getValue();
                        result = accounts.remove(userId.toLowerCase()) == null
                            ? new RoamResult(1, "-1652", "unknown roaming user") : new RoamResult(0, "0", "");
                    }
                } else {
                    result = new RoamResult(1, "-1", "unsupported operation " + op);
                }
                // The reply repeats the operation, with the request's message type plus one.
                connection.send(op, request.getHeader().getMessageType() + 1, DerCoder.encode(result.toASN1Object()));
            } catch (Exception e) {
                if (!ssl.isClosed())
                    received.add("failed: " + e);
            }
        }
    }

    private synchronized RoamResult update(CombinedUpdateRegReq request, String subject) throws Exception {
        // The user is taken from the id in the request, then from the registered client
        // certificate, then from the last confirmed login.
        String userId = request.getUserId() != null ? (String) request.getUserId().getValue()
            : subject != null && byCertificate.containsKey(subject) ? (String) byCertificate.get(subject) : lastLogin;
        if (userId == null)
            return new RoamResult(1, "-1652", "the SSL client is no roaming user");
        Account account = (Account) accounts.get(userId.toLowerCase());
        if (account == null) {
            // A new user needs a shared secret. An existing one keeps its secret unless a new one
            // is sent.
            if (request.getSharedSecret() == null)
                return new RoamResult(1, "-1652", "a new roaming user needs a shared secret");
            accounts.put(userId.toLowerCase(), account = new Account());
        }
        if (request.getSharedSecret() != null)
            account.secret = request.getSharedSecret().getWholeValue();
        // Binding the subject lets later updates with the same certificate find this user without
        // a login.
        if (subject != null)
            byCertificate.put(subject, userId);
        EntrustFileDesc[] files = request.getFiles().getFiles();
        for (int i = 0; i < files.length; i++) {
            // A file without content is removed, and any other file is stored or replaced.
            if (files[i].getContent() == null)
                account.files.remove(files[i].getFileType());
            else
                account.files.put(files[i].getFileType(), files[i].getContent().getWholeValue());
        }
        return new RoamResult(0, "0", "");
    }
}
