package COM.velderia.api.client;

/**
 * This exception is generated if a security check fails.
 */
public class BrokerSecurityException extends BrokerException
{
  // Package constructor
  BrokerSecurityException(int ex_id, int minor)
  {
    super(ex_id, SECURITY_EX, minor);
  }

  // Package constructor
  BrokerSecurityException(int ex_id, int minor, String host)
  {
    super(ex_id, SECURITY_EX, minor);
    // Only this constructor sets host. Without it, fillEvent adds no field.
    this.host = host;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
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
