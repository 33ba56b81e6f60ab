package COM.velderia.api.client;

/**
 * This exception is generated if a field is used with a type other than its own.
 */
public class BrokerFieldTypeMismatchException extends BrokerException
{
  // Package constructor
  BrokerFieldTypeMismatchException(int ex_id, int minor)
  {
    // This form leaves field_name null and type 0.
    super(ex_id, FIELD_TYPE_MISMATCH_EX, minor);
  }

  // Package constructor
  BrokerFieldTypeMismatchException(int ex_id, int minor, String field_name)
  {
    super(ex_id, FIELD_TYPE_MISMATCH_EX, minor);
    this.field_name = field_name;
  }

  // Package constructor
  BrokerFieldTypeMismatchException(int ex_id, int minor, String field_name, short type)
  {
    super(ex_id, FIELD_TYPE_MISMATCH_EX, minor);
    this.field_name = field_name;
    this.type = type;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // A null field name leaves field_name unset, and setter errors are swallowed so filling
      // never throws.
      if (field_name != null)
        event_block.setUCStringField("field_name", field_name);
      // The type is always written, including 0 from the constructors that take none.
      setTypeField(event_block, "type", type);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String field_name;
  private short type;
}
