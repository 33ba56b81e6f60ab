package COM.velderia.api.client;

/**
 * This exception is generated if a transaction is unknown or not valid.
 */
public class BrokerInvalidTxException extends BrokerException
{
  // Package constructor
  BrokerInvalidTxException(int ex_id, int minor)
  {
    // No id is given here, so the id field is reported as zero.
    super(ex_id, INVALID_TRANSACTION_EX, minor);
  }

  // Package constructor
  BrokerInvalidTxException(int ex_id, int minor, long id)
  {
    super(ex_id, INVALID_TRANSACTION_EX, minor);
    this.id = id;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // The id is always written, even for an exception built without one.
      event_block.setLongField("id", id);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private long id;
}
