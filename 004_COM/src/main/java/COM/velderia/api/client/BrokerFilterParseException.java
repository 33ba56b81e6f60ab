package COM.velderia.api.client;

/**
 * This exception is generated if a filter expression cannot be parsed.
 */
public class BrokerFilterParseException extends BrokerException
{
  // Package constructor
  BrokerFilterParseException(int ex_id, int minor)
  {
    super(ex_id, FILTER_PARSE_EX, minor);
  }

  // Package constructor
  BrokerFilterParseException(int ex_id, int minor, String name)
  {
    super(ex_id, FILTER_PARSE_EX, minor);
    this.name = name;
  }

  // Package constructor
  BrokerFilterParseException(int ex_id, int minor, short type)
  {
    super(ex_id, FILTER_PARSE_EX, minor);
    this.type = type;
  }

  // Package constructor
  BrokerFilterParseException(int ex_id, int minor, short type1, short type2)
  {
    super(ex_id, FILTER_PARSE_EX, minor);
    this.type1 = type1;
    this.type2 = type2;
  }

  // Sets the parser message that the error text ends with
  void setParseMsg(String msg)
  {
    parse_msg = msg;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      // The name is the field, function or regular expression error the message refers to
      if (name != null)
      {
        // One name fills all three fields, because the same constructor serves field, function and
        // regular expression errors.
        event_block.setUCStringField("field", name);
        event_block.setUCStringField("func", name);
        event_block.setUCStringField("regexp_error", name);
      }
      // parse_msg is always written: the parser message if set, else the name, else an empty
      // string.
      event_block.setUCStringField("parse_msg", parse_msg != null ? parse_msg : name != null ? name : "");
      // The type fields are written even when no constructor set them, and then hold zero.
      setTypeField(event_block, "type", type);
      setTypeField(event_block, "type1", type1);
      setTypeField(event_block, "type2", type2);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String name;
  private String parse_msg;
  private short type;
  private short type1;
  private short type2;
}
