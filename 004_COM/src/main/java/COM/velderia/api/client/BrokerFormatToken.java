package COM.velderia.api.client;

/**
 * A piece of a format string: literal text, or a reference <code>${name}</code> to a value.
 */
class BrokerFormatToken
{
    private final String value;
    private final boolean reference;

    /**
     * preparse never makes an empty literal token, though a reference name may be empty.
     */
    BrokerFormatToken(String value, boolean reference)
    {
        this.value = value;
        this.reference = reference;
    }

    // the literal text, or the name referred to
    String getValue()
    {
        return value;
    }

    boolean isReference()
    {
        return reference;
    }
}
