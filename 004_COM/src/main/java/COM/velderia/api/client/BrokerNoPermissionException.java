/*
 * Carries a permission-denied error with up to two strings and an optional port, then copies them
 * into an event. The constructors store the strings as msg1 and msg2 and sometimes the port.
 * fillEvent picks the event field names from the minor code, so what msg1 means depends on which
 * minor code the thrower chose. Minor codes not listed add no fields.
 */
package COM.velderia.api.client;

/** 
 * This exception is generated if the user does not have the permissions
 * required to perform the operation.
 */
public class BrokerNoPermissionException extends BrokerException
{
  // Package constructor
  BrokerNoPermissionException(int ex_id, int minor)
  {
    super(ex_id, NO_PERMISSION_EX, minor);
    // Both messages default to empty strings, so this constructor never leaves a null for
    // fillEvent to copy.
    msg1 = "";
    msg2 = "";
  }

  // Package constructor
  BrokerNoPermissionException(int ex_id, int minor, String value)
  {
    // Without a port argument, port keeps Java's default of 0, which fillEvent still writes for
    // the two connect minor codes.
    super(ex_id, NO_PERMISSION_EX, minor);
    msg1 = value;
    msg2 = "";
  }

  // Package constructor - with a port number
  BrokerNoPermissionException(int ex_id, int minor, String value, int new_port)
  {
    super(ex_id, NO_PERMISSION_EX, minor);
    msg1 = value;
    msg2 = "";
    port = new_port;
  }

  // Package constructor
  BrokerNoPermissionException(int ex_id, int minor, String broker, String host)
  {
    super(ex_id, NO_PERMISSION_EX, minor);
    msg1 = broker;
    msg2 = host;
  }

  // Package constructor - with a port number
  BrokerNoPermissionException(int ex_id, int minor, String broker, String host,
    int new_port)
  {
    super(ex_id, NO_PERMISSION_EX, minor);
    msg1 = broker;
    msg2 = host;
    port = new_port;
  }


  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    // A BrokerException from any field setter is caught and dropped, leaving the event partly
    // filled.
    try
    {
      if (getMinorCode() == BrokerException.MINOR_CANNOT_CONNECT)
      {
        // Here msg1 is the broker and msg2 the host, as set by the four- and five-argument
        // constructors.
        event_block.setUCStringField("broker",    msg1);
        event_block.setUCStringField("host",      msg2);
        event_block.setIntegerField("port",      port);
      }
      else if (getMinorCode() ==
               BrokerException.MINOR_CANNOT_CONNECT_DEFAULT)
      {
        // The default-connect case reads the host from msg1, matching the (value, port)
        // constructor.
        event_block.setUCStringField("host",      msg1);
        event_block.setIntegerField("port",      port);
      }
      else if (getMinorCode() ==
               BrokerException.MINOR_CANNOT_GET_EVENT_TYPE_INFO ||
               getMinorCode() ==
               BrokerException.MINOR_CANNOT_SUBSCRIBE)
      {
        event_block.setUCStringField("etype", msg1);
      }
      else if (getMinorCode() ==
               BrokerException.MINOR_CANNOT_SET_FIELD ||
               getMinorCode() ==
               BrokerException.MINOR_FIELD_NOT_ACCESSIBLE)
      {
        event_block.setUCStringField("field_name", msg1);
      }
      else if (getMinorCode() ==
               BrokerException.MINOR_CLASS_NOT_ACCESSIBLE ||
               getMinorCode() ==
               BrokerException.MINOR_ABSTRACT_CLASS)
      {
        event_block.setUCStringField("class_name", msg1);
      }
      else if (getMinorCode() ==
               BrokerException.MINOR_PLATFORM_KEY_CHANGE_DENIED)
      {
        event_block.setUCStringField("key", msg1);
      }
      else if (getMinorCode() ==
               BrokerException.MINOR_BAD_KEYFILE_PASSWORD ||
               getMinorCode() ==
               BrokerException.MINOR_SSL_FILE_BAD)
      {
        event_block.setUCStringField("cert_file", msg1);
      }
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String msg1, msg2;
  private int port;
}
