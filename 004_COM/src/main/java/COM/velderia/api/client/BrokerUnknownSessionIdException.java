package COM.velderia.api.client;

/**
 * This exception is generated if the session id is unknown for the client.
 */
public class BrokerUnknownSessionIdException extends BrokerException
{
  // Package constructor
  BrokerUnknownSessionIdException(int ex_id, int minor, String client_id, int session_id)
  {
    super(ex_id, UNKNOWN_SESSION_ID_EX, minor);
    this.client_id = client_id;
    this.session_id = session_id;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      if (client_id != null)
        event_block.setUCStringField("client_id", client_id);
      // The session id is always written, even when the client id was null and left out.
      event_block.setIntegerField("session_id", session_id);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String client_id;
  private int session_id;
}
