package COM.velderia.api.client;

/**
 * This exception is generated if data received or decoded is corrupt.
 */
public class BrokerCorruptDataException extends BrokerException
{
  // Package constructor
  BrokerCorruptDataException(int ex_id, int minor)
  {
    // Carries nothing beyond the ids, so there is no fillEvent override.
    super(ex_id, CORRUPT_DATA_EX, minor);
  }

}
