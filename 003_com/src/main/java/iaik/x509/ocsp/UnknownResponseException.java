package iaik.x509.ocsp;

import iaik.asn1.ObjectID;

/** Thrown for an OCSP response of a type this library does not handle. */
public class UnknownResponseException extends OCSPException {

  private final ObjectID responseType;
  private final byte[] unknownResponse;

  public UnknownResponseException(String message, ObjectID responseType, byte[] unknownResponse) {
    super(message);
    this.responseType = responseType;
    // The raw bytes are kept so a caller can decode a response type this library does not parse.
    this.unknownResponse = unknownResponse;
  }

  public ObjectID getResponseType() {
    return responseType;
  }

  /** Returns the encoded response of the unknown type. */
  public byte[] getUnknownResponse() {
    // Returns the stored array itself, not a copy.
    return unknownResponse;
  }
}
