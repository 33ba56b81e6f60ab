package COM.velderia.api.client;

/**
 * This exception is generated if the SSL handshake with a territory broker fails.
 */
public class BrokerSSLTerritoryException extends BrokerException
{
  // Package constructor
  BrokerSSLTerritoryException(int ex_id, int minor, String host, int port)
  {
    super(ex_id, SSL_TERRITORY_EX, minor);
    this.host = host;
    this.port = port;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // Host is added only when non-null. Port is always written.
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
