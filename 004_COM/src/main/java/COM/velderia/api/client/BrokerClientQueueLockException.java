package COM.velderia.api.client;

/**
 * This exception is generated if a client queue lock cannot be had or used.
 */
public class BrokerClientQueueLockException extends BrokerException
{
  // Package constructor
  BrokerClientQueueLockException(int ex_id, int minor)
  {
    // fillEvent is not overridden, so no extra fields go into the event.
    super(ex_id, INVALID_CLIENTQUEUELOCK_EX, minor);
  }

}
