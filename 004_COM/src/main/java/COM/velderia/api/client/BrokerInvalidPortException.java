package COM.velderia.api.client;

/**
 * This exception is generated if a port number is not valid.
 */
public class BrokerInvalidPortException extends BrokerException
{
  // Package constructor
  BrokerInvalidPortException(int ex_id, int minor)
  {
    // No port is given here, so port stays null and fillEvent writes no port field.
    super(ex_id, INVALID_PORT_EX, minor);
  }

  // Package constructor
  BrokerInvalidPortException(int ex_id, int minor, String port)
  {
    super(ex_id, INVALID_PORT_EX, minor);
    // The port is kept as the text given, not as a number.
    this.port = port;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      if (port != null)
        event_block.setUCStringField("port", port);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String port;
}
