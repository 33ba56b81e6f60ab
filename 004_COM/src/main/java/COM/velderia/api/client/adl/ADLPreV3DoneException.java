/*
 * A checked exception with no fields, built with or without a message.
 */
package COM.velderia.api.client.adl;

class ADLPreV3DoneException extends Exception {
  ADLPreV3DoneException() {
    super();
  }

  ADLPreV3DoneException(String s) {
    super(s);
  }
}
