package com.solrator.toolkit.asn1.cardms;

import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventReason;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.security.cert.CertificateException;

/** Defines the CardMSKeyMgmtInfo structure defined as follows:
 *
 * <pre>
 * CardMSKeyMgmtInfo ::= SEQUENCE {
 *   certTypeID EntrustCertInfoId,
 *   certDefnID EntrustCertInfoId,
 *   mgmtReqReason [0] EXPLICIT EntrustEventReason 		OPTIONAL,
 *   derEncodedLatestCert [1] EXPLICIT OCTET STRING 		OPTIONAL,
 *   streamIndex  [2] EXPLICIT INTEGER 				OPTIONAL
 * }
 * </pre>
 */
public class CardMSKeyMgmtInfo
implements ASN1Type {

  private EntrustCertInfoId certTypeId;
  private EntrustCertInfoId certDefnId;
  private EntrustEventReason mgmtReqReason;
  private X509Certificate latestCert;
  /**
   * Null means the optional streamIndex component is absent, and the same holds for mgmtReqReason
   * and latestCert.
   */
  private Integer streamIndex;

  /**
   * These are the context-specific tag numbers [0], [1] and [2] from the schema. decode and
   * toASN1Object must use the same values.
   */
  private static final byte mgmtReqReasonTag = 0;
  private static final byte derEncodedLatestCertTag = 1;
  private static final byte streamIndexTag = 2;

  // -----------------------------------------------------------------------------------------------------------------
  //   C A R D M S K E Y M G M T I N F O   -   C O N S T R U C T O R   A N D   A C C E S S O R   M E T H O D S
  // -----------------------------------------------------------------------------------------------------------------
  /** Create a new CardMSKeyMgmtInfo instance with the supplied information.
   *
   * @param certTypeId The mandatory certificate type identifier (cannot be null).
   * @param certDefnId The mandatory certificate definition identifier (cannot be null).
   *
   * @exception IllegalArgumentException If the input data is not valid.
   */
  public CardMSKeyMgmtInfo(
    final EntrustCertInfoId certTypeId,
    final EntrustCertInfoId certDefnId
  ) {

    // Only the two mandatory fields are set. The optional ones start as null and are left out of
    // the encoding until their setters are called.
    this.setCertTypeId(certTypeId);
    this.setCertDefnId(certDefnId);
  }

  /** Construct a CardMSKeyMgmtInfo instance from the input ASN1Object.
   *
   * @param asn1Object The mandatory ASN.1 object.
   *
   * @exception CodingException If the CardMSKeyMgmtInfo structure encoded in the input ASN1Object is invalid.
   */
  public CardMSKeyMgmtInfo(
    final ASN1Object asn1Object
  )
  throws CodingException {

    this.decode(asn1Object);
  }

  /** Return the mandatory certificate type identifier (will not be null).
   *
   * @return The mandatory certificate type identifier.
   */
  public EntrustCertInfoId getCertTypeId() {

    return (this.certTypeId);
  }

  /** Set the mandatory certificate type identifier.
   *
   * @param certTypeId The mandatory certificate type identifier (cannot be null).
   *
   * @exception IllegalArgumentException If the input data is not valid.
   */
  public void setCertTypeId(
    final EntrustCertInfoId certTypeId
  ) {

    if (certTypeId == null) {
      throw new IllegalArgumentException("The certificate type is required (cannot be null)");
    }

    this.certTypeId = certTypeId;
  }

  /** Return the mandatory certificate definition identifier (will not be null).
   *
   * @return The mandatory certificate definition identifier.
   */
  public EntrustCertInfoId getCertDefnId() {

    return (this.certDefnId);
  }

  /** Set the mandatory certificate definition identifier.
   *
   * @param certDefnId The mandatory certificate definition identifier (cannot be null).
   *
   * @exception IllegalArgumentException If the input data is not valid.
   */
  public void setCertDefnId(
    final EntrustCertInfoId certDefnId
  ) {

    if (certDefnId == null) {
      throw new IllegalArgumentException("The certificate definition is required (cannot be null)");
    }

    this.certDefnId = certDefnId;
  }

  /** Return the optional management request reason. This may be null.
   *
   * @return The optional management request reason. May be null.
   */
  public EntrustEventReason getMgmtReqReason() {

    return (this.mgmtReqReason);
  }

  /** Set the optional management request reason. This may be null.
   *
   * @param mgmtReqReason The optional management request reason. This may be null.
   */
  public void setMgmtReqReason(
    final EntrustEventReason mgmtReqReason
  ) {

    this.mgmtReqReason = mgmtReqReason;
  }

  /** Return the optional latest X.509 certificate. This may be null.
   *
   * @return The optional latest X.509 certificate. May be null.
   */
  public X509Certificate getLatestCert() {

    return (this.latestCert);
  }

  /** Set the optional latest X.509 certificate. This may be null.
   *
   * @param latestCert The optional latest X.509 certificate. This may be null.
   */
  public void setLatestCert(
    final X509Certificate latestCert
  ) {

    this.latestCert = latestCert;
  }

  /** Return the optional stream index. This may be null.
   *
   * @return The optional stream index. May be null.
   */
  public Integer getStreamIndex() {

    return (this.streamIndex);
  }

  /** Set the optional stream index. This may be null.
   *
   * @param streamIndex The optional stream index. This may be null.
   */
  public void setStreamIndex(
    final Integer streamIndex
  ) {

    this.streamIndex = streamIndex;
  }


  // -----------------------------------------------------------------------------------------------------------------
  //                     C A R D M S K E Y M G M T I N F O   -   E N C O D E   /   D E C O D E
  // -----------------------------------------------------------------------------------------------------------------
  /** Decode the input ASN.1 object into an CardMSKeyMgmtInfo structure. If successful, the CardMSKeyMgmtInfo object is
   * populated with the results of the decoding operation.
   *
   * <pre>
   * CardMSKeyMgmtInfo ::= SEQUENCE {
   *     certTypeId   EntrustCertInfoId,
   *     certDefnId   EntrustCertInfoId,
   *     mgmtReqReason [0] EXPLICIT EntrustEventReason 		OPTIONAL,
   *     derEncodedLatestCert [1] EXPLICIT OCTET STRING 		OPTIONAL,
   *     streamIndex  [2] EXPLICIT INTEGER 				OPTIONAL
   * }
   * </pre>
   *
   * @param asn1Object The ASN.1 encoded data that must follow the ASN.1 format for an CardMSKeyMgmtInfo
   *        structure. This is required (cannot be null).
   *
   * @exception iaik.asn1.CodingException If the ASN.1 encoded object does not represent a valid CardMSKeyMgmtInfo
   *            structure.
   */
  public void decode(
    final ASN1Object asn1Object
  )
  throws iaik.asn1.CodingException {

    if (asn1Object == null) {
      throw new IllegalArgumentException("An ASN.1 object is required (cannot be null)");
    }

    // Initialise to null the optional content of this ASN.1 object.
    this.mgmtReqReason = null;
    this.latestCert = null;
    this.streamIndex = null;

    try {
      // The ASN.1 object is expected to be a SEQUENCE.
      final SEQUENCE sequence;
      try {
        sequence = (SEQUENCE)asn1Object;
      }
      catch (Exception exception) {
        throw new iaik.asn1.CodingException("must be a SEQUENCE");
      }

      // The SEQUENCE is expected to contain a minimum number of components.
      final int componentCount = sequence.countComponents();

      // Only an empty SEQUENCE is rejected here. One component passes this check, and its absent
      // second component then causes an error in the certDefnId step.
      if (componentCount < 1) {
        throw new iaik.asn1.CodingException("not enough components");
      }

      // The limit is two mandatory components plus at most one of each of the three optional ones.
      if (componentCount > 5) {
        throw new iaik.asn1.CodingException("too many components");
      }

      // After the two mandatory reads this index is 2, which is where the scan for optional
      // components begins.
      int certTypeIndex = 0;

      // Get and decode the mandatory 'certTypeId' component (EntrustCertInfoId).
      try {
        this.certTypeId = new EntrustCertInfoId(sequence.getComponentAt(certTypeIndex++));
      }
      catch (Exception exception) {
        throw new iaik.asn1.CodingException("'certTypeId': " + exception.getMessage());
      }

      // Get and decode the mandatory 'certDefnId' component (EntrustCertInfoId).
      try {
        this.certDefnId = new EntrustCertInfoId(sequence.getComponentAt(certTypeIndex++));
      }
      catch (Exception exception) {
        throw new iaik.asn1.CodingException("'certDefnId': " + exception.getMessage());
      }

      // The optional components may appear in any order. Each tag is accepted at most once, which
      // the null checks in each case enforce.
      for (int optionalIndex = certTypeIndex; optionalIndex < componentCount; optionalIndex++) {
        // Get and decode the optional component. It is expected to be a context-specific class CON_SPEC.
        final CON_SPEC param;
        try {
          // The type coercion will fail if the component is not a CON_SPEC.
          param = (CON_SPEC) sequence.getComponentAt(optionalIndex);
        }
        catch (Exception exception) {
          throw new iaik.asn1.CodingException("optional components must be CON_SPECs");
        }

	byte[] derEncodedLatestCert;

        // The tag number alone decides which field a component fills. The constants must match the
        // ones toASN1Object writes.
        final int tagValue = param.getAsnType().getTag();
        switch (tagValue) {
        case mgmtReqReasonTag:
          if (this.mgmtReqReason != null) {
            throw new iaik.asn1.CodingException("structure contains multiple 'mgmtReqReason' components");
          }

          try {
            // With EXPLICIT tagging the CON_SPEC wraps the inner value, which is unwrapped here
            // before it is parsed.
            this.mgmtReqReason = new EntrustEventReason((ASN1Object)param.getValue());
          }
          catch (Exception exception) {
            throw new iaik.asn1.CodingException("'mgmtReqReason': " + exception.toString());
          }
          break;

	case derEncodedLatestCertTag:
          // There must not already be a 'latestCert' entry.
          if (this.latestCert != null) {
            throw new iaik.asn1.CodingException(
              "structure contains multiple 'derEncodedLatestCert' components"
            );
          }

	  // This will fail if the DER encoded X.509 certificate was not wrapped inside a 'OCTET_STRING' byte array.
          try {
            // The certificate is carried as DER bytes inside an OCTET STRING, not as a nested
            // certificate SEQUENCE. It is therefore decoded in two steps.
            derEncodedLatestCert = (byte[]) ((OCTET_STRING)param.getValue()).getValue();
          }
          catch (Exception exception) {
	    // This exception, like the others in this loop, is caught by the handler below and given
	    // the class-name prefix.
	    throw new CodingException("'derEncodedLatestCert' must be an OCTET_STRING");
	  }

          // Attempt to build a X.509 certificate from the DER encoded byte array.
          try {
	    this.latestCert = new X509Certificate(derEncodedLatestCert);
          }
	  catch (CertificateException exception) {
	    throw new CodingException(
              "'derEncodedLatestCert' must represent a DER encoded X.509 certificate: " + exception.getMessage()
            );
	  }
          break;

        case streamIndexTag:
	  if (this.streamIndex != null) {
	    throw new CodingException("structure contains multiple 'streamIndex' components");
	  }

          // This will fail if the input parameter is not an INTEGER.
          try {
            // intValue keeps only the low 32 bits of the BigInteger. For example, 2^32 + 5 decodes
            // to 5.
            this.streamIndex = new Integer(((BigInteger)((INTEGER)param.getValue()).getValue()).intValue());
          }
          catch (Exception exception) {
	    throw new CodingException("'streamIndex' must be an INTEGER");
	  }
          break;

        default:
	  // Any tag other than 0, 1 or 2 makes the whole structure invalid.
	  throw new CodingException("invalid component tag '" + tagValue + "'");
        }
      }
    }
    catch (iaik.asn1.CodingException exception) {
      // Every decode failure is re-thrown with this class name in front. The enclosing structure's
      // decode then adds its own prefix.
      throw new iaik.asn1.CodingException(
        "CardMSKeyMgmtInfo decode error - " + exception.getMessage()
      );
    }
  }

  /** Return the CardMSKeyMgmtInfo information encoded as a Java ASN1Object.
   *
   * @return The mandatory ASN1Object (will not be null).
   */
  public ASN1Object toASN1Object() {

    final SEQUENCE sequence = new SEQUENCE();

    // The mandatory identifiers come first, in the same order decode reads them.
    sequence.addComponent(this.certTypeId.toASN1Object());
    sequence.addComponent(this.certDefnId.toASN1Object());

    // Optional components are written only when set, always in the order 0, 1, 2. decode accepts
    // any order, so that order is not required for a round trip.
    if (this.mgmtReqReason != null) {
      sequence.addComponent(new CON_SPEC(mgmtReqReasonTag, this.mgmtReqReason.toASN1Object()));
    }

    if (this.latestCert != null) {
      // The certificate is DER encoded and wrapped in an OCTET STRING, matching the two-step
      // unwrapping in decode.
      sequence.addComponent(new CON_SPEC(derEncodedLatestCertTag, new OCTET_STRING(DerCoder.encode(this.latestCert.toASN1Object()))));
    }

    if (this.streamIndex != null) {
      sequence.addComponent(new CON_SPEC(streamIndexTag, new INTEGER(this.streamIndex.intValue())));
    }

    return (sequence);
  }

  /** Return the CardMSKeyMgmtInfo information encoded as a descriptive string.
   *
   * @return The string (will not be null).
   */
  public String toString() {

    return (ASN1.print(this.toASN1Object()));
  }
}
