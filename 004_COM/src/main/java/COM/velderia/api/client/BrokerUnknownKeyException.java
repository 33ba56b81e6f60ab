package COM.velderia.api.client;

/**
 * This exception is generated if the key is unknown.
 */
public class BrokerUnknownKeyException extends BrokerException
{
  // Package constructor
  BrokerUnknownKeyException(int ex_id, int minor, String key)
  {
    super(ex_id, UNKNOWN_KEY_EX, minor);
    this.key = key;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // A null key adds no field; a failure while setting it is dropped without notice.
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
