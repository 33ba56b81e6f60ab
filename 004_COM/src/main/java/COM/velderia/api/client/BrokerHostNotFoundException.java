package COM.velderia.api.client;

/**
 * This exception is generated if the broker host name cannot be resolved.
 */
public class BrokerHostNotFoundException extends BrokerException
{
  // Package constructor
  BrokerHostNotFoundException(int ex_id, int minor, String host)
  {
    super(ex_id, HOST_NOT_FOUND_EX, minor);
    this.host = host;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // A null host leaves the host field out of the event rather than writing an empty one.
      if (host != null)
        event_block.setUCStringField("host", host);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String host;
}
