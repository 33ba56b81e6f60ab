package COM.velderia.api.client;

public class BrokerClient {

	static final String[] PROTOCOL_VERSIONS = {
		"4.1",
		"4.2",
		"5.0",
		"6.0",
		"6.1",
		"6.2",
		"6.3",
		"6.4",
		"6.5",
		"6.6",
		"7.1",
	};
 
	/**
	 * Timeout in milliseconds used for the init reply.
	 */
	static int default_timeout = 30000;
	static String clients_lock = new String();
	static int next_client_req_id = 10000001;
	private static BrokerClient[] clients = new BrokerClient[5];
	private static String platform_lock = new String();
	private static String[] platform_keys;
	private static String[] platform_values;
	private BrokerConnectionDescriptor descriptor;
	private String host_name;
	private String broker;
	private int port;
	private int base_port;
	private String id;
	private String group;
	private String app;
	private int protocol_version;
	boolean reuse_existing;
	int next_req_id;
	protected int event_req_id;
	private long last_unack;
	private BrokerTransactionalClient last_unack_tx;
	boolean is_reconnecting;
	boolean dead_session;
	int sess_id;
	BrokerConnection conn;

	private void startSession(	BrokerConnection new_conn, 
							boolean create_it,
							boolean state_share,
							String shared_event_ordering, 
							String access_label_hint,
							boolean use_client_id,
							boolean forced_reconnect,
							boolean redelivery_count,
							boolean redelivery_count_auto,
							boolean ack_volatile,
							String posix_locale,
							int client_storage,
							int client_lifecycle,
							boolean priorityOrdering) throws BrokerException {
		int req_id;
		BrokerReply reply;

		// Check our arguments
		if (use_client_id && id != null && !BrokerPacked.isPrintable(id)) {
			throw new BrokerInvalidClientIdException(7818, 1240);
		}
		if (group != null && (!BrokerPacked.isPrintable(group) || group.length() < 1)) {
			throw new BrokerUnknownClientGroupException(7819, 1470, group);
		}
		if (broker != null && broker.length() < 1) {
			throw new BrokerUnknownBrokerNameException(7821, 1460, broker,
											host_name,
											base_port);
		}
		if (app != null && !BrokerPacked.isPrintable(app)) {
			throw new BrokerInvalidNameException(7820, 1630);
		}

		// Generate a request_id we can use
		synchronized(clients_lock) {
			// Init ids start at 10000001 and only grow. Per-session ids wrap below 10000000, so
			// the two ranges do not overlap.
			req_id = next_client_req_id;
			next_client_req_id = next_client_req_id + 1;
		}

		// Initialize with highest protocol version we know about
		protocol_version = PROTOCOL_VERSIONS.length - 1;

		// Build the initialization string to send
		while (true) {
			StringBuffer buf = new StringBuffer(128);
			buf.append("init " + PROTOCOL_VERSIONS[protocol_version] + " " + req_id + " ");
			appendQuoted(buf, broker);
			buf.append(" ");
			if (create_it) {
				buf.append("new ");
			}
			else {
				buf.append("get ");
			}
			if (use_client_id) {
				appendQuoted(buf, id);
			}
			else {
				appendQuoted(buf, null);
			}
			buf.append(" ");
			appendQuoted(buf, group);
			buf.append(" ");
			appendQuoted(buf, app);

			if (state_share) {
				buf.append(" -shared_queue");
				if (protocol_version >= 8) {
					buf.append(" -event_order ");
					buf.append(shared_event_ordering);
				}
				else if (!shared_event_ordering.equals("Publisher")) {
					buf.append(" -event_order ");
					buf.append(shared_event_ordering);
				}
			}
			if (access_label_hint != null) {
				buf.append(" -label-hint ");
				appendQuoted(buf, access_label_hint);
			}
			if (forced_reconnect) {
				buf.append(" -forced_reconnect");
			}
			if (redelivery_count) {
				// This can throw after a downgrade, because the index may have been lowered by an
				// earlier pass.
				if (protocol_version < 5) {
					throw new BrokerIncompatibleVersionException(
												195935983,
												2024);
				}
				buf.append(" -redelivery_count");
				if (redelivery_count_auto) {
					buf.append(" Automatic");
				}
				else {
					buf.append(" Manual");
				}
			}
			// Keep-alive settings go out only when new_conn's ref_count is 1 and at least one
			// value is set. Integer.MAX_VALUE means unset and is sent as -1.
			if (new_conn.ref_count == 1 &&
				(new_conn.descriptor.getMaxResponseTime() != Integer.MAX_VALUE ||
				 new_conn.descriptor.getKeepAlivePeriod() != Integer.MAX_VALUE)) {
				if (protocol_version < 5) {
					throw new BrokerIncompatibleVersionException(9980, 2030);
				}
				int KeepAlivePeriod = new_conn.descriptor.getKeepAlivePeriod();
				int MaxResponseTime = new_conn.descriptor.getMaxResponseTime();
				// Before index 8 the retry count is not sent, so it is folded into the response
				// time. For example, 30000 ms with 3 retries is sent as 90000.
				if (protocol_version < 8) {
					MaxResponseTime *= new_conn.descriptor.getKeepAliveRetryCount();
				}
				buf.append(" -keep_alive ");
				buf.append(KeepAlivePeriod == Integer.MAX_VALUE ? -1 : KeepAlivePeriod);
				buf.append(' ');
				buf.append(MaxResponseTime == Integer.MAX_VALUE ? -1 : MaxResponseTime);
				if (protocol_version >= 8) {
					buf.append(' ');
					buf.append(new_conn.descriptor.getKeepAliveRetryCount());
				}
			}
			if (protocol_version >= 5) {
				buf.append(" -locale ");
				appendQuoted(buf, posix_locale);
			}
			if (protocol_version >= 8) {
				if (ack_volatile) {
					buf.append(" -ack_volatile");
				}
				// 0 omits the option. 1 to 3 select a storage kind, and any other value is
				// rejected before anything is sent.
				if (client_storage != 0) {
					buf.append(" -storage");
					if (client_storage == 1) {
						buf.append(" Volatile");
					}
					else if (client_storage == 2) {
						buf.append(" Persistent");
					}
					else if (client_storage == 3) {
						buf.append(" Guaranteed");
					}
					else {
						throw new BrokerOutOfRangeException(-889275714, 1426);
					}
				}
				if (client_lifecycle != 0) {
					buf.append(" -lifecycle");
					if (client_lifecycle == 1) {
						buf.append(" DestroyOnDisconnect");
					}
					else if (client_lifecycle == 2) {
						buf.append(" ExplicitDestroy");
					}
					else {
						throw new BrokerOutOfRangeException(-889275714, 1427);
					}
				}
				if (priorityOrdering) {
					buf.append(" -priority");
				}
				if (!create_it && reuse_existing) {
					buf.append(" -reuse_existing");
				}
			}
			
			// Add the platform-specific keys and values
			synchronized(platform_lock) {
				buf.append(" " + platform_keys.length);
				for (int i = 0; i < platform_keys.length; i++) {
					buf.append (" ");
					buf.append(platform_keys[i]);
					buf.append(" ");
					appendQuoted(buf, platform_values[i]);
				}
			}
				
			buf.append("\n");

			new_conn.send(buf.toString(), (byte[]) null);

			// Get the reply, if possible
			try {
				reply = getReply(new_conn, 0, req_id, default_timeout);
			}
			catch (BrokerConnectionClosedException ex) {
				// A closed connection during init is reported as a version clash when the
				// connection flags a protocol mismatch, and otherwise as a communication failure.
				if (new_conn.isProtocolMismatch()) {
					throw new BrokerIncompatibleVersionException(
											7171,
											1200);
				}
				throw new BrokerCommFailureException(	7172,
											1050, host_name,
											base_port);
			}
			if (reply == null) {
				throw new BrokerTimeoutException(	7173,
											1452, host_name,
											base_port);
			}
			// Try another protocol version if indicated
			if (reply.reply_type == 1 && reply.err_code == 24) {
				while (	protocol_version >= 0 && 
					reply.reply_string.indexOf(PROTOCOL_VERSIONS[protocol_version]) < 0) {
					protocol_version--;
				}
				if (protocol_version < 0) {
					throw new BrokerIncompatibleVersionException(	9271,
												1201);
				}
			}
			else {
				break;
			}
		}

		// If it succeeded, then save our session ID
		if (reply.reply_type == 2) {
			int pos = 0;
			int end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
			id = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
			pos = end;
			end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
			group = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
			pos = end;
			app = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
			sess_id = reply.sess_id;
		}
		// Otherwise, check for common errors
		else {
			if (reply.reply_type == 1) {
				if (reply.err_code == 67) {
					// The first quoted token names the setting that clashes with the existing
					// client. An unrecognized name is reported as out of range.
					int pos = 0;
					int end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
					String errinfo = BrokerConnection.parseQuotedStringFromString(	reply.reply_string,
														pos);
					pos = end + 1;
					if (errinfo.equals("SharedQueue")) {
						throw new BrokerClientContentionException(
											6446,
											1032, id);
					}
					if (errinfo.equals("LabelHint")) {
						throw new BrokerClientContentionException(
											6447,
											1033, id);
					}
					if (errinfo.equals("EnforcedEventOrder")) {
						throw new BrokerClientContentionException(
											6448,
											1034, id);
					}
					if (errinfo.equals("RedeliveryCountMode"))
					{
						throw new BrokerClientContentionException(
											6449,
											1035, id);
					}
					if (errinfo.equals("AckVolatile"))
					{
						throw new BrokerClientContentionException(
											6450,
											1036, id);
					}
					if (errinfo.equals("ForcedReconnect"))
					{
						throw new BrokerClientContentionException(
											6451,
											1037, id);
					}
					if (errinfo.equals("ClientLifeCycle"))
					{
						throw new BrokerClientContentionException(
											6452,
											1038, id);
					}
					if (errinfo.equals("ClientStorage"))
					{
						throw new BrokerClientContentionException(
											6453,
											1039, id);
					}
					if (errinfo.equals("PriorityOrdering"))
					{
						throw new BrokerClientContentionException(
											6712,
											6670, id);
					}
					throw new BrokerOutOfRangeException(
										8997,
										3429);
				}
				if (reply.err_code == 72) {
					throw new BrokerClientContentionException(
										7174,
										1030, id);
				}
				if (reply.err_code == 104) {
					throw new BrokerClientExistsException(
										7175,
										1040, id);
				}
				if (reply.err_code == 75) {
					throw new BrokerClientContentionException(
										7176,
										1031, id);
				}
				if (reply.err_code == 45) {
					// Without a broker name, the message names only the host and port.
					if (broker == null || broker.length() == 0) {
						throw new BrokerUnknownBrokerNameException(
											7177,
											1461, host_name,
											base_port);
					}
					throw new BrokerUnknownBrokerNameException(	7178,
										1460, broker,
										host_name,
										base_port);
				}
				if (reply.err_code == 46) {
					throw new BrokerUnknownClientIdException(
										7179,
										1480, id);
				}
				if (reply.err_code == 47) {
					throw new BrokerUnknownClientGroupException(
										7180,
										1470, group);
				}
				if (reply.err_code == 106) {
					throw new BrokerInvalidClientIdException(
										7181,
										1240, id);
				}
				if (reply.err_code == 21) {
					throw new BrokerProtocolException(
										7182,
										1430);
				}
				if (reply.err_code == 80) {
					throw new BrokerNoPermissionException(
										6152,
										1378);
				}
				if (reply.err_code == 64) {
					throw new BrokerNoPermissionException(
										8988,
										2370);
				}
				if (reply.err_code == 303)
				{
					throw new BrokerNoPermissionException(	
										9124,
										1388);
				}
				if (reply.err_code == 304)
				{
					throw new BrokerBadStateException(
										9125,
										1006);
				}
				if (reply.err_code == 300)
				{
					throw new BrokerFailureException(
										9126,
										1018);
				}
				if (reply.err_code == 301) 
				{
					throw new BrokerFailureException(
										9127,
										1018);
				}
				if (reply.err_code == 302) 
				{
					throw new BrokerFailureException(
										9128,
										1019);
				}
				if (reply.err_code == 13) {
					if (broker == null || broker.length() == 0) {
						throw new BrokerNoPermissionException(	7184,
							1371,
							host_name,
							base_port);
					}
					throw new BrokerNoPermissionException(	7185,
										1370, broker,
										host_name,
										base_port);
				}
				if (reply.err_code == 480) {
					throw new BrokerOutOfRangeException(
										6431, 1783);
				}
				defaultBrokerException(7571, reply);
			}

			// Otherwise create an internal error
			else {
				defaultBrokerException(7572, null);
			}
		}
	}

	int sendWithNoReconnect(String cmd, String params, byte[] data) throws BrokerException {
		try {
			int req_id;
			synchronized(this) {
				req_id = next_req_id;
				next_req_id += 1;
				// This keeps per-session request ids in 1..9999999, below the init ids taken from
				// next_client_req_id.
				if (next_req_id >= 10000000) {
					next_req_id = 1;
				}
			}

			String buf = cmd + " " + sess_id + " " + req_id + params;
			if (data != null) {
				int len = buf.length();
				// When binary data follows, the header length is cut to a multiple of 4. The last
				// count+1 characters are replaced by one newline. For example, length 23 gives
				// count 3: 19 characters plus '\n' makes 20. If the cut fails, the header is sent
				// unchanged.
				int count = len & 3;
				if (count > 0) {
					try {
						buf = buf.substring(0, len - count - 1) + (char) '\n';
					} catch (Exception ex) {
						// ignore it
					}
				}
			}
			conn.send(buf, data);
			return req_id;
		}
		catch (BrokerException ex) {
			setConnectState(1);
			throw ex;
		}
	}

	int sendWithReconnect(String cmd, String params, byte[] data) throws BrokerException {
		int req_id;
		try {
			// This exception is caught by this method's own catch, so a dead session goes through
			// the automatic-reconnect path like any send failure.
			if (dead_session) {
				throw new BrokerConnectionClosedException(
									8982, 1070,
									broker + "@" + host_name + ":" + port);
			}
			synchronized(this) {
				req_id = next_req_id;
				next_req_id += 1;
				if (next_req_id >= 10000000) {
					next_req_id = 1;
				}
			}
			String buf = cmd + " " + sess_id + " " + req_id + params;
			if (data != null) {
				int len = buf.length();
				int count = len & 3;
				if (count > 0) {
					try {
						buf = buf.substring(0, len - count - 1) + (char) '\n';
					} catch (Exception ex) {
						// ignore it
					}
				}
			}
			conn.send(buf, data);
			return req_id;
		}
		catch (BrokerException ex) {
			if (	descriptor == null ||
				!descriptor.getAutomaticReconnect()) {
				setConnectState(1);
				throw ex;
			}
			else {
				synchronized(this) {
					// Only one thread reconnects at a time. The others wait here, then recheck
					// dead_session and the connection so that a reconnect already done is not
					// repeated. Interrupts are ignored and waiting resumes.
					while (is_reconnecting) {
						try {
							wait();
						}
						catch (InterruptedException ex2) {
							// does nothing
						}
					}
					if (dead_session || !conn.isConnected()) {
						is_reconnecting = true;
					}
				}
				if (is_reconnecting) {
					try {
						attemptReconnect();
						setConnectState(2);
					}
					catch (BrokerException ex2) {
						synchronized(this) {
							is_reconnecting = false;
							notifyAll();
						}
						setConnectState(1);
						throw ex2;
					}
					synchronized(this) {
						is_reconnecting = false;
						notifyAll();
					}
				}
				// A new request id is taken after reconnecting because the session may have
				// changed.
				synchronized(this) {
					req_id = next_req_id;
					next_req_id += 1;
					if (next_req_id >= 10000000) {
						next_req_id = 1;
					}
				}
				conn.send(cmd + " " + sess_id + " " + req_id + params, data);
				return req_id;
			}
		}
	}

	void attemptReconnect() throws BrokerException {
		try {
			// Each fallback is chosen by the exception raised. An existing client, or an invalid
			// id, leads to initClient(false, true). Only an unknown id after that leads to
			// initClient(true, false).
			initClient(true, true);
		}
		catch (BrokerClientExistsException ex2) {
			initClient(false, true);
		}
		catch (BrokerInvalidClientIdException ex2) {
			try {
				initClient(false, true);
			}
			catch (BrokerUnknownClientIdException ex3) {
				initClient(true, false);
			}
		}
	}

	int sendWithReconnectArray(String cmd, String params, byte[][] data_array) throws BrokerException {
		int req_id;
		try {
			if (dead_session) {
				throw new BrokerConnectionClosedException(
						6153, 1070,
						broker + "@" + host_name + ":" + port);
			}
			synchronized(this) {
				req_id = next_req_id;
				next_req_id += 1;
				if (next_req_id >= 10000000) {
					next_req_id = 1;
				}
			}
			String buf = cmd + " " + sess_id + " " + req_id + params;
			if (data_array != null) {
				int len = buf.length();
				int count = len & 3;
				if (count > 0) {
					try {
						buf = buf.substring(0, len - count - 1) + (char) '\n';
					} catch (Exception ex) {
						// ignore it
					}
				}
			}
			conn.send(buf, data_array);
			return req_id;
		}
		catch (BrokerException ex) {
			if (	descriptor == null ||
				!descriptor.getAutomaticReconnect()) {
				setConnectState(1);
				throw ex;
			}
			else {
				synchronized(this) {
					while (is_reconnecting) {
						try {
							wait();
						}
						catch (InterruptedException ex2) {
							// does nothing
						}
					}
					if (dead_session || !conn.isConnected()) {
						is_reconnecting = true;
					}
				}
				if (is_reconnecting) {
					try {
						attemptReconnect();
						setConnectState(2);
					}
					catch (BrokerException ex2) {
						synchronized(this) {
							is_reconnecting = false;
							notifyAll();
						}
						setConnectState(1);
						throw ex2;
					}
					synchronized(this) {
						is_reconnecting = false;
						notifyAll();
					}
				}
				synchronized(this) {
					req_id = next_req_id;
					next_req_id += 1;
					if (next_req_id >= 10000000) {
						next_req_id = 1;
					}
				}
				conn.send(cmd + " " + sess_id + " " + req_id + params,
						data_array);
				return req_id;
			}
		}
	}

	private BrokerReply getReply(BrokerConnection the_conn, int sess_id, int req_id, int msecs) throws BrokerException {
		try {
			BrokerReply r = the_conn.getReply(sess_id, req_id, msecs);
			// Error replies 10 and 102 are treated as a closed connection.
			if (	r != null && 
				r.reply_type == 1 &&
				(r.err_code == 10 ||
				 r.err_code == 102)) {
				throw new BrokerConnectionClosedException(	8983,
										1070, broker + "@" +
										host_name + ":" +
										port);
			}
			return r;
		}
		catch (BrokerConnectionClosedException ex) {
			// Only a failure on this client's current connection marks the session dead. A failing
			// connection passed in during init leaves the existing session as it is.
			if (the_conn == conn) {
				dead_session = true;
				setConnectState(1);
			}
			throw ex;
		}
	}

	/**
	 * The first client with this connection and session decides the match. A reply with req_id 0
	 * always counts as an event for it.
	 */
	static boolean replyIsEvent(BrokerConnection conn, BrokerReply r) {
		boolean match = false;
		synchronized(clients_lock) {
			for (int i=0; i<clients.length; i++) {
				if (	clients[i] != null && 
					clients[i].conn == conn && 
					clients[i].sess_id == r.sess_id) {
					match = (clients[i].event_req_id == r.req_id || r.req_id == 0);
					break;
				}
			}
			return match;
		}
	}

	BrokerConnection getConn() {
		return conn;
	}
	
	public int getSess() {
		return sess_id;
	}

	/**
	 * Null or empty becomes "{}". Text without special characters is sent bare. Otherwise it is
	 * wrapped in braces, with backslash and '}' escaped, newline and CR written as \n and \r, and
	 * '{' left alone. For example, "a b}" becomes "{a b\}}". A NUL character ends the value.
	 */
	static void appendQuoted(StringBuffer buf, String st) {
		if (st == null || st.length() == 0) {
			buf.append("{}");
			return;
		}

		/* Scan to see if any characters have to be converted */
		int index = st.indexOf(' ');
		if (index == -1) {
			index = st.indexOf('{');
			if (index == -1) {
				index = st.indexOf('}');
				if (index == -1) {
					index = st.indexOf('\\');
					if (index == -1) {
						index = st.indexOf('\n');
						if (index == -1) {
							index = st.indexOf('\r');
							if (index == -1) {
								buf.append(st);
								return;
							}
						}
					}
				}
			}
		}
		buf.append("{");

		int len = st.length();
		for (int i=0; i<len; i++) {
			char c = st.charAt(i);
			if (c == '\\' || c == '}') {
				buf.append('\\');
				buf.append(c);
			}
			else if (c == '\n') {
				buf.append("\\n");
			}
			else if (c == '\r') {
				buf.append("\\r");
			}
			else if (c == (char) 0) {
				break;
			}
			else {
				buf.append(c);
			}
		}
		buf.append("}");
		return;
	}


	
	void sendBrowseEvents(int from, int num, BrokerFilterDescriptor[] filters, int qb_id, String client_id) throws BrokerException {
		// Interpret 0 and -1 in a special manner:
		if (num == 0) {
			num = 1;
		}
		else if (num == -1) {
			num = 0;
		}
		int req_id = 0;
		StringBuffer buf = new StringBuffer();
		// qb_id 0 or higher peeks that queue, -2 browses, and -1 peeks another client's queue
		// without locking. Any other value sends nothing and leaves event_req_id at 0.
		if (qb_id >= 0) {
			buf.append(" ");
			buf.append(qb_id);
			buf.append(" ");
			buf.append(from);
			buf.append(" ");
			buf.append(num);
			buf.append("\n");

			req_id = sendWithReconnect("cl.qpeek", buf.toString(), null);
		}
		else if (qb_id == -2) {
			
			buf.append(" ");
			buf.append(from);
			buf.append(" ");
			buf.append(num);
			if (filters != null && filters.length > 0) {
				buf.append(" ");
				buf.append(filters.length);
		
				for (int i=0; i<filters.length; i++) {
					buf.append(" ");
					buf.append(filters[i].eventTypeName);
					buf.append(" ");
					appendQuoted(buf, filters[i].filterExpr);
				}
			}
			else {
				buf.append(" ");
				buf.append(0);
			}
			buf.append("\n");

			req_id = sendWithReconnect("browse", buf.toString(), null);
		} else if (qb_id == -1) {
			buf.append(" ");
			// client_id is appended unquoted.
			buf.append(client_id);
			buf.append(" ");
			buf.append(from);
			buf.append(" ");
			buf.append(num);
			if (filters != null && filters.length > 0) {
				buf.append(" ");
				buf.append(filters.length);
		
				for (int i=0; i<filters.length; i++) {
					buf.append(" ");
					buf.append(filters[i].eventTypeName);
					buf.append(" ");
					appendQuoted(buf, filters[i].filterExpr);
				}
			}
			else {
				buf.append(" ");
				buf.append(0);
			}
			buf.append("\n");

			req_id = sendWithReconnect("cl.qpeeknolock", buf.toString(), null);
		}
		event_req_id = req_id;
		if ((BrokerException.getDiagnostics() & 0x40000) != 0) {
			System.out.println("Set event_req_id for client " + id + " to " + event_req_id);
		}
	}

	private void sendGetEvents(int num, int flags, long seqn, BrokerTransactionalClient tx_client) throws BrokerException {
		// Interpret 0 and -1 in a special manner:
		if (num == 0) {
			num = 1;
		}
		else if (num == -1) {
			num = 0;
		}

		StringBuffer buf = new StringBuffer();
		buf.append(" " + num);
		// The transaction id field, 0 when there is none, exists only for broker version 2 or
		// later.
		if (getBrokerVersionNumber() >= 2) {
			if (tx_client == null) {
				buf.append(" 0");
			}
			else {
				buf.append(" " + tx_client.getId());
			}
		}

		// Did the caller want to send getevent flags? If so, we have to send flags
		// plus possibly last ack sequence number.
		// 
		if (flags != 0 || seqn != -1) {
			if (getBrokerVersionNumber() >= 7) {
				buf.append(" " + flags);
			}
		}

		// Did the caller want to implicitly send a last ack seqn? If so, we have to send it
		// and make sure we don't get confused and send it again next time for the same range.
		if (seqn != -1) {
			buf.append(" " + seqn);
		}
		  
		buf.append("\n");
		int req_id = sendWithReconnect("events", buf.toString(), null);
		event_req_id = req_id;

		// Once sent, the pending unacknowledged sequence is cleared so the next request does not
		// repeat it.
		if (seqn != -1) {
			last_unack = 0;
			last_unack_tx = null;
		}
		if ((BrokerException.getDiagnostics() & 0x40000) != 0) {
			System.out.println("Set event_req_id for client " + id + " to " + event_req_id);
		}
	}

	private void sendGetEvents(int num, int flags, long seqn) throws BrokerException {
		sendGetEvents(num, flags, seqn, null);
	}

	private void resendEvents(long[] seqn) throws BrokerException {
		StringBuffer buf = new StringBuffer();
		// The count comes first. An empty array sends a count of 0.
		buf.append(" " + seqn.length);
		for (int i=0; i<seqn.length; i++) {
			buf.append(" " + seqn[i]);
		}
		  
		buf.append("\n");
		int req_id = sendWithReconnect("resend", buf.toString(), null);
		event_req_id = req_id;

		if ((BrokerException.getDiagnostics() & 0x40000) != 0) {
			System.out.println("Set event_req_id for client " + id + " to " + event_req_id);
		}
	}

	
}
