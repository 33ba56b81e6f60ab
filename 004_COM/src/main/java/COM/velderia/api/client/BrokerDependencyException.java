package COM.velderia.api.client;

/** Exception that is thrown when dependency checking for an operation fails while talking to a
  * message broker.

  * <p>See {@link #minor() minor()}.
  *
  */
public class BrokerDependencyException extends COM.velderia.api.client.BrokerException {

  /**
    * Create a BrokerDependencyException with a minor code.
    */
  BrokerDependencyException(int ex_id, int minor) {
    // 232 is passed to BrokerException as the middle code for this exception type.
    super(ex_id, DEPENDENCY_EX, minor);
  }

}
