package COM.velderia.api.client;

/**
 * This exception is generated if the SSL handshake with a gateway fails.
 */
public class BrokerSSLGatewayException extends BrokerException
{
  // Package constructor
  BrokerSSLGatewayException(int ex_id, int minor, String host, int port)
  {
    super(ex_id, SSL_GATEWAY_EX, minor);
    this.host = host;
    this.port = port;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // Host is added only when non-null. Port is always written, since every constructor sets it.
      if (host != null)
        event_block.setUCStringField("host", host);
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
