package COM.velderia.api.client;

/**
 * This exception is generated if the broker answered with something the protocol does not allow.
 */
public class BrokerProtocolException extends BrokerException
{
  // Package constructor
  BrokerProtocolException(int ex_id, int minor)
  {
    super(ex_id, PROTOCOL_EX, minor);
  }

}
