package COM.velderia.api.client;

/**
 * This exception is generated if an acknowledgement sequence number is not valid.
 */
public class BrokerInvalidAcknowledgementException extends BrokerException
{
  // Package constructor
  BrokerInvalidAcknowledgementException(int ex_id, int minor)
  {
    // Carries no detail values, so there is no fillEvent override here.
    super(ex_id, INVALID_ACKNOWLEDGEMENT_EX, minor);
  }

}
