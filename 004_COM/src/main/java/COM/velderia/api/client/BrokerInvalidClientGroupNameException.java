package COM.velderia.api.client;

/**
 * This exception is generated if a client group name is not valid.
 */
public class BrokerInvalidClientGroupNameException extends BrokerException
{
  // Package constructor
  BrokerInvalidClientGroupNameException(int ex_id, int minor, String group)
  {
    super(ex_id, INVALID_CLIENT_GROUP_NAME_EX, minor);
    this.group = group;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // A null group name leaves the group field out of the event rather than writing an empty
      // one.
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
