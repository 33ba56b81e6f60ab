/*
 * Parses a DER-encoded result envelope into its result, token, seal and optional checksum. The
 * byte-array constructor decodes the whole object tree with IAIK ASN1, requires three or four
 * components and casts each one by position. The stream constructor instead checks each tag as it
 * reads, and it treats both the seal and the checksum as optional. Getters return the parsed
 * objects, with null for any part that was absent.
 */
package com.solrator.toolkit.roaming;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.DerInputStream;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * This Class allows to read an RoamingResultEnvelope
 * <pre>
 * RoamingResultEnvelope: = SEQUENCE {
 *        result RoamingResult,
 *        token Octet String,
 *        seal SEQUENCE,
 *        checksum Octet String OPTIONAL}
 * </pre>
 */
class ResultEnvelope {

    /** DER tag of a SEQUENCE. */
    private static final int TAG_SEQUENCE = 16;

    /** DER tag of an OCTET STRING. */
    private static final int TAG_OCTET_STRING = 4;

    private RoamResult result;
    private OCTET_STRING token;
    private SEQUENCE seal;
    /**
     * Stays null when the envelope has no fourth component.
     */
    private OCTET_STRING checksum;

    /**
     * Builds envelop from MessageBody
     *
     * @param encoded the encoded MessageBody
     * @throws CodingException if the envelope is not 3 or 4 components long
     * @throws IOException     if an I\O error occur
     */
    ResultEnvelope(byte[] encoded) throws CodingException, IOException {
        ByteArrayInputStream is = new ByteArrayInputStream(encoded);
        ASN1 appAsn1 = new ASN1(is);
        ASN1Object obj = appAsn1.toASN1Object();

        int count = obj.countComponents();
        // A different count is rejected before any component is read.
        if ((count != 4) && (count != 3)) {
            throw new CodingException("Wrong number of components: " + count + "\n 3 or 4 components are expected");
        }
        result = new RoamResult();
        // The casts assume the component order result, token, seal, checksum. A component of
        // another ASN.1 type throws ClassCastException.
        result.decode((SEQUENCE) obj.getComponentAt(0));
        token = (OCTET_STRING) obj.getComponentAt(1);
        seal = (SEQUENCE) obj.getComponentAt(2);
        if (count == 4) {
            checksum = (OCTET_STRING) obj.getComponentAt(3);
        }
    }

    ResultEnvelope(DerInputStream der) throws CodingException, IOException {
        // Tag 16 is SEQUENCE. It must come first, before decode consumes the outer sequence.
        if (der.nextTag() != TAG_SEQUENCE) {
            throw new CodingException("SEQUENCE is expected");
        }
        decode(der);
    }

    private void decode(DerInputStream r) throws CodingException, IOException {
        // Components are then checked in order: a result SEQUENCE, then a token OCTET STRING, then
        // a seal and checksum, each read only if the next tag matches.
        r.readSequence();
        if (r.nextTag() != TAG_SEQUENCE) {
            throw new CodingException("SEQUENCE is expected");
        }
        r = decodeResult(r);
        if (r.nextTag() != TAG_OCTET_STRING) {
            throw new CodingException("SEQUENCE is expected");
        }
        token = new OCTET_STRING(r.readOctetString());
        // seal
        if (r.nextTag() == TAG_SEQUENCE) {
            r = decodeSeal(r);
        }
        // checksum
        if (r.nextTag() == TAG_OCTET_STRING) {
            checksum = new OCTET_STRING(r.readOctetString());
        }
    }

    /**
     * Re-checks the tag and returns the same stream, so decode can go on reading after the result.
     */
    private DerInputStream decodeResult(DerInputStream r) throws IOException, CodingException {
        if (r.nextTag() != TAG_SEQUENCE) {
            throw new CodingException("SEQUENCE is expected");
        }
        // RoamResult
        this.result = new RoamResult(r);
        return (r);
    }

    private DerInputStream decodeSeal(DerInputStream r) throws CodingException, IOException {
        if (r.nextTag() != TAG_SEQUENCE) {
            throw new CodingException("SEQUENCE or Octet String is expected");
        }

        // Decodes exactly one DER object from the stream and keeps it as the seal.
        this.seal = (SEQUENCE) DerCoder.decode(r);

        return (r);
    }

    RoamResult getResult() {
        return result;
    }

    OCTET_STRING getToken() {
        return token;
    }

    SEQUENCE getSeal() {
        return seal;
    }

    OCTET_STRING getChecksum() {
        return checksum;
    }
}
