package COM.velderia.api.client;

/**
 * This exception is generated if a type definition is not valid.
 */
public class BrokerInvalidTypeDefException extends BrokerException
{
  // Package constructor
  BrokerInvalidTypeDefException(int ex_id, int minor)
  {
    super(ex_id, INVALID_TYPE_DEF_EX, minor);
  }

  // Package constructor
  BrokerInvalidTypeDefException(int ex_id, int minor, String type_name)
  {
    super(ex_id, INVALID_TYPE_DEF_EX, minor);
    this.type_name = type_name;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // The first constructor leaves type_name null, and in that case no type_name field is
      // written to the event.
      if (type_name != null)
        event_block.setUCStringField("type_name", type_name);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String type_name;
}
