package COM.velderia.api.client;

/**
 * A value on the evaluation stack of a filter: a type code and the boxed value.
 */
class BrokerStackValue
{
    /**
     * Starts as 0 and null until the filter code sets it.
     */
    short type;
    Object v;
}
