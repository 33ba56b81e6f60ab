package COM.velderia.api.client;

/**
 * This exception is generated if a client id is not valid.
 */
public class BrokerInvalidClientIdException extends BrokerException
{
  // Package constructor
  BrokerInvalidClientIdException(int ex_id, int minor)
  {
    super(ex_id, INVALID_CLIENT_ID_EX, minor);
  }

  // Package constructor
  BrokerInvalidClientIdException(int ex_id, int minor, String client_id)
  {
    super(ex_id, INVALID_CLIENT_ID_EX, minor);
    this.client_id = client_id;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // The first constructor leaves client_id null, and in that case no client_id field is
      // written to the event.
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
