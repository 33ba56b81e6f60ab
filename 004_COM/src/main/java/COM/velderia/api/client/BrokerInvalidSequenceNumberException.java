package COM.velderia.api.client;

/**
 * This exception is generated if a publish sequence number is not valid.
 */
public class BrokerInvalidSequenceNumberException extends BrokerException
{
  // Package constructor
  BrokerInvalidSequenceNumberException(int ex_id, int minor)
  {
    // No number is given here, so seqn stays zero.
    super(ex_id, INVALID_SEQN_NUMBER_EX, minor);
  }

  // Package constructor
  BrokerInvalidSequenceNumberException(int ex_id, int minor, long seqn)
  {
    super(ex_id, INVALID_SEQN_NUMBER_EX, minor);
    this.seqn = seqn;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // Written unconditionally, so an exception made without a number reports seqn as zero.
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
