package COM.velderia.api.client;

/**
 * Base of the envelope field flag sets; BrokerEnvelope adds one flag per optional envelope field.
 */
public class BrokerBasicEnvelope
{
}
