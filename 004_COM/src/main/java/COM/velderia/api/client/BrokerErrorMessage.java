package COM.velderia.api.client;

/**
  * An error message with its major and minor codes.
  */
public class BrokerErrorMessage {

  /**
   * Package-private fields; the major and minor codes identify the message.
   */
  int major;
  int minor;
  String message;

  BrokerErrorMessage() {
  }

  BrokerErrorMessage(int new_major, int new_minor, String new_message) {
    major = new_major;
    minor = new_minor;
    message = new_message;
  }
}
