package COM.velderia.api.client;

/**
 * This exception is generated if a client queue browser operation fails.
 */
public class BrokerClientQueueBrowserException extends BrokerException
{
  // Package constructor
  BrokerClientQueueBrowserException(int ex_id, int minor)
  {
    super(ex_id, QUEUE_BROWSER_EX, minor);
  }

  // Package constructor
  BrokerClientQueueBrowserException(int ex_id, int minor, long seqn)
  {
    super(ex_id, QUEUE_BROWSER_EX, minor);
    this.seqn = seqn;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // seqn is always written; it is 0 when the exception was made without one.
      event_block.setLongField("seqn", seqn);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private long seqn;
}
