package COM.velderia.api.client;

/**
 * This exception is generated if the cluster publisher cannot publish or connect.
 */
public class BrokerClusterPublisherException extends BrokerException
{
  // Package constructor
  BrokerClusterPublisherException(int ex_id, int minor)
  {
    super(ex_id, CLUSTER_PUBLISHER_EX, minor);
  }

  // Package constructor
  BrokerClusterPublisherException(int ex_id, int minor, String broker)
  {
    super(ex_id, CLUSTER_PUBLISHER_EX, minor);
    this.broker = broker;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // Only the broker name goes into the event, and only when it is set.
      if (broker != null)
        event_block.setUCStringField("broker", broker);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String broker;
}
