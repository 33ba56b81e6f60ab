package COM.velderia.api.client;

/**
 * This exception is generated if the infoset is unknown.
 */
public class BrokerUnknownInfosetException extends BrokerException
{
  // Package constructor
  BrokerUnknownInfosetException(int ex_id, int minor, String infoset_name, String etype)
  {
    super(ex_id, UNKNOWN_INFOSET_EX, minor);
    this.infoset_name = infoset_name;
    this.etype = etype;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // Each name is added on its own, so a null infoset name still lets the event type through,
      // and the reverse.
      if (infoset_name != null)
        event_block.setUCStringField("infoset_name", infoset_name);
      if (etype != null)
        event_block.setUCStringField("etype", etype);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String infoset_name;
  private String etype;
}
