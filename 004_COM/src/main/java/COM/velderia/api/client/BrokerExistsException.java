package COM.velderia.api.client;

/**
 * This exception is generated if a broker with the given name already exists.
 */
public class BrokerExistsException extends BrokerException
{
  // Package constructor
  BrokerExistsException(int ex_id, int minor, String broker)
  {
    super(ex_id, BROKER_EXISTS_EX, minor);
    this.broker = broker;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // A null broker name leaves the field unset, and the setter's exception is swallowed so
      // filling never throws.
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
