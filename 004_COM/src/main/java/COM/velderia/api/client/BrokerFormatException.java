package COM.velderia.api.client;

/**
 * This exception is generated if a format string is not valid.
 */
public class BrokerFormatException extends BrokerException
{
  // Package constructor
  BrokerFormatException(int ex_id, int minor)
  {
    // Carries no detail values, so there is no fillEvent override here.
    super(ex_id, FORMAT_EX, minor);
  }

}
