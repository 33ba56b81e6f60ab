package COM.velderia.api.client;

/**
 * This exception is generated if the communication with the broker fails.
 */
public class BrokerCommFailureException extends BrokerException
{
  // Package constructor
  BrokerCommFailureException(int ex_id, int minor, String host)
  {
    // port stays 0 unless the port constructor is used.
    super(ex_id, COMM_FAILURE_EX, minor);
    this.host = host;
  }

  // Package constructor
  BrokerCommFailureException(int ex_id, int minor, String host, int port)
  {
    super(ex_id, COMM_FAILURE_EX, minor);
    this.host = host;
    this.port = port;
  }

  // Package constructor
  BrokerCommFailureException(int ex_id, int minor, String host, String errstring)
  {
    super(ex_id, COMM_FAILURE_EX, minor);
    this.host = host;
    this.errstring = errstring;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      if (host != null)
        event_block.setUCStringField("host", host);
      // port is always written, as 0 when none was given; host and errstring are written only when
      // set.
      event_block.setIntegerField("port", port);
      if (errstring != null)
        event_block.setUCStringField("errstring", errstring);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String host;
  private int port;
  private String errstring;
}
