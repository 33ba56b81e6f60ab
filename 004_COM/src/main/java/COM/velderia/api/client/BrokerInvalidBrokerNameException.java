package COM.velderia.api.client;

/**
 * This exception is generated if a broker name is not valid.
 */
public class BrokerInvalidBrokerNameException extends BrokerException
{
  // Package constructor
  BrokerInvalidBrokerNameException(int ex_id, int minor, String broker)
  {
    super(ex_id, INVALID_BROKER_NAME_EX, minor);
    this.broker = broker;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // A null broker name leaves the broker field out of the event rather than writing an empty
      // one.
      if (broker != null)
        event_block.setUCStringField("broker", broker);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String broker;
}
