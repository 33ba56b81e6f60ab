package COM.velderia.api.client;

/** 
 * This exception is generated if a parameter to an interface member is null and 
 * that parameter cannot be null.
 */
public class BrokerNullParameterException extends BrokerException
{
  // Package constructor
  BrokerNullParameterException(int ex_id, int minor)
  {
    super(ex_id, NULL_PARAMETER_EX, minor);
    // Without a parameter name an empty string is recorded instead of null.
    name = "";
  }

  // Package constructor
  BrokerNullParameterException(int ex_id, int minor, String param)
  {
    super(ex_id, NULL_PARAMETER_EX, minor);
    name = param;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // The param field is always written, whatever the minor code.
      event_block.setUCStringField("param", name);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String name;
}
