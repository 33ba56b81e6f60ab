package COM.velderia.api.client.adl;

/**
 * Unchecked exception used within the package while parsing.
 */
public class ADLPreV3ParseException extends RuntimeException {

    /**
     * Stays false unless the two-argument constructor sets it, so the default and message-only
     * constructors never mark a version error.
     */
    private boolean isVersionError = false;

    /**
     * Default constructor.
     */
    public ADLPreV3ParseException() {
    }

    /**
     * Constructor with message.
     */
    public ADLPreV3ParseException(String m) {
        this(m, false);
    }

    /**
     * Constructor with message and version flag. If isVersionError is true, the
     * message is about the file version level.
     */
    public ADLPreV3ParseException(String m, boolean isVersionError) {
        super(m);
        this.isVersionError = isVersionError;
    }

    public boolean isVersionError() {
        return isVersionError;
    }

    /**
     * Print a readable string representation.
     */
    public String toString() {
        // Only the message is shown; the class name that Throwable.toString would prepend is left
        // out, and a null message yields null.
        return getMessage();
    }

}
