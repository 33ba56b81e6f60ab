package COM.velderia.api.client;

/**
 * This exception is generated if publishing is paused on the broker.
 */
public class BrokerPublishPauseException extends BrokerException
{
  // Package constructor
  BrokerPublishPauseException(int ex_id, int minor)
  {
    super(ex_id, PUBLISH_PAUSE_EX, minor);
  }

}
