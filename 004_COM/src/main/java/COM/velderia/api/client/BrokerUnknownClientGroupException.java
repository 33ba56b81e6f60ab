package COM.velderia.api.client;

/**
 * This exception is generated if the client group is unknown.
 */
public class BrokerUnknownClientGroupException extends BrokerException
{
  // Package constructor
  BrokerUnknownClientGroupException(int ex_id, int minor, String group)
  {
    super(ex_id, UNKNOWN_CLIENT_GROUP_EX, minor);
    this.group = group;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    // A null group adds no field; a failure while setting it is dropped, and the event goes out
    // without the group.
    try
    {
      if (group != null)
        event_block.setUCStringField("group", group);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String group;
}
