package COM.velderia.api.client;

/**
 * This exception is generated if the SSL configuration is not valid.
 */
public class BrokerSSLConfigException extends BrokerException
{
  // Package constructor
  BrokerSSLConfigException(int ex_id, int minor)
  {
    super(ex_id, SSL_CONFIGURATION_EX, minor);
  }

  // Package constructor
  BrokerSSLConfigException(int ex_id, int minor, String value)
  {
    super(ex_id, SSL_CONFIGURATION_EX, minor);
    this.value = value;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // Only the three-argument constructor sets value. With the two-argument one it stays null
      // and no field is added.
      if (value != null)
        event_block.setUCStringField("value", value);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String value;
}
