package COM.velderia.api.client;

/**
  * Holder for a double value.
  */
public class BrokerDoubleHolder {

  /**
   * Public mutable field so a callee can hand a double back to its caller.
   */
  public double value;


  public BrokerDoubleHolder() {
  }

  public BrokerDoubleHolder(double initialValue) {
    value = initialValue;
  }

}
