package COM.velderia.api.client;

/**
 * This exception is generated if the broker reports a failure.
 */
public class BrokerFailureException extends BrokerException
{
  // Package constructor
  BrokerFailureException(int ex_id, int minor)
  {
    // This form leaves code at 0 and fail_string null.
    super(ex_id, BROKER_FAILURE_EX, minor);
  }

  // Package constructor
  BrokerFailureException(int ex_id, int minor, int code, String fail_string)
  {
    super(ex_id, BROKER_FAILURE_EX, minor);
    this.code = code;
    this.fail_string = fail_string;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // The code is always set, 0 if none was given. fail_string is set only when present.
      event_block.setIntegerField("code", code);
      if (fail_string != null)
        event_block.setUCStringField("fail_string", fail_string);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private int code;
  private String fail_string;
}
