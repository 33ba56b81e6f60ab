package COM.velderia.api.client;

/** 
 * This exception is generated if a field to an interface member is out of 
 * the range of valid values for that field.
 */
public class BrokerOutOfRangeException extends BrokerException
{
  // Package constructor
  BrokerOutOfRangeException(int ex_id, int minor)
  {
    super(ex_id, OUT_OF_RANGE_EX, minor);
    // Without a field name an empty string is recorded instead of null.
    name = "";
  }

  // Package constructor
  BrokerOutOfRangeException(int ex_id, int minor, String field_name)
  {
    super(ex_id, OUT_OF_RANGE_EX, minor);
    name = field_name;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // The field_name field is always written, whatever the minor code.
      event_block.setUCStringField("field_name", name);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String name;
}
