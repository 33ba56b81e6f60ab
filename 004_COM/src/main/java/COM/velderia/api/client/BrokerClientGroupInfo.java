package COM.velderia.api.client;

/**
 * Settings of a client group as the broker reports them.
 */
public class BrokerClientGroupInfo
{
    public String name;
    public String description;
    public int life_cycle;
    public int storage_type;
    public boolean is_system_defined;
    public int required_encryption;
    public boolean access_label_required;
}
