package COM.velderia.api.client;

/** 
 * This exception is generated if the operation requested 
 * by the client is unsupported.
 */
public class BrokerNotImplementedException extends BrokerException
{
  // Package constructor
  BrokerNotImplementedException(int ex_id, int minor)
  {
    // Major code 110 identifies this exception type.
    super(ex_id, NOT_IMPLEMENTED_EX, minor);
  }
}
