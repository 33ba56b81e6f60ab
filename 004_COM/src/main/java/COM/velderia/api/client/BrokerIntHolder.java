package COM.velderia.api.client;

/**
  * Holder for an int value.
  */
public class BrokerIntHolder {

  /**
   * Public mutable field so a callee can hand an int back to its caller.
   */
  public int value;


  /**
   * value starts at zero, the default for an int field.
   */
  public BrokerIntHolder() {
  }

  public BrokerIntHolder(int initialValue) {
    value = initialValue;
  }

}
