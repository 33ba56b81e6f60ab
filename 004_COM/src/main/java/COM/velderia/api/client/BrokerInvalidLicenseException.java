package COM.velderia.api.client;

/**
 * This exception is generated if the broker licence is not valid.
 */
public class BrokerInvalidLicenseException extends BrokerException
{
  // Package constructor
  BrokerInvalidLicenseException(int ex_id, int minor)
  {
    // No detail values are kept; only the kind and minor code are passed up.
    super(ex_id, INVALID_LICENSE_EX, minor);
  }

}
