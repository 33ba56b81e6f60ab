package COM.velderia.api.client;

/**
 * This exception is generated if a platform info key is not valid.
 */
public class BrokerInvalidPlatformKeyException extends BrokerException
{
  // Package constructor
  BrokerInvalidPlatformKeyException(int ex_id, int minor, String key)
  {
    super(ex_id, INVALID_PLATFORM_KEY_EX, minor);
    this.key = key;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // A null key leaves the key field out of the event rather than writing an empty one.
      if (key != null)
        event_block.setUCStringField("key", key);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String key;
}
