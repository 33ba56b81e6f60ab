package COM.velderia.api.client;

/**
 * This exception is generated if a subscription is not valid.
 */
public class BrokerInvalidSubscriptionException extends BrokerException
{
  // Package constructor
  BrokerInvalidSubscriptionException(int ex_id, int minor)
  {
    // No detail is given here, so fillEvent writes only char_pos, as zero.
    super(ex_id, INVALID_SUBSCRIPTION_EX, minor);
  }

  // Package constructor
  BrokerInvalidSubscriptionException(int ex_id, int minor, String filter)
  {
    super(ex_id, INVALID_SUBSCRIPTION_EX, minor);
    this.filter = filter;
  }

  // Package constructor
  BrokerInvalidSubscriptionException(int ex_id, int minor, int char_pos)
  {
    super(ex_id, INVALID_SUBSCRIPTION_EX, minor);
    this.char_pos = char_pos;
  }

  // Package constructor
  BrokerInvalidSubscriptionException(int ex_id, int minor, int char_pos, String hint_value)
  {
    // Only this constructor sets hint_value; the filter constructor leaves char_pos at zero.
    super(ex_id, INVALID_SUBSCRIPTION_EX, minor);
    this.char_pos = char_pos;
    this.hint_value = hint_value;
  }

  // Fill in the event
  @Override
  void fillEvent(BrokerEvent event_block)
  {
    try
    {
      if (filter != null)
        event_block.setUCStringField("filter", filter);
      // char_pos is always written, as zero when no constructor set it; filter and hint_value are
      // left out when null.
      event_block.setIntegerField("char_pos", char_pos);
      if (hint_value != null)
        event_block.setUCStringField("hint_value", hint_value);
    }
    catch (BrokerException ex)
    {
      // Should never occur
    }
  }

  // Instance data
  private String filter;
  private int char_pos;
  private String hint_value;
}
