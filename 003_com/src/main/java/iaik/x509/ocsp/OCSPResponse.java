package iaik.x509.ocsp;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ENUMERATED;
import iaik.asn1.ObjectID;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/** An OCSP response: a status and, when successful, a response of some type. */
public class OCSPResponse {

  public static final int successful = 0;
  public static final int malformedRequest = 1;
  public static final int internalError = 2;
  public static final int tryLater = 3;
  /**
   * Value 4 is not used by the protocol, so there is no constant for it.
   */
  public static final int sigRequired = 5;
  public static final int unauthorized = 6;

  private byte[] encoded;
  private int responseStatus;
  private ObjectID responseType;
  private byte[] response;

  public OCSPResponse(byte[] encoding) throws CodingException {
    decode(DerCoder.decode(encoding));
  }

  public OCSPResponse(InputStream is) throws IOException, CodingException {
    decode(DerCoder.decode(is));
  }

  private void decode(ASN1Object obj) throws CodingException {
    try {
      // The ENUMERATED value is kept as an int even when it matches none of the constants.
      responseStatus = ((BigInteger) ((ENUMERATED) obj.getComponentAt(0)).getValue()).intValue();
      // responseBytes [0] holds the response type OID and then the OCTET STRING content. When it
      // is absent, responseType and response stay null.
      if (obj.countComponents() > 1) {
        ASN1Object bytes = (ASN1Object) ((CON_SPEC) obj.getComponentAt(1)).getValue();
        responseType = (ObjectID) bytes.getComponentAt(0);
        response = (byte[]) bytes.getComponentAt(1).getValue();
      }
      // The encoding is rebuilt from the decoded tree and kept for getEncoded() and writeTo().
      encoded = DerCoder.encode(obj);
    } catch (ClassCastException | IndexOutOfBoundsException ex) {
      throw new CodingException("Invalid OCSP response: " + ex);
    }
  }

  public int getResponseStatus() {
    return responseStatus;
  }

  public ObjectID getResponseType() {
    return responseType;
  }

  /**
   * Returns the response: a BasicOCSPResponse, or null if the status is not successful.
   *
   * @exception UnknownResponseException for a response of another type
   */
  public BasicOCSPResponse getResponse() throws UnknownResponseException, CodingException {
    // Without responseBytes there is no response, whatever the status says.
    if (response == null)
      return null;
    if (!BasicOCSPResponse.responseType.equals(responseType))
      throw new UnknownResponseException("Unknown response type " + responseType, responseType,
          response);
    return new BasicOCSPResponse(response);
  }

  public byte[] getEncoded() {
    // Returns a copy, so callers cannot change the stored encoding.
    return encoded.clone();
  }

  public void writeTo(OutputStream os) throws IOException {
    os.write(encoded);
  }
}
