package COM.velderia.api.client;

/**
 * A built-in filter function: its name, id, parameter types followed by the return type, and
 * whether other definitions share the name.
 */
class BrokerFunctionDef
{
    String name;
    short id;
    /**
     * The last element is the return type, so a function takes argTypes.length - 1 arguments.
     */
    short[] argTypes;
    boolean isOverloaded;

    BrokerFunctionDef(String name, short id, short[] argTypes, boolean isOverloaded)
    {
        this.name = name;
        this.id = id;
        this.argTypes = argTypes;
        this.isOverloaded = isOverloaded;
    }
}
