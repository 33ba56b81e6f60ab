package COM.velderia.api.client;

/**
 * One registered callback: the client and session it belongs to, and whether it is bound to a
 * subscription id, a request tag or neither (the general callback of the client).
 */
class BrokerCBData
{
    BrokerClient client;
    BrokerConnection conn;
    int sess_id;
    /**
     * sub_id is only meaningful while has_sub_id is true.
     */
    boolean has_sub_id;
    int sub_id;
    /**
     * tag is only meaningful while has_tag is true.
     */
    boolean has_tag;
    boolean cancel_when_done;
    int tag;
    BrokerCallback obj;
    Object client_data;
}
