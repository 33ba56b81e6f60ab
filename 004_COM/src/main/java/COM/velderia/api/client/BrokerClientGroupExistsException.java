package COM.velderia.api.client;

/**
 * This exception is generated if a client group with the given name already exists.
 */
public class BrokerClientGroupExistsException extends BrokerException
{
  // Package constructor
  BrokerClientGroupExistsException(int ex_id, int minor, String group)
  {
    super(ex_id, CLIENT_GROUP_EXISTS_EX, minor);
    this.group = group;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // Only the group name goes into the event, and only when it is set.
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
