package COM.velderia.api.client;

/**
 * This exception is generated if the client or broker is in a state that does not allow the operation.
 */
public class BrokerBadStateException extends BrokerException
{
  // Package constructor
  BrokerBadStateException(int ex_id, int minor)
  {
    super(ex_id, BAD_STATE_EX, minor);
  }

  // Package constructor
  BrokerBadStateException(int ex_id, int minor, String client_id, int session_id, BrokerDate lock_time)
  {
    // The short constructor leaves client_id and lock_time null and session_id at 0.
    super(ex_id, BAD_STATE_EX, minor);
    this.client_id = client_id;
    this.session_id = session_id;
    this.lock_time = lock_time;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    // If one setter throws, the fields after it are left out of the event.
    try
    {
      // Null values are left out of the event. session_id is always written, and is 0 when it was
      // not given.
      if (client_id != null)
        event_block.setUCStringField("client_id", client_id);
      event_block.setIntegerField("session_id", session_id);
      if (lock_time != null)
        event_block.setDateField("lock_time", lock_time);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String client_id;
  private int session_id;
  private BrokerDate lock_time;
}
