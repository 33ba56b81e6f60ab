package com.solrator.toolkit.credentials;

import com.solrator.toolkit.asn1.cmpv1.CAProtEncCert;
import com.solrator.toolkit.asn1.cmpv1.CertOrEncCert;
import com.solrator.toolkit.asn1.cmpv1.CertRepMessage;
import com.solrator.toolkit.asn1.cmpv1.CertResponse;
import com.solrator.toolkit.asn1.cmpv1.CertifiedKeyPair;
import com.solrator.toolkit.asn1.cmpv1.ErrorMsgContent;
import com.solrator.toolkit.asn1.cmpv1.InfoTypeAndValue;
import com.solrator.toolkit.asn1.cmpv1.KeyRecRepContent;
import com.solrator.toolkit.asn1.cmpv1.PKIBody;
import com.solrator.toolkit.asn1.cmpv1.PKIHeader;
import com.solrator.toolkit.asn1.cmpv1.PKIMessage;
import com.solrator.toolkit.asn1.cmpv1.PKIStatusInfo;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertDefnInfo;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertDefnList;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertPolicy;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertType;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertTypeAndDefn;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustClientInfo;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventIdentifier;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventInfo;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustNewCertDefn;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustRoleId;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustState;
import com.solrator.toolkit.asn1.crmf.CertId;
import com.solrator.toolkit.asn1.crmf.CertReqMsg;
import com.solrator.toolkit.asn1.crmf.CertTemplate;
import com.solrator.toolkit.asn1.crmf.EncryptedValue;
import com.solrator.toolkit.asn1.crmf.POPOSigningKey;
import com.solrator.toolkit.asn1.crmf.POPOSigningKeyInput;
import com.solrator.toolkit.asn1.crmf.AttributeTypeAndValue;
import com.solrator.toolkit.asn1.crmf.regCtrl.ProtocolEncrKey;
import com.solrator.toolkit.asn1.structures.AlgorithmID;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CON_SPEC;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test helper standing in for the CA (Security Manager) on loopback: answers PKIX-CMP messages in
 * the CA's TCP framing. General messages get the client settings and the CA certificate;
 * initialization, key update and key recovery requests get certificates issued with the CA key made
 * for the run; the decryption keys are generated here, backed up and returned encrypted for the
 * client's protocol encryption key. Password based requests are checked with the user's
 * authorization code, signed ones with the user's certificate, and the proof of possession of each
 * requested key as the CA checks it.
 */
final class TestCmpResponder implements AutoCloseable {

    private final TestCa ca;
    private final ServerSocket server;
    private final SecureRandom random = new SecureRandom();
    private final Map users = new HashMap(); // reference number -> { authorization code, DN }
    private final Map issued = new HashMap(); // subject key identifier (hex) -> certificate
    private final Map backups = new HashMap(); // DN -> List of { certificate, key pair, EntrustCertTypeAndDefn }
    private final java.util.Set policyUsers = new java.util.HashSet(); // reference numbers
    /** The certificate type the CA gives users added with a policy (addPolicyUser). */
    static final EntrustCertInfoId CERT_TYPE = new EntrustCertInfoId("ent_default", BigInteger.valueOf(100));
    static final EntrustCertInfoId ENCRYPTION = new EntrustCertInfoId("Encryption", BigInteger.valueOf(1));
    static final EntrustCertInfoId VERIFICATION = new EntrustCertInfoId("Verification", BigInteger.valueOf(2));
    /**
     * Synchronized because handler threads add to it while a test reads it.
     */
    final List received = Collections.synchronizedList(new ArrayList()); // body type names
    /** Publishes the encryption certificates the CA issues (to the directory), if set. */
    java.util.function.Consumer publisher;

    TestCmpResponder(TestCa ca) throws Exception {
        this.ca = ca;
        // Port 0 takes a free port, which port() reports. The socket is bound to loopback only,
        // with a backlog of 50.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "CMP stand-in");
        // Daemon, so a test that does not call close() does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    /** A user the CA expects to initialize or recover with a reference number and authorization code. */
    synchronized void addUser(String referenceNumber, String authorizationCode, String dn) {
        // The reference number is also the sender KID of password based messages, and handle looks
        // it up there.
        users.put(referenceNumber, new String[] { authorizationCode, dn });
    }

    /**
     * A user who is also given a certificate type policy (CERT_TYPE: Encryption, CA generated and
     * backed up; Verification, made by the client) with role, event identifier and state.
     */
    synchronized void addPolicyUser(String referenceNumber, String authorizationCode, String dn) {
        addUser(referenceNumber, authorizationCode, dn);
        policyUsers.add(referenceNumber);
    }

    public void close() throws Exception {
        // Closing makes accept() throw, which ends serve(). Its loop does not print errors once
        // the socket is closed.
        server.close();
        if (tunnel != null)
            tunnel.close();
    }

    private iaik.security.ssl.SSLServerSocket tunnel;
    private byte[] tunnelReply; // the answer a GET ?request=REPLY fetches

    /**
     * Answers also as the Manager proxy servlet does (HTTPS tunnel, HttpsManagerClient): a POST
     * carries framed CMP messages in Base64, a GET ?request=REPLY fetches the answer in Base64.
     * Returns the port.
     */
    int startTunnel(X509Certificate[] chain, java.security.PrivateKey key) throws Exception {
        iaik.security.ssl.SSLServerContext context = new iaik.security.ssl.SSLServerContext();
        context.addServerCredentials(chain, key);
        context.setSessionManager(new iaik.security.ssl.DefaultSessionManager());
        tunnel = new iaik.security.ssl.SSLServerSocket(0, 50, InetAddress.getLoopbackAddress(), context);
        Thread t = new Thread(this::serveTunnel, "CMP stand-in (HTTPS tunnel)");
        t.setDaemon(true);
        t.start();
        return tunnel.getLocalPort();
    }

    private void serveTunnel() {
        // One HTTP request per connection, because the socket closes after each answer is written.
        while (!tunnel.isClosed()) {
            try (Socket s = tunnel.accept()) {
                s.setSoTimeout(20000);
                InputStream in = s.getInputStream();
                String request = line(in);
                int length = 0;
                // Headers end at the first empty line. line() also returns empty at end of stream,
                // which ends the loop too. 15 is the length of "content-length:".
                for (String h = line(in); h.length() > 0; h = line(in))
                    if (h.toLowerCase().startsWith("content-length:"))
                        length = Integer.parseInt(h.substring(15).trim());
                byte[] body = new byte[length];
                new DataInputStream(in).readFully(body);
                StringBuilder answer = new StringBuilder();
                if (request.startsWith("GET")) {
                    byte[] reply;
                    synchronized (this) {
                        // The reply is taken and cleared together, so it is fetched once and a
                        // second GET gets 204.
                        reply = tunnelReply;
                        tunnelReply = null;
                    }
                    answer.append(reply == null ? "HTTP/1.0 204 No Content\r\n\r\n"
                        : "HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\n" + java.util.Base64.getEncoder().encodeToString(reply) + "\r\n");
                } else {
                    // The body may hold several frames back to back. Each is a 4-byte length that
                    // counts the 1-byte opcode, then the DER. For l = 301 the DER is bytes off+5
                    // up to off+305, and the next frame starts at off+305.
                    byte[] frames = java.util.Base64.getMimeDecoder().decode(body);
                    // Stops when fewer than five bytes remain for a header.
                    for (int off = 0; off + 5 <= frames.length;) {
                        int l = ((frames[off] & 0xff) << 24) | ((frames[off + 1] & 0xff) << 16) | ((frames[off + 2] & 0xff) << 8) | (frames[off + 3] & 0xff);
                        byte[] der = Arrays.copyOfRange(frames, off + 5, off + 4 + l);
                        off += 4 + l;
                        PKIMessage reply = handle(new PKIMessage(DerCoder.decode(der)));
                        // Only the last non-null reply of a POST is kept for the GET.
                        if (reply != null)
                            synchronized (this) {
                                tunnelReply = DerCoder.encode(reply.toASN1Object());
                            }
                    }
                    // The POST answer carries no CMP data, only a session cookie. The reply waits
                    // for the GET.
                    answer.append("HTTP/1.0 200 OK\r\nSet-Cookie: cmpsession=1; path=/\r\n\r\n");
                }
                s.getOutputStream().write(answer.toString().getBytes("US-ASCII"));
                s.getOutputStream().flush();
            } catch (Exception e) {
                // beginNewSession only probes the port: those connections close before the handshake
            }
        }
    }

    private static String line(InputStream in) throws java.io.IOException {
        StringBuilder b = new StringBuilder();
        // Drops CR and stops at LF or at end of stream. At end of stream it returns the text read
        // so far.
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
            if (c != '\r')
                b.append((char) c);
        return b.toString();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                // If a client stalls for 20 s, a read throws and the connection is dropped.
                s.setSoTimeout(20000);
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                // Several messages may share one connection. A clean end of stream at a frame
                // boundary closes it.
                while (true) {
                    int length;
                    try {
                        length = in.readInt();
                    } catch (EOFException e) {
                        break;
                    }
                    in.readByte(); // opcode
                    // The length counts the opcode byte read above, so the DER is one byte
                    // shorter.
                    byte[] der = new byte[length - 1];
                    in.readFully(der);
                    PKIMessage reply = handle(new PKIMessage(DerCoder.decode(der)));
                    // Bodies 19 and 23 get no reply, and the connection stays open for the next
                    // message.
                    if (reply == null)
                        continue;
                    byte[] r = DerCoder.encode(reply.toASN1Object());
                    byte[] frame = new byte[r.length + 5];
                    // Same framing as requests: the length covers the opcode 0x05 and the DER. A
                    // 300-byte reply gives length 301 and a 305-byte frame.
                    int l = r.length + 1;
                    frame[0] = (byte) (l >>> 24);
                    frame[1] = (byte) (l >>> 16);
                    frame[2] = (byte) (l >>> 8);
                    frame[3] = (byte) l;
                    frame[4] = 0x05;
                    System.arraycopy(r, 0, frame, 5, r.length);
                    out.write(frame);
                    out.flush();
                }
            } catch (Exception e) {
                // Errors after close come from accept() and are not printed.
                if (!server.isClosed())
                    e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized because the plain and tunnel threads share the maps, the random source and the
     * backup lists.
     */
    private synchronized PKIMessage handle(PKIMessage request) throws Exception {
        PKIHeader h = request.getHeader();
        int type = request.getBody().getType();
        received.add(PKIBody.typeName[type]);
        String[] user = null;
        X509Certificate signer = null;
        // A sender KID that is a known reference number means password based protection. The MAC
        // is recomputed with the authorization code and the algorithm the request names.
        if (h.getSenderKID() != null && users.containsKey(new String(h.getSenderKID(), "US-ASCII"))) {
            user = (String[]) users.get(new String(h.getSenderKID(), "US-ASCII"));
            byte[] mac = new PkixKeyManager().computeMac(protectedPart(request), user[0].getBytes("US-ASCII"), h.getProtectionAlg());
            if (!Arrays.equals(mac, request.getProtection()))
                return error(request, user, null, "The message protection does not verify with the authorization code");
        } else if (h.getSenderKID() != null && h.getSenderKID().length > 0) {
            // Any other non-empty KID is read as the subject key identifier of a certificate this
            // responder issued. hex() forms both the stored and the looked-up key. An absent or
            // empty KID leaves user and signer null, and the reply is then signed by the CA.
            signer = (X509Certificate) issued.get(hex(h.getSenderKID()));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(signer.getPublicKey());
            sig.update(protectedPart(request));
            if (signer == null || !sig.verify(request.getProtection()))
                return error(request, null, signer, "The message signature does not verify");
        }
        // These bodies are not answered, as serve() and serveTunnel() expect.
        if (type == 19 || type == 23)
            return null;
        if (type == 21) {
            // Each question is answered by its OID. Unknown ones are left out, so the answer may
            // be empty.
            InfoTypeAndValue[] asked = (InfoTypeAndValue[]) request.getBody().getValue();
            List answers = new ArrayList();
            for (int i = 0; i < asked.length; i++) {
                if (asked[i].getType().equals(EntrustClientInfo.oid)) {
                    SEQUENCE settings = new SEQUENCE();
                    settings.addComponent(policyCertificate("CN=Main Policy"));
                    settings.addComponent(policyCertificate("CN=Client Policy"));
                    answers.add(new InfoTypeAndValue(EntrustClientInfo.oid, new EntrustClientInfo(DerCoder.encode(settings)).toASN1Object()));
                } else if (asked[i].getType().equals(CAProtEncCert.oid)) {
                    answers.add(new InfoTypeAndValue(CAProtEncCert.oid, ca.caCert.toASN1Object()));
                } else if (user != null && policyUsers.contains(new String(h.getSenderKID(), "US-ASCII"))) {
                    ASN1Object value = policyAnswer(asked[i].getType());
                    if (value != null)
                        answers.add(new InfoTypeAndValue(asked[i].getType(), value));
                }
            }
            return reply(request, user, signer, new PKIBody(22, answers.toArray(new InfoTypeAndValue[answers.size()])));
        }
        // Certificates go to the DN registered with the reference number, or for signed requests
        // to the signer's own subject.
        String dn = user != null ? user[1] : signer.getSubjectDN().toString();
        CertReqMsg[] reqs = (CertReqMsg[]) request.getBody().getValue();
        // Every proof of possession is checked before any certificate is issued. One bad request
        // rejects the whole message, and nothing is issued or backed up.
        for (int i = 0; i < reqs.length; i++) {
            String fault = popFault(reqs[i], user, signer);
            if (fault != null)
                return error(request, user, signer, fault);
        }
        // Read before issuing, because CA generated private keys are encrypted for this key.
        PublicKey protocolKey = protocolKey(request, reqs);
        if (type == 0 || type == 7) {
            CertResponse[] responses = new CertResponse[reqs.length];
            for (int i = 0; i < reqs.length; i++) {
                CertTemplate t = reqs[i].getCertReq().getCertTemplate();
                // Here each template must carry a KeyUsage extension.
                int usage = ((KeyUsage) t.getExtensions().getExtension(KeyUsage.oid)).get();
                CertifiedKeyPair pair;
                AttributeTypeAndValue typeAndDefn = reqs[i].getCertReq().getControls() == null ? null
                    : reqs[i].getCertReq().getControls().getControl(EntrustCertTypeAndDefn.oid);
                // A key made by the client is only certified. Otherwise the key pair is made here
                // and appended, with its certificate type and definition, to the DN's backup
                // history in issue order. Its private key is returned encrypted.
                if (t.getPublicKey() != null) {
                    pair = new CertifiedKeyPair(new CertOrEncCert(issue(dn, t.getPublicKey(), usage)));
                } else {
                    KeyPair keys = TestCa.rsa();
                    X509Certificate cert = issue(dn, keys.getPublic(), usage);
                    List history = (List) backups.get(dn);
                    if (history == null)
                        backups.put(dn, history = new ArrayList());
                    history.add(new Object[] { cert, keys, typeAndDefn == null ? null : typeAndDefn.getValue() });
                    pair = new CertifiedKeyPair(new CertOrEncCert(cert));
                    pair.setPrivateKey(encrypt(keys.getPrivate().getEncoded(), protocolKey));
                }
                responses[i] = new CertResponse(reqs[i].getCertReq().getCertReqId(), new PKIStatusInfo(0));
                responses[i].setCertifiedKeyPair(pair);
            }
            CertRepMessage rep = new CertRepMessage(responses);
            rep.setCaPubs(new X509Certificate[] { ca.caCert });
            // The response body type is the request type plus one, and the CA certificate goes in
            // caPubs.
            return reply(request, user, signer, new PKIBody(type + 1, rep));
        }
        if (type == 9) {
            KeyRecRepContent rep = new KeyRecRepContent(new PKIStatusInfo(0));
            // Only the first request's key gets a new certificate. The other recovered keys come
            // from the backups.
            X509Certificate sigCert = issue(dn, reqs[0].getCertReq().getCertTemplate().getPublicKey(), KeyUsage.digitalSignature);
            rep.setNewSigCert(sigCert);
            // the certificate type and definition of each returned certificate
            List defns = new ArrayList();
            AttributeTypeAndValue sigDefn = reqs[0].getCertReq().getControls() == null ? null
                : reqs[0].getCertReq().getControls().getControl(EntrustCertTypeAndDefn.oid);
            if (sigDefn != null)
                defns.add(new EntrustNewCertDefn(new CertId(sigCert), new EntrustCertTypeAndDefn(sigDefn.getValue())));
            rep.setCaCerts(new X509Certificate[] { ca.caCert });
            List history = (List) backups.get(dn);
            // A DN with no backups gives an empty history, not an error.
            CertifiedKeyPair[] hist = new CertifiedKeyPair[history == null ? 0 : history.size()];
            for (int i = 0; i < hist.length; i++) {
                Object[] entry = (Object[]) history.get(i);
                hist[i] = new CertifiedKeyPair(new CertOrEncCert((X509Certificate) entry[0]));
                hist[i].setPrivateKey(encrypt(((KeyPair) entry[1]).getPrivate().getEncoded(), protocolKey));
                if (entry[2] != null)
                    defns.add(new EntrustNewCertDefn(new CertId((X509Certificate) entry[0]), new EntrustCertTypeAndDefn((ASN1Object) entry[2])));
            }
            rep.setKeyPairHist(hist);
            // The certificate definitions travel in the header's general info, and only when at
            // least one request or backup had one.
            PKIMessage reply = reply(request, user, signer, new PKIBody(10, rep), defns.isEmpty() ? null
                : new InfoTypeAndValue(EntrustCertDefnList.oid, new EntrustCertDefnList(
                    (EntrustNewCertDefn[]) defns.toArray(new EntrustNewCertDefn[defns.size()])).toASN1Object()));
            return reply;
        }
        return error(request, user, signer, "Unsupported request " + PKIBody.typeName[type]);
    }

    /**
     * A request control wins, the first one found. The header's general info is used only when no
     * request carries one. The result is null when neither does.
     */
    private static PublicKey protocolKey(PKIMessage request, CertReqMsg[] reqs) throws Exception {
        for (int i = 0; i < reqs.length; i++)
            if (reqs[i].getCertReq().getControls() != null) {
                AttributeTypeAndValue c = reqs[i].getCertReq().getControls().getControl(ProtocolEncrKey.oid);
                if (c != null)
                    return ProtocolEncrKey.getPublicKey(c.getValue());
            }
        InfoTypeAndValue info = request.getHeader().getGeneralInfo(ProtocolEncrKey.oid);
        return info == null ? null : ProtocolEncrKey.getPublicKey(info.getValue());
    }

    /**
     * Why the CA refuses the proof of possession of a requested public key (RFC 4211 4.1), or null:
     * a signing key must be proved, and a proof given must be a signature with the requested key
     * over its POPOSigningKeyInput (or, without one, over the CertRequest); that input names the
     * requested key, and its MAC verifies with the authorization code or its sender is the signer
     * of the message. This CA has no RAs, so an RA-verified proof is refused.
     */
    private static String popFault(CertReqMsg req, String[] user, X509Certificate signer) throws Exception {
        CertTemplate t = req.getCertReq().getCertTemplate();
        KeyUsage usage = t.getExtensions() == null ? null : (KeyUsage) t.getExtensions().getExtension(KeyUsage.oid);
        // A template without a KeyUsage extension counts as a signing key, so its key must be
        // proved.
        boolean signing = usage == null || (usage.get() & (KeyUsage.digitalSignature | KeyUsage.nonRepudiation)) != 0;
        // No public key in the template means the CA makes the key, so there is nothing to prove.
        // A non-signing key without a proof passes too.
        if (t.getPublicKey() == null || (req.getPOP() == null && !signing))
            return null;
        // Only type 1, a signature proof, is accepted.
        if (req.getPOP() == null || req.getPOP().getType() != 1)
            return "badPOP: the requested key has no signature proof of possession";
        POPOSigningKey pop = (POPOSigningKey) req.getPOP().getValue();
        POPOSigningKeyInput input = pop.getPOPOSKInput();
        Signature sig = pop.getAlgorithmIdentifier().getSignatureInstance();
        sig.initVerify(t.getPublicKey());
        // The signature covers the DER of the POPOSigningKeyInput when present, or else the whole
        // CertRequest.
        sig.update(DerCoder.encode(input != null ? input.toASN1Object() : req.getCertReq().toASN1Object()));
        if (!sig.verify(pop.getSignature()))
            return "badPOP: the proof of possession does not verify with the requested key";
        if (input == null)
            return null;
        if (!Arrays.equals(input.getPublicKey().getEncoded(), t.getPublicKey().getEncoded()))
            return "badPOP: the proof of possession is for another key";
        // A MAC binding needs a password based sender and is recomputed over the requested key's
        // encoding with the authorization code. A sender binding needs a signed message and must
        // name the signer's subject as a directory name.
        if (input.getPublicKeyMAC() != null ? user == null || !Arrays.equals(input.getPublicKeyMAC().getValue(),
                new PkixKeyManager().computeMac(t.getPublicKey().getEncoded(), user[0].getBytes("US-ASCII"),
                    input.getPublicKeyMAC().getAlgId()))
            : signer == null || !input.getSender().equals(new GeneralName(GeneralName.directoryName, signer.getSubjectDN())))
            return "badPOP: the proof of possession is not bound to the requesting user";
        return null;
    }

    private static byte[] protectedPart(PKIMessage m) {
        // Rebuilt from header and body only, so the protection and extra certificates are not part
        // of what is MACed or signed.
        return DerCoder.encode(new PKIMessage(m.getHeader(), m.getBody()).toASN1Object());
    }

    private static String hex(byte[] b) {
        // Unsigned and lowercase, with leading zeros dropped. The same form is used for storing
        // and for lookup.
        return new BigInteger(1, b).toString(16);
    }

    /** A certificate with the key usage bits of iaik.x509.extensions.KeyUsage. */
    private X509Certificate issue(String dn, PublicKey key, int usage) throws Exception {
        // Maps iaik key usage bits to BouncyCastle's, which count from the high bit of the first
        // byte. iaik bit i (0 to 7) becomes 1 << (7 - i), and 0x100 becomes 1 << 15. Usage 4 (bit
        // 2) gives 1 << 5 = 0x20.
        int der = (usage & 0x100) != 0 ? 1 << 15 : 0;
        for (int i = 0; i < 8; i++)
            if ((usage & (1 << i)) != 0)
                der |= 1 << (7 - i);
        // Valid for 1000 days.
        X509Certificate cert = ca.issue(dn, key, der, 1000 * 86400000L);
        // Only certificates with the key encipherment bit reach the publisher.
        if (publisher != null && (usage & KeyUsage.keyEncipherment) != 0)
            publisher.accept(cert);
        // Kept so that a later message signed with this certificate's key can be verified.
        issued.put(hex(((SubjectKeyIdentifier) cert.getExtension(SubjectKeyIdentifier.oid)).get()), cert);
        return cert;
    }

    /** The value encrypted with a fresh triple-DES key, the key encrypted for the recipient's RSA key. */
    private EncryptedValue encrypt(byte[] value, PublicKey recipient) throws Exception {
        // A 24-byte three-key triple DES key and an 8-byte IV, both fresh for each value. The IV
        // goes into the algorithm parameters so the recipient can decrypt.
        byte[] key = new byte[24], iv = new byte[8];
        random.nextBytes(key);
        random.nextBytes(iv);
        Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
        EncryptedValue v = new EncryptedValue(des.doFinal(value));
        AlgorithmID alg = new AlgorithmID(AlgorithmID.CipherAlgs.des_EDE3_CBC);
        alg.setParameters(new OCTET_STRING(iv));
        v.setSymmAlg(alg);
        // The symmetric key is wrapped for the recipient with RSA PKCS#1 v1.5 padding.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, recipient);
        v.setEncSymmKey(rsa.doFinal(key));
        return v;
    }

    /** The answer to a general message question about the user's certificate type policy, or null. */
    private static ASN1Object policyAnswer(iaik.asn1.ObjectID type) throws Exception {
        // The policy is CERT_TYPE followed by the definitions of ENCRYPTION and VERIFICATION.
        if (type.equals(EntrustCertPolicy.oid)) {
            SEQUENCE defns = new SEQUENCE();
            defns.addComponent(new EntrustCertDefnInfo(ENCRYPTION, null, null).toASN1Object());
            defns.addComponent(new EntrustCertDefnInfo(VERIFICATION, null, null).toASN1Object());
            SEQUENCE policy = new SEQUENCE();
            policy.addComponent(CERT_TYPE.toASN1Object());
            policy.addComponent(defns);
            return policy;
        }
        if (type.equals(EntrustCertType.oid))
            return new EntrustCertType(CERT_TYPE).toASN1Object();
        if (type.equals(EntrustRoleId.oid))
            return new EntrustRoleId(BigInteger.ONE).toASN1Object();
        if (type.equals(EntrustEventIdentifier.oid))
            return new EntrustEventIdentifier(BigInteger.ONE).toASN1Object();
        if (type.equals(EntrustEventInfo.oid))
            return new EntrustEventInfo(BigInteger.ONE, EntrustState.activated, true, BigInteger.ZERO).toASN1Object();
        return null;
    }

    /** A policy certificate without attributes (the client takes its defaults), signed by the CA. */
    private ASN1Object policyCertificate(String owner) throws Exception {
        SEQUENCE body = new SEQUENCE();
        // Fields in order: version 1, owner names under context tag [1], issuer names, signature
        // algorithm, a random serial below 2^30, validity from an hour ago for 30 days, and an
        // empty attribute sequence.
        body.addComponent(new INTEGER(1));
        SEQUENCE ownerSeq = new SEQUENCE();
        SEQUENCE ownerNames = new SEQUENCE();
        ownerNames.addComponent(new GeneralName(GeneralName.directoryName, new Name(owner)).toASN1Object());
        ownerSeq.addComponent(new CON_SPEC(1, ownerNames));
        body.addComponent(ownerSeq);
        SEQUENCE issuer = new SEQUENCE();
        SEQUENCE issuerNames = new SEQUENCE();
        issuerNames.addComponent(new GeneralName(GeneralName.directoryName, (Name) ca.caCert.getSubjectDN()).toASN1Object());
        issuer.addComponent(issuerNames);
        body.addComponent(issuer);
        AlgorithmID sigAlg = AlgorithmID.SignatureAlgs.sha1WithRSAEncryption;
        body.addComponent(sigAlg.toASN1Object());
        body.addComponent(new INTEGER(BigInteger.valueOf(random.nextInt(1 << 30))));
        SEQUENCE validity = new SEQUENCE();
        validity.addComponent(new ChoiceOfTime(new Date(System.currentTimeMillis() - 3600000L)).toASN1Object());
        validity.addComponent(new ChoiceOfTime(new Date(System.currentTimeMillis() + 30 * 86400000L)).toASN1Object());
        body.addComponent(validity);
        body.addComponent(new SEQUENCE());
        // The signature covers the DER of the body. The outer SEQUENCE repeats the algorithm and
        // adds the signature as a BIT STRING.
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(ca.caKeys.getPrivate());
        sig.update(DerCoder.encode(body));
        SEQUENCE cert = new SEQUENCE();
        cert.addComponent(body);
        cert.addComponent(sigAlg.toASN1Object());
        cert.addComponent(new BIT_STRING(sig.sign()));
        return cert;
    }

    private PKIMessage error(PKIMessage request, String[] user, X509Certificate signer, String text) throws Exception {
        // Status 2 with the text as error details, protected like any other reply.
        ErrorMsgContent content = new ErrorMsgContent(new PKIStatusInfo(2));
        content.addErrorDetails(text);
        return reply(request, user, signer, new PKIBody(23, content));
    }

    /** The answer, protected as the request was: with the authorization code, or signed by the CA. */
    private PKIMessage reply(PKIMessage request, String[] user, X509Certificate signer, PKIBody body) throws Exception {
        return reply(request, user, signer, body, null);
    }

    private PKIMessage reply(PKIMessage request, String[] user, X509Certificate signer, PKIBody body, InfoTypeAndValue info) throws Exception {
        PKIHeader rh = request.getHeader();
        // Sent from the CA to the request's sender in the same transaction. The request's sender
        // nonce comes back as recipient nonce, and a fresh 16-byte sender nonce is added.
        PKIHeader h = new PKIHeader(new GeneralName(GeneralName.directoryName, (Name) ca.caCert.getSubjectDN()), rh.getSender());
        h.setMessageTime(new Date());
        h.setTransactionID(rh.getTransactionID());
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        h.setSenderNonce(nonce);
        h.setRecipNonce(rh.getSenderNonce());
        // Added before the protection is computed, because the header is part of what is
        // protected.
        if (info != null)
            h.addGeneralInfo(info);
        PKIMessage reply;
        // A password based request gets a MAC with its own KID, algorithm and authorization code.
        // Otherwise the CA signs, gives its subject key identifier as KID and sends its
        // certificate in extraCerts.
        if (user != null) {
            h.setSenderKID(rh.getSenderKID());
            h.setProtectionAlg(rh.getProtectionAlg());
            reply = new PKIMessage(h, body);
            reply.setProtection(new PkixKeyManager().computeMac(protectedPart(reply), user[0].getBytes("US-ASCII"), rh.getProtectionAlg()));
        } else {
            h.setSenderKID(((SubjectKeyIdentifier) ca.caCert.getExtension(SubjectKeyIdentifier.oid)).get());
            h.setProtectionAlg(CredentialData.getSignatureAlgorithm(ca.caKeys.getPrivate()));
            reply = new PKIMessage(h, body);
            reply.setProtection(CredentialData.signData(protectedPart(reply), ca.caKeys.getPrivate()));
            reply.setExtraCerts(new X509Certificate[] { ca.caCert });
        }
        return reply;
    }
}
