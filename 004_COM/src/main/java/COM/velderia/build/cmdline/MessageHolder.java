package COM.velderia.build.cmdline;

/**
  * Holds a message's key and value.
  *
  * @see MsgMatch#duplicateMessages
  */
class MessageHolder {

    /** The message's key/string. */
    public String key;

    /** The message's value/string. */
    public String value;


    /**
      * Construct a message holder instance.
      *
      * @param    key  The key for the message.
      * @param    value  The value for the message.
      */
    public MessageHolder(String key, String value) {
	// Both fields are public and mutable; the duplicate report reads them directly.
	this.key = key;
	this.value = value;
    }
}
