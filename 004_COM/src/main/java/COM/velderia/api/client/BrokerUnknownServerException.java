package COM.velderia.api.client;

/**
 * This exception is generated if no broker server runs on the port.
 */
public class BrokerUnknownServerException extends BrokerException
{
  // Package constructor
  BrokerUnknownServerException(int ex_id, int minor, int port)
  {
    super(ex_id, UNKNOWN_SERVER_EX, minor);
    this.port = port;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // The port is always written because an int cannot be absent; zero is written as it is.
      event_block.setIntegerField("port", port);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private int port;
}
