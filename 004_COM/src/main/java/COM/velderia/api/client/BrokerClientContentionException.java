package COM.velderia.api.client;

/**
 * This exception is generated if another session holds or conflicts with the client.
 */
public class BrokerClientContentionException extends BrokerException
{
  // Package constructor
  BrokerClientContentionException(int ex_id, int minor)
  {
    super(ex_id, CLIENT_CONTENTION_EX, minor);
  }

  // Package constructor
  BrokerClientContentionException(int ex_id, int minor, String client_id)
  {
    // client_id may be null; fillEvent then leaves the field unset.
    super(ex_id, CLIENT_CONTENTION_EX, minor);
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
