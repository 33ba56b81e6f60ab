package COM.velderia.api.client;

/**
 * This exception is generated if the event type is unknown.
 */
public class BrokerUnknownEventTypeException extends BrokerException
{
  // Package constructor
  BrokerUnknownEventTypeException(int ex_id, int minor, String etype)
  {
    super(ex_id, UNKNOWN_EVENT_TYPE_EX, minor);
    this.etype = etype;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      if (etype != null)
      {
        // The same type name goes into both "etype" and "scope_name"; a null type adds neither
        // field.
        event_block.setUCStringField("etype", etype);
        event_block.setUCStringField("scope_name", etype);
      }
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String etype;
}
