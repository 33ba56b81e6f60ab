package COM.velderia.api.client;

/**
 * This exception is generated if the client was destroyed or disconnected.
 */
public class BrokerInvalidClientException extends BrokerException
{
  // Package constructor
  BrokerInvalidClientException(int ex_id, int minor)
  {
    // No detail values are kept; only the kind and minor code are passed up.
    super(ex_id, INVALID_CLIENT_EX, minor);
  }

}
