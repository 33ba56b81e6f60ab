package COM.velderia.api.client;

/**
 * This exception is generated if a certificate or key store file cannot be found.
 */
public class BrokerFileNotFoundException extends BrokerException
{
  // Package constructor
  BrokerFileNotFoundException(int ex_id, int minor, String cert_file)
  {
    super(ex_id, FILE_NOT_FOUND_EX, minor);
    this.cert_file = cert_file;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // The cert_file field is written only when a file name was given; a null name leaves it out
      // of the event.
      if (cert_file != null)
        event_block.setUCStringField("cert_file", cert_file);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String cert_file;
}
