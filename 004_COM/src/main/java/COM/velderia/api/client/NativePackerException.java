/*
 * Unchecked wrapper for a BrokerException; toString and printStackTrace show this exception first,
 * then the wrapped one.
 */
package COM.velderia.api.client;

public class NativePackerException extends RuntimeException {
  BrokerException ex;

  public NativePackerException(BrokerException ex) {
    this.ex = ex;
  }

  public String toString() {
    return super.toString() + "\n" + ex.toString();
  }

  public void printStackTrace() {
    super.printStackTrace();
    ex.printStackTrace();
  }
}
