/*
 * Callback given a client, its new connection status and a user object.
 */
package COM.velderia.api.client;

public interface BrokerConnectionCallback {

    public void handleConnectionChange
	(BrokerClient client, 
	 int new_status,
	 Object userObject);

}
