package COM.velderia.api.util.lexer;

/**
  * Holder for an int value (a position the number reader moves).
  */
public class NumberIntHolder
{
    /**
     * Public and mutable so the number reader can move the position in place.
     */
    public int value;

    public NumberIntHolder()
    {
    }

    public NumberIntHolder(int initialValue)
    {
        value = initialValue;
    }
}
