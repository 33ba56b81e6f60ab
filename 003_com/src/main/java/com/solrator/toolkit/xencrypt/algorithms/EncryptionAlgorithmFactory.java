package com.solrator.toolkit.xencrypt.algorithms;

import com.solrator.toolkit.xencrypt.exceptions.EncryptionAlgorithmException;

import iaik.ixsil.util.URI;

/**
 * Creates the XML encryption algorithm for an algorithm URI.
 */
public class EncryptionAlgorithmFactory {

    public static EncryptionAlgorithmFactory createFactory() {
        return new EncryptionAlgorithmFactory();
    }

    public EncryptionAlgorithm createEncryptionAlgorithm(URI uri)
        throws EncryptionAlgorithmException {
        String u = uri.toString();
        EncryptionAlgorithm a;
        // A prefix match accepts every kw-aes URI, such as kw-aes128 or kw-aes256; the other URIs
        // must match exactly.
        if (u.startsWith("http://www.w3.org/2001/04/xmlenc#kw-aes"))
            a = new KeyWrapAlgorithmImplAES();
        else if (u.equals("http://www.w3.org/2001/04/xmlenc#rsa-1_5")
                 || u.equals("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p"))
            a = new EncryptionAlgorithmImplRSA();
        else if (u.equals("http://www.w3.org/2001/04/xmlenc#aes128-cbc")
                 || u.equals("http://www.w3.org/2001/04/xmlenc#aes192-cbc")
                 || u.equals("http://www.w3.org/2001/04/xmlenc#aes256-cbc")
                 || u.equals("http://www.w3.org/2001/04/xmlenc#tripledes-cbc"))
            a = new EncryptionAlgorithmImplBlockCipher();
        else
            throw new EncryptionAlgorithmException("EncryptionAlgorithmFactory.01");
        // Set here, after the URI was accepted above, so each implementation can derive its key
        // and cipher settings from it.
        a.setURI(uri);
        return a;
    }
}
