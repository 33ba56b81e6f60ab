package COM.velderia.api.client;

/**
 * This exception is generated if an event type name is not valid.
 */
public class BrokerInvalidEventTypeNameException extends BrokerException
{
  // Package constructor
  BrokerInvalidEventTypeNameException(int ex_id, int minor, String event_name)
  {
    super(ex_id, INVALID_EVENT_TYPE_NAME_EX, minor);
    this.event_name = event_name;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      if (event_name != null)
      {
        // The name is written under both event_name and etype; a null name sets neither of them.
        event_block.setUCStringField("event_name", event_name);
        event_block.setUCStringField("etype", event_name);
      }
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String event_name;
}
