package COM.velderia.api.client;

/**
 * This exception is generated if a name is not valid.
 */
public class BrokerInvalidNameException extends BrokerException
{
  // Package constructor
  BrokerInvalidNameException(int ex_id, int minor)
  {
    // Carries no detail values, so there is no fillEvent override here.
    super(ex_id, INVALID_NAME_EX, minor);
  }

}
