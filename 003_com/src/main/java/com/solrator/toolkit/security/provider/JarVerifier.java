/*
 * Checks that every non-directory entry of a jar is signed by one given certificate. Each entry is
 * first read to its end, because a JarEntry exposes its certificates only after its data has been
 * read. Each entry's certificate array is then split into chains, and one chain must start with
 * the expected certificate. Every failure is thrown as SecurityException rather than returned, and
 * entries under META-INF may be unsigned.
 */
package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.tracing.TraceLevel;
import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;

import iaik.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

final class JarVerifier {

    static TraceLog log = TraceLogFactory.getInstance().getTraceLogInstance("com.solrator.toolkit.security.provider.d", "JarVerifier");

    private JarVerifier() {
        super();
    }

    /**
     * Verify that all files in the jar file are signed by the specified
     * code signing certificate
     */
    static void verifySignatures(JarFile jarFile, X509Certificate codeSigningCert)
            throws IOException {
        // A null signer, or a jar with no manifest, fails before any entry is read.
        if (codeSigningCert == null) {
            throw new SecurityException("No trusted certificate was provided.");
        }
        Vector entriesVector = new Vector();

        Manifest man = jarFile.getManifest();
        if (man == null) {
            throw new SecurityException("The jar file is not signed");
        }

        log.trace("Checking signatures on " + jarFile.getName());

        // The data read into this buffer is discarded; the reads exist only so the signature
        // checks can take place.
        byte[] buffer = new byte[8192];

        Enumeration entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            JarEntry je = (JarEntry) entries.nextElement();
            log.trace("reading: \"" + je.toString() + "\"", TraceLevel.FINER);
            // Directories are skipped entirely, so they need no signature.
            if (je.isDirectory())
                continue;
            entriesVector.addElement(je);
            InputStream is = jarFile.getInputStream(je);
            while (is.read(buffer, 0, buffer.length) != -1) {
            }
            // Each stream is closed after it is read; an IOException while reading goes to the
            // caller.
            is.close();
        }

        Enumeration e = entriesVector.elements();
        while (e.hasMoreElements()) {
            JarEntry je = (JarEntry) e.nextElement();

            Certificate[] certs = je.getCertificates();
            if ((certs == null) || (certs.length == 0)) {
                // An unsigned entry is allowed only when its name starts with META-INF, where the
                // signature files themselves are stored.
                if (!je.getName().startsWith("META-INF")) {
                    throw new SecurityException(jarFile.getName()
                            + " contains at least one unsigned class file -- "
                            + je.getName());
                }
            } else {
                X509Certificate[] cerChain;

                boolean signedAsExpected = false;

                int i = 0;
                // Walks the chains in turn: each call starts where the previous chain ended, and i
                // advances by that chain's length until nextCertChain returns null.
                while ((cerChain = nextCertChain(certs, i)) != null) {
                    // Only the first certificate of each chain is compared with equals against the
                    // expected signer; later certificates in a chain are never matched.
                    if (cerChain[0].equals(codeSigningCert)) {
                        signedAsExpected = true;
                        log.trace(je.getName() + " is signed as expected.",
                                TraceLevel.FINER);
                        break;
                    } else {
                        // On a mismatch with FINE tracing on, logs the expected and found first
                        // certificates, with their hex encodings, and each chain member's serial
                        // number, issuer and subject.
                        if (log.isFineTraceEnabled()) {
                            for (int j = 0; j < cerChain.length; j++) {
                                log.trace("\nCertificate in cer chain:\n"+cerChain[0],TraceLevel.FINE);
                                log.trace("Target Certificate:\n"+codeSigningCert, TraceLevel.FINE);
                                try {
                                    log.trace("The Certificates in Hex Format:\n",TraceLevel.FINE);
                                    log.trace("Certificate in Cert Chain:\n"+Util.toString(cerChain[0].getEncoded()),TraceLevel.FINE);
                                    log.trace("Certificate in Target Cert:\n"+Util.toString(codeSigningCert.getEncoded()),TraceLevel.FINE);
                                }
                                catch (Exception ex) {
                                    log.trace("Could not convert certificates to hex for debug",TraceLevel.FINE);
                                }
                                log.trace("Certificate chain cert number: "+j,TraceLevel.FINE);
                                log.trace("Serial number: "+
                                        cerChain[j].getSerialNumber(), TraceLevel.FINE);
                                log.trace("Issuer: "+cerChain[j].getIssuerDN(),TraceLevel.FINE);
                                log.trace("Subject: "+cerChain[j].getSubjectDN(),TraceLevel.FINE);
                            }
                        }
                    }
                    i += cerChain.length;
                }
                // An entry passes only if some chain matched; otherwise verification fails on that
                // entry.
                if (!signedAsExpected) {
                    throw new SecurityException(je.getName()
                            + " is not signed by the specified " + "signer.");
                }
            }
        }
    }

    /**
     * Returns the chain starting at startingIndex, extended while each next certificate's subject
     * equals the current one's issuer. Example: for [leaf, CA, other], where CA's subject is
     * leaf's issuer but other's subject is not CA's issuer, index 0 yields [leaf, CA], index 2
     * yields [other] and index 3 yields null.
     */
    private static X509Certificate[] nextCertChain(Certificate[] signingCertificateList,
                                                   int startingIndex) {
        if (startingIndex > signingCertificateList.length - 1) {
            return null;
        }
        int i = startingIndex;
        while (i < signingCertificateList.length - 1) {
            if (!((X509Certificate) signingCertificateList[i + 1]).getSubjectDN().equals(
                    ((X509Certificate) signingCertificateList[i]).getIssuerDN())) {
                break;
            }
            i++;
        }
        X509Certificate[] certificateList = new X509Certificate[i - startingIndex + 1];
        for (int j = 0; j < certificateList.length; j++) {
            certificateList[j] = (X509Certificate) signingCertificateList[startingIndex + j];
        }
        return certificateList;
    }
}
