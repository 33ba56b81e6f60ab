package COM.velderia.api.client;

/**
 * Why a broker could not join a territory: the event types and client groups that conflict.
 */
public class BrokerJoinFailureInfo
{
    /**
     * Both arrays stay null until filled, since no constructor sets them.
     */
    public String[] event_type_names;
    public String[] client_group_names;
}
