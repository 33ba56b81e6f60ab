package COM.velderia.api.client;

/**
 * This exception is generated if a filter fails while it is evaluated.
 */
public class BrokerFilterRuntimeException extends BrokerException
{
  // Package constructor
  BrokerFilterRuntimeException(int ex_id, int minor)
  {
    super(ex_id, FILTER_RUNTIME_EX, minor);
  }

  // Package constructor
  BrokerFilterRuntimeException(int ex_id, int minor, String func)
  {
    super(ex_id, FILTER_RUNTIME_EX, minor);
    this.func = func;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // One func string fills both func and regexp_error; when it is null neither field is
      // written.
      if (func != null)
      {
        event_block.setUCStringField("func", func);
        event_block.setUCStringField("regexp_error", func);
      }
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String func;
}
