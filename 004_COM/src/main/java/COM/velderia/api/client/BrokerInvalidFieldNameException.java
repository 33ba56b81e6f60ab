package COM.velderia.api.client;

/**
 * This exception is generated if a field name is not valid.
 */
public class BrokerInvalidFieldNameException extends BrokerException
{
  // Package constructor
  BrokerInvalidFieldNameException(int ex_id, int minor)
  {
    super(ex_id, INVALID_FIELD_NAME_EX, minor);
  }

  // Package constructor
  BrokerInvalidFieldNameException(int ex_id, int minor, String field_name)
  {
    super(ex_id, INVALID_FIELD_NAME_EX, minor);
    this.field_name = field_name;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // The first constructor leaves field_name null, and in that case no field_name field is
      // written.
      if (field_name != null)
        event_block.setUCStringField("field_name", field_name);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String field_name;
}
