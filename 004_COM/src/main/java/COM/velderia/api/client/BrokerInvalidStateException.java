package COM.velderia.api.client;

/**
 * This exception is generated if a state value is not valid.
 */
public class BrokerInvalidStateException extends BrokerException
{
  // Package constructor
  BrokerInvalidStateException(int ex_id, int minor)
  {
    // Carries no detail values, so there is no fillEvent override here.
    super(ex_id, INVALID_STATE_EX, minor);
  }

}
