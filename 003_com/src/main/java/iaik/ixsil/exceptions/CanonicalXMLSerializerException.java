package iaik.ixsil.exceptions;

/** An IXSILException of the CanonicalXMLSerializer part; the message comes from the message bundle. */
public class CanonicalXMLSerializerException extends IXSILException {

  /**
   * messageId names the serializer message in the bundle; the other forms add parameters for it
   * and a wrapped throwable.
   */
  public CanonicalXMLSerializerException(String messageId) {
    super(messageId);
  }

  public CanonicalXMLSerializerException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public CanonicalXMLSerializerException(String messageId, Object[] parameters) {
    super(messageId, parameters);
  }

  public CanonicalXMLSerializerException(String messageId, Object[] parameters, Throwable wrappedThrowable) {
    super(messageId, parameters, wrappedThrowable);
  }
}
