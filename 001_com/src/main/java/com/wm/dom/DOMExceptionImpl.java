package com.wm.dom;

import org.w3c.dom.DOMException;

/**
 * A DOMException whose message is found from its code; codes 9998 and 9999 are this package's
 * own, for bad factory attribute calls.
 */
public class DOMExceptionImpl extends DOMException {

  /**
   * Indexed by the DOMException code, so the order must follow codes 1 to 17; slot 0 is null
   * because no code 0 exists.
   */
  private static final String[] MESSAGES = {
    null,
    "Index or size is negative or greater than the allowed value",
    "The text does not fit into a DOMString",
    "The node is inserted somewhere it doesn't belong",
    "The node is used in a different document than the one that created it",
    "An invalid or illegal character is specified",
    "Data is specified for a node which does not support data",
    "An attempt is made to modify an object where modifications are not allowed",
    "An attempt is made to reference a node in a context where it does not exist",
    "The implementation does not support the requested type of object or operation",
    "An attempt is made to add an attribute that is already in use elsewhere",
    "An attempt is made to use an object that is not, or is no longer, usable",
    "An invalid or illegal string is specified",
    "An attempt is made to modify the type of the underlying object",
    "An attempt is made to create or change an object in a way which is incorrect with regard to namespaces",
    "A parameter or an operation is not supported by the underlying object",
    "A call to a method would make the node invalid with respect to its document grammar",
    "The type of an object is incompatible with the expected type of the parameter",
  };

  public DOMExceptionImpl(short code) {
    super(code, messageFor(code));
  }

  private static String messageFor(short code) {
    // The two package codes are checked first because they lie far outside the table.
    if (code == 9998)
      return "Attribute name and value must not be null";
    if (code == 9999)
      return "Attribute name must not be null";
    // Zero, negative and unknown codes fall back to a generic text: 42 gives "DOM error 42".
    return (code > 0 && code < MESSAGES.length) ? MESSAGES[code] : "DOM error " + code;
  }
}
