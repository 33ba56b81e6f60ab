package COM.velderia.api.client;

/** 
 * This exception is generated if there is no server
 * running at the given host and port.
 */
public class BrokerNotRunningException extends BrokerException
{
  // Package constructor
  BrokerNotRunningException(int ex_id, int minor)
  {
    // Without a host the name is empty and the port stays 0.
    super(ex_id, BROKER_NOT_RUNNING_EX, minor);
    host_name = "";
  }

  // Package constructor
  BrokerNotRunningException(int ex_id, int minor, String host, int new_port)
  {
    super(ex_id, BROKER_NOT_RUNNING_EX, minor);
    host_name = host;
    port = new_port;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // Both fields are always written, whatever the minor code.
      event_block.setUCStringField("host", host_name);
      event_block.setIntegerField("port", port);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String host_name;
  private int port;
}
