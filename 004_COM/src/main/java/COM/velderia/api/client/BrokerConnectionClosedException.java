/*
 * Exception for a closed connection that can carry a broker name, which fillEvent puts in
 * parentheses into an event's conn_string field.
 */
package COM.velderia.api.client;

public class BrokerConnectionClosedException extends BrokerException {

    BrokerConnectionClosedException(int ex_id, int minor) {
        super(ex_id, CONNECTION_CLOSED_EX, minor);
	broker_name = null;
    }

    BrokerConnectionClosedException(int ex_id, int minor, String broker) {
        super(ex_id, CONNECTION_CLOSED_EX, minor);
	broker_name = broker;
    }

    /**
     * Errors while setting the field are swallowed, so filling never throws.
     */
    void fillEvent(BrokerEvent event) {
	try {
	  if (broker_name != null) {
	    event.setUCStringField("conn_string", "(" + broker_name + ")");
	  }
	} catch (BrokerException ex) { }
    }

    private String broker_name;

}
