package COM.velderia.api.client;

/**
 * This exception is generated if a field does not exist in the event or type.
 */
public class BrokerFieldNotFoundException extends BrokerException
{
  // Package constructor
  BrokerFieldNotFoundException(int ex_id, int minor, String field_name)
  {
    super(ex_id, FIELD_NOT_FOUND_EX, minor);
    this.field_name = field_name;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // A null field name leaves field_name out of the event. Setter errors are swallowed.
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
