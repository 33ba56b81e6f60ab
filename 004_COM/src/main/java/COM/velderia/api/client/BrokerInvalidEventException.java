package COM.velderia.api.client;

/**
 * This exception is generated if an event is not valid for the operation.
 */
public class BrokerInvalidEventException extends BrokerException
{
  // Package constructor
  BrokerInvalidEventException(int ex_id, int minor)
  {
    // Carries no detail values, so there is no fillEvent override here.
    super(ex_id, INVALID_EVENT_EX, minor);
  }

}
