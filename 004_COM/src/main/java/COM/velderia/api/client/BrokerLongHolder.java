package COM.velderia.api.client;

/**
  * Holder for a long value.
  */
public class BrokerLongHolder {

  /**
   * Public mutable field so a callee can hand a long back to its caller.
   */
  public long value;


  public BrokerLongHolder() {
  }

  public BrokerLongHolder(long initialValue) {
    value = initialValue;
  }

}
