package COM.velderia.api.client;

/**
 * This exception is generated if the broker does not support the operation or protocol version.
 */
public class BrokerIncompatibleVersionException extends BrokerException
{
  // Package constructor
  BrokerIncompatibleVersionException(int ex_id, int minor)
  {
    // No detail values are kept; only the kind and minor code are passed up.
    super(ex_id, INCOMPATIBLE_VERSION_EX, minor);
  }

}
