package COM.velderia.api.client;

/**
 * This exception is generated if an access control list is not valid.
 */
public class BrokerInvalidAccessListException extends BrokerException
{
  // Package constructor
  BrokerInvalidAccessListException(int ex_id, int minor)
  {
    // No detail values are kept; only the kind and minor code are passed up.
    super(ex_id, INVALID_ACCESS_LIST_EX, minor);
  }

}
