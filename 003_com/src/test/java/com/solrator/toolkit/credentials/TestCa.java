package com.solrator.toolkit.credentials;

import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Test helper: a CA made for the run that issues users' verification and encryption certificates. */
final class TestCa {

    /**
     * Both the CA certificate and every issued certificate use this as issuer, and the CA
     * certificate also uses it as subject.
     */
    static final String CA_DN = "CN=Test CA,O=Test,C=CA";

    final KeyPair caKeys = rsa();
    final X509Certificate caCert;
    /**
     * Serial numbers for issued certificates. incrementAndGet makes the first one 101, so they
     * never meet the CA certificate's serial 1.
     */
    private final AtomicLong serial = new AtomicLong(100);

    /**
     * Tests run behind the toolkit's self-integrity check: marks its kept outcome as passed and
     * installs the toolkit's providers at position 1, as the toolkit's entry points do.
     */
    static void installEngines() {
        com.solrator.toolkit.security.provider.IntegrityCheckPassed.mark();
        com.solrator.toolkit.security.provider.Initializer.getInstance().setProviders(1);
    }

    TestCa() throws Exception {
        X500Name name = name(CA_DN);
        // Self-signed, since issuer and subject are the same name. It is valid from an hour ago
        // for ten days, so it is already valid when tests start.
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
            new Date(System.currentTimeMillis() - 3600000L), new Date(System.currentTimeMillis() + 10 * 86400000L),
            name, caKeys.getPublic());
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        // Issued certificates get an authority key identifier made from the same public key, so
        // the two identifiers match.
        b.addExtension(Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(caKeys.getPublic()));
        caCert = sign(b);
    }

    /** A user certificate; usage is KeyUsage.digitalSignature or KeyUsage.keyEncipherment. */
    X509Certificate issue(String subject, PublicKey key, int usage, long validMillis) throws Exception {
        return issue(subject, key, usage, validMillis, null);
    }

    /** A certificate with an extended key usage (a key purpose OID), if not null. */
    X509Certificate issue(String subject, PublicKey key, int usage, long validMillis, String keyPurpose) throws Exception {
        JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
        // Valid from one minute ago for validMillis. A validMillis of zero ends validity at issue
        // time.
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name(CA_DN), BigInteger.valueOf(serial.incrementAndGet()),
            new Date(System.currentTimeMillis() - 60000L), new Date(System.currentTimeMillis() + validMillis), name(subject), key);
        b.addExtension(Extension.keyUsage, true, new KeyUsage(usage));
        b.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(key));
        b.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(caKeys.getPublic()));
        // keyPurpose must be a dotted OID string.
        if (keyPurpose != null)
            b.addExtension(Extension.extendedKeyUsage, false, new org.bouncycastle.asn1.x509.ExtendedKeyUsage(
                org.bouncycastle.asn1.x509.KeyPurposeId.getInstance(new org.bouncycastle.asn1.ASN1ObjectIdentifier(keyPurpose))));
        return sign(b);
    }

    /** An empty CRL of the CA, valid for a day. */
    byte[] crl() throws Exception {
        // No revoked entries. thisUpdate is one minute back and nextUpdate a day ahead.
        org.bouncycastle.cert.X509v2CRLBuilder b = new org.bouncycastle.cert.X509v2CRLBuilder(name(CA_DN), new Date(System.currentTimeMillis() - 60000L));
        b.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
        return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())).getEncoded();
    }

    /** PKCS#12 data with a user's verification and encryption keys and certificates and the CA certificate. */
    byte[] pkcs12(String subject, char[] password) throws Exception {
        // Each call makes fresh key pairs, so two calls for one subject give different keys. Both
        // certificates are valid for five days.
        KeyPair sig = rsa(), enc = rsa();
        X509Certificate sigCert = issue(subject, sig.getPublic(), KeyUsage.digitalSignature, 5 * 86400000L);
        X509Certificate encCert = issue(subject, enc.getPublic(), KeyUsage.keyEncipherment, 5 * 86400000L);
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        // A KeyStore must be loaded before entries are set. Loading null starts an empty store.
        ks.load(null, null);
        java.security.cert.CertificateFactory cf = java.security.cert.CertificateFactory.getInstance("X.509");
        java.security.cert.Certificate ca = cf.generateCertificate(new java.io.ByteArrayInputStream(caCert.getEncoded()));
        // Each chain is the user's certificate followed by the CA certificate. Both entries use
        // the store password.
        ks.setKeyEntry("sig", sig.getPrivate(), password, new java.security.cert.Certificate[] {
            cf.generateCertificate(new java.io.ByteArrayInputStream(sigCert.getEncoded())), ca });
        ks.setKeyEntry("enc", enc.getPrivate(), password, new java.security.cert.Certificate[] {
            cf.generateCertificate(new java.io.ByteArrayInputStream(encCert.getEncoded())), ca });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, password);
        return out.toByteArray();
    }

    static KeyPair rsa() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Parsed by X500Principal and read back from its DER, so every name built from the same string
     * encodes the same way and issuer and subject names stay byte-equal.
     */
    static X500Name name(String dn) {
        return X500Name.getInstance(new javax.security.auth.x500.X500Principal(dn).getEncoded());
    }

    private X509Certificate sign(JcaX509v3CertificateBuilder b) throws Exception {
        // Every certificate is signed SHA256withRSA with the CA private key and returned as an
        // iaik certificate decoded from the DER.
        return new X509Certificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())).getEncoded());
    }
}
