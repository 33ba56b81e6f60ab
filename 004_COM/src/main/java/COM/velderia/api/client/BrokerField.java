package COM.velderia.api.client;

/**
 * A field value together with its type code, as events hand fields in and out.
 * The value of a sequence is an array of the element type, of a struct a <code>BrokerEvent</code>.
 */
public class BrokerField
{
  /**
   * Returned by the native event when the named field is not set.
   */
  static final BrokerField NOT_FOUND = new BrokerField();

  /**
   * The type code of the field (one of the broker type codes).
   */
  public short type;

  /**
   * The value of the field.
   */
  public Object value;

  /**
   * NOT_FOUND is built with this constructor, so it has type 0 and a null value.
   */
  public BrokerField()
  {
  }

  /**
   * The value is stored as given and is not checked against the type code.
   */
  public BrokerField(short type, Object value)
  {
    this.type = type;
    this.value = value;
  }
}
