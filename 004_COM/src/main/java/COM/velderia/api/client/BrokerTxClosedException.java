package COM.velderia.api.client;

/**
 * This exception is generated if the transaction is already closed.
 */
public class BrokerTxClosedException extends BrokerException
{
  // Package constructor
  BrokerTxClosedException(int ex_id, int minor)
  {
    // Uses the INVALID_TRANSACTION_EX major code; the minor code marks the closed case.
    super(ex_id, INVALID_TRANSACTION_EX, minor);
  }

}
