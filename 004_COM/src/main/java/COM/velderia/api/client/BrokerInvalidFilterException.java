package COM.velderia.api.client;

/**
 * This exception is generated if a filter string is not valid.
 */
public class BrokerInvalidFilterException extends BrokerException
{
  // Package constructor
  BrokerInvalidFilterException(int ex_id, int minor, String filter)
  {
    super(ex_id, INVALID_FILTER_EX, minor);
    this.filter = filter;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // A null filter string leaves the filter field out of the event rather than writing an empty
      // one.
      if (filter != null)
        event_block.setUCStringField("filter", filter);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String filter;
}
