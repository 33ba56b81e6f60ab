package COM.velderia.api.client;

/**
 * This exception is generated if a wait was interrupted.
 */
public class BrokerInterruptedException extends BrokerException
{
  // Package constructor
  BrokerInterruptedException(int ex_id, int minor)
  {
    // Carries no detail values, so there is no fillEvent override here.
    super(ex_id, INTERRUPTED_EX, minor);
  }

}
