package COM.velderia.api.client;

/**
 * This exception is generated if a log configuration is not valid.
 */
public class BrokerInvalidLogConfigException extends BrokerException
{
  // Package constructor
  BrokerInvalidLogConfigException(int ex_id, int minor, String name)
  {
    super(ex_id, INVALID_LOG_CONFIG_EX, minor);
    this.name = name;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // A null name leaves the name field out of the event rather than writing an empty one.
      if (name != null)
        event_block.setUCStringField("name", name);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String name;
}
