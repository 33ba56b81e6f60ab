package COM.velderia.api.client;

/**
 * This exception is generated if a client with the given id already exists.
 */
public class BrokerClientExistsException extends BrokerException
{
  // Package constructor
  BrokerClientExistsException(int ex_id, int minor, String client_id)
  {
    super(ex_id, CLIENT_EXISTS_EX, minor);
    this.client_id = client_id;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // Only client_id goes into the event, and only when it is set.
      if (client_id != null)
        event_block.setUCStringField("client_id", client_id);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String client_id;
}
