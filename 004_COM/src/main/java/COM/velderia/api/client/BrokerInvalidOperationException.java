package COM.velderia.api.client;

/**
 * This exception is generated if the operation is not valid here.
 */
public class BrokerInvalidOperationException extends BrokerException
{
  // Package constructor
  BrokerInvalidOperationException(int ex_id, int minor)
  {
    // No detail values are kept; only the kind and minor code are passed up.
    super(ex_id, INVALID_OPERATION_EX, minor);
  }

}
