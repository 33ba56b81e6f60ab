package COM.velderia.api.client;

/**
 * This exception is generated if a permission is not valid.
 */
public class BrokerInvalidPermissionException extends BrokerException
{
  // Package constructor
  BrokerInvalidPermissionException(int ex_id, int minor)
  {
    // Carries no detail values, so there is no fillEvent override here.
    super(ex_id, INVALID_PERMISSION_EX, minor);
  }

}
