package COM.velderia.api.client;

/**
 * This exception is generated if the client id is unknown.
 */
public class BrokerUnknownClientIdException extends BrokerException
{
  // Package constructor
  BrokerUnknownClientIdException(int ex_id, int minor, String client_id)
  {
    super(ex_id, UNKNOWN_CLIENT_ID_EX, minor);
    this.client_id = client_id;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    // A null client id adds no field; a failure while setting it is dropped, and the event goes
    // out without it.
    try
    {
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
