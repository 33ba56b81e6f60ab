package COM.velderia.api.client;

/**
 * This exception is generated if the broker did not answer in time.
 */
public class BrokerTimeoutException extends BrokerException
{
  // Package constructor
  BrokerTimeoutException(int ex_id, int minor)
  {
    super(ex_id, TIMEOUT_EX, minor);
  }

  // Package constructor
  BrokerTimeoutException(int ex_id, int minor, String host, int port)
  {
    // The two-argument constructor leaves host null and port 0.
    super(ex_id, TIMEOUT_EX, minor);
    this.host = host;
    this.port = port;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      if (host != null)
        event_block.setUCStringField("host", host);
      // Port is always written, so a timeout built without a host still gets port 0.
      event_block.setIntegerField("port", port);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String host;
  private int port;
}
