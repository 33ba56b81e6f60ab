package COM.velderia.api.client;

/**
 * This exception is generated if the broker name is unknown on the server.
 */
public class BrokerUnknownBrokerNameException extends BrokerException
{
  // Package constructor
  BrokerUnknownBrokerNameException(int ex_id, int minor)
  {
    super(ex_id, UNKNOWN_BROKER_NAME_EX, minor);
  }

  // Package constructor
  BrokerUnknownBrokerNameException(int ex_id, int minor, String host, int port)
  {
    super(ex_id, UNKNOWN_BROKER_NAME_EX, minor);
    this.host = host;
    this.port = port;
  }

  // Package constructor
  BrokerUnknownBrokerNameException(int ex_id, int minor, String broker, String host, int port)
  {
    super(ex_id, UNKNOWN_BROKER_NAME_EX, minor);
    this.broker = broker;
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
      // Port is always written, and it is 0 when the two-argument constructor was used.
      event_block.setIntegerField("port", port);
      // Only the five-argument constructor sets broker.
      if (broker != null)
        event_block.setUCStringField("broker", broker);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String host;
  private int port;
  private String broker;
}
