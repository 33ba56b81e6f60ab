package COM.velderia.api.client;

/**
 * Why a change of event types and client groups was refused, and what it would destroy or modify.
 */
public class BrokerSetFailureInfo
{
    /**
     * The arrays stay null until filled, so an empty list and a missing list can both occur.
     */
    public int failure_type;
    public String[] event_type_names_to_destroy;
    public String[] client_group_names_to_destroy;
    public String[] event_type_names_to_modify;
    public String[] client_group_names_to_modify;
}
