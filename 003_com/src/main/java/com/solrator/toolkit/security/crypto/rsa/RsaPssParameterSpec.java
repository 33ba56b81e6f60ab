package com.solrator.toolkit.security.crypto.rsa;

import com.solrator.toolkit.asn1.structures.AlgorithmID;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The RSASSA-PSS parameters (RFC 4055): SEQUENCE { hashAlgorithm [0] DEFAULT sha1,
 * maskGenAlgorithm [1] DEFAULT mgf1SHA1, saltLength [2] INTEGER DEFAULT 20, trailerField [3]
 * INTEGER DEFAULT 1 }.
 */
public class RsaPssParameterSpec implements AlgorithmParameterSpec, ASN1Type {

    private AlgorithmID hashAlgorithm;
    private AlgorithmID maskGenAlgorithm;
    private int saltLength;
    private int trailerField;

    /** The default parameters: SHA-1, MGF1 with SHA-1, a 20-byte salt, trailer field 1. */
    public RsaPssParameterSpec() {
        // These values equal the DEFAULT of each field, which is why toASN1Object leaves out any
        // field still holding them.
        this(AlgorithmID.MessageDigestAlgs.id_sha1, mgf1(AlgorithmID.MessageDigestAlgs.id_sha1), 20, 1);
    }

    public RsaPssParameterSpec(AlgorithmID hashAlgorithm, AlgorithmID maskGenAlgorithm,
                               int saltLength, int trailerField) {
        this.hashAlgorithm = hashAlgorithm;
        this.maskGenAlgorithm = maskGenAlgorithm;
        this.saltLength = saltLength;
        this.trailerField = trailerField;
    }

    /** Returns the identifier of MGF1 with the given digest. */
    public static AlgorithmID mgf1(AlgorithmID hash) {
        // The MGF1 identifier carries the digest identifier as its parameters, so MGF1 with SHA-1
        // and MGF1 with SHA-256 differ only there.
        AlgorithmID mgf = new AlgorithmID(MaskGenerator.MGF1);
        mgf.setParameters(hash.toASN1Object());
        return mgf;
    }

    public AlgorithmID getHashAlgorithm() {
        return hashAlgorithm;
    }

    public AlgorithmID getMaskGenAlgorithm() {
        return maskGenAlgorithm;
    }

    public int getSaltLength() {
        return saltLength;
    }

    public int getTrailerField() {
        return trailerField;
    }

    public void decode(ASN1Object obj) throws CodingException {
        // Every field is reset to its default first, so a component missing from the SEQUENCE
        // takes its DEFAULT value and nothing from an earlier decode remains.
        RsaPssParameterSpec defaults = new RsaPssParameterSpec();
        hashAlgorithm = defaults.hashAlgorithm;
        maskGenAlgorithm = defaults.maskGenAlgorithm;
        saltLength = defaults.saltLength;
        trailerField = defaults.trailerField;
        // Components are accepted in any order; a repeated tag overwrites the value read before
        // it.
        for (int i = 0; i < obj.countComponents(); i++) {
            ASN1Object c = obj.getComponentAt(i);
            if (!(c instanceof CON_SPEC)) {
                throw new CodingException("RSASSA-PSS-params: tagged component expected");
            }
            // The tags are explicit, so the field value is the object inside the tagged component.
            ASN1Object value = (ASN1Object) c.getValue();
            switch (c.getAsnType().getTag()) {
                case 0: hashAlgorithm = new AlgorithmID(value); break;
                case 1: maskGenAlgorithm = new AlgorithmID(value); break;
                // intValue keeps only the low 32 bits of the INTEGER.
                case 2: saltLength = ((BigInteger) value.getValue()).intValue(); break;
                case 3: trailerField = ((BigInteger) value.getValue()).intValue(); break;
                default: throw new CodingException("RSASSA-PSS-params: unknown component");
            }
        }
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        // DER leaves out a field equal to its DEFAULT, so each field is compared with a default
        // instance.
        RsaPssParameterSpec d = new RsaPssParameterSpec();
        // Only the OIDs are compared, so SHA-1 is left out whether or not its identifier carries
        // parameters.
        if (!hashAlgorithm.equalOIDs(d.hashAlgorithm)) {
            seq.addComponent(new CON_SPEC(0, hashAlgorithm.toASN1Object()));
        }
        // The whole encoding is compared because the MGF1 OID alone would not show a different
        // inner digest.
        if (!java.util.Arrays.equals(DerCoder.encode(maskGenAlgorithm.toASN1Object()),
                DerCoder.encode(d.maskGenAlgorithm.toASN1Object()))) {
            seq.addComponent(new CON_SPEC(1, maskGenAlgorithm.toASN1Object()));
        }
        // For example, SHA-256 with MGF1-SHA-256, a 32-byte salt and trailer 1 encodes [0], [1]
        // and [2] and leaves out [3].
        if (saltLength != 20) {
            seq.addComponent(new CON_SPEC(2, new INTEGER(saltLength)));
        }
        if (trailerField != 1) {
            seq.addComponent(new CON_SPEC(3, new INTEGER(trailerField)));
        }
        return seq;
    }
}
