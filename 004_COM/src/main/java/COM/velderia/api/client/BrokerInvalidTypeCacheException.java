package COM.velderia.api.client;

/**
 * This exception is generated if the type cache is not valid.
 */
public class BrokerInvalidTypeCacheException extends BrokerException
{
  // Package constructor
  BrokerInvalidTypeCacheException(int ex_id, int minor)
  {
    // No detail values are kept; only the kind and minor code are passed up.
    super(ex_id, INVALID_TYPE_CACHE_EX, minor);
  }

}
