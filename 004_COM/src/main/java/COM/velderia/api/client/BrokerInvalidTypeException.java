package COM.velderia.api.client;

/**
 * This exception is generated if a field type code is not valid.
 */
public class BrokerInvalidTypeException extends BrokerException
{
  // Package constructor
  BrokerInvalidTypeException(int ex_id, int minor)
  {
    super(ex_id, INVALID_TYPE_EX, minor);
  }

  // Package constructor
  BrokerInvalidTypeException(int ex_id, int minor, short type)
  {
    super(ex_id, INVALID_TYPE_EX, minor);
    this.type = type;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // Written even when the constructor took no type code, in which case it is zero.
      setTypeField(event_block, "type", type);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private short type;
}
