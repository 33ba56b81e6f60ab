package com.solrator.toolkit.util;

import com.solrator.toolkit.asn1.cmpv1.InfoTypeAndValue;
import com.solrator.toolkit.asn1.cmpv1.PKIBody;
import com.solrator.toolkit.asn1.cmpv1.PKIHeader;
import com.solrator.toolkit.asn1.cmpv1.PKIMessage;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustApplicationIdentifier;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventCertificate;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventIdentifier;
import com.solrator.toolkit.credentials.PKIXCMPUtils;
import com.solrator.toolkit.exceptions.EntrustPKIXCMPException;
import com.solrator.toolkit.resourcemonitor.HeartbeatEvent;
import com.solrator.toolkit.resourcemonitor.PollableResource;
import com.solrator.toolkit.resourcemonitor.Resource;
import com.solrator.toolkit.resourcemonitor.ResourceEvent;
import com.solrator.toolkit.resourcemonitor.ResourceEventHandler;
import com.solrator.toolkit.resourcemonitor.ResourceMonitor;
import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;

import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * Carries PKIX-CMP messages to a manager in one of two modes. Direct mode (host/port constructors)
 * opens its own socket in beginNewSession. Stream mode uses caller-supplied streams. It also acts
 * as a PollableResource for heartbeat checks.
 */
public class ManagerTransport
	implements PollableResource {
    protected InputStream in = null;
    protected OutputStream out = null;

	private Socket socket = null;

	protected String recipientAddress = null;
	private String host = null;
	private int port = 0;

	private boolean directConnection = false;

	private int soTimeout =
		ManagerTransport.DEFAULT_SO_TIMEOUT;
	private int soLinger = ManagerTransport.DEFAULT_SO_LINGER;

	/**
	 * Timeout is in milliseconds (180000) while linger is in seconds (180), matching the Socket
	 * setters they feed.
	 */
	public static final int DEFAULT_SO_TIMEOUT = 3 * 60 * 1000;
	public static final int DEFAULT_SO_LINGER = 3 * 60;

	private static final byte tcpHeaderFlag = 0x05; // PKIX
	private static final int responseTimeoutMillis = 10 * 1000; // miliseconds
	static TraceLog traceLog =
	TraceLogFactory.getInstance().getTraceLogInstance("com.solrator.toolkit.util.ManagerTransport", "ManagerTransport");

	public ManagerTransport() {
	    soTimeout = ManagerTransport.DEFAULT_SO_TIMEOUT;
	}
	public ManagerTransport(String host, String port) {
		this(host, Integer.parseInt(port));
	}

	public ManagerTransport(String host, String port, String kmiCASDN) {
		this(host, Integer.parseInt(port), kmiCASDN);
	}

	/**
	 * Only stores the target. No socket is opened until beginNewSession.
	 */
	public ManagerTransport(String host, int port) {
		this();
		directConnection = true;

		this.host = host;
		this.port = port;
	}

	/**
	 * Resolves kmiCASDN to a numeric address here, which can block on a DNS lookup.
	 */
	public ManagerTransport(String host, int port, String kmiCASDN) {
		this();
		directConnection = true;

		this.host = host;
		this.port = port;

	    recipientAddress = kmiCASDN;
	    DNSLookup();
	}

	public ManagerTransport(InputStream in, OutputStream out, String kmiCASDN) {
	    this();
	    setStreams(in, out, kmiCASDN);
	}

	/**
	 * Builds a general message (body type 21) whose header has empty directory names for sender
	 * and recipient. The body carries an event-certificate request and the given event identifier.
	 */
	private PKIMessage buildStatusRequest(
		EntrustEventIdentifier eventId) {

		// construct a generic PKIHeader
		final byte[] empty =
			new byte[]
			{ (byte) 0x33 }; // 3 in ASCII
		EntrustApplicationIdentifier appId =
			new EntrustApplicationIdentifier(empty);
		InfoTypeAndValue appIdGeneralInfo =
			new InfoTypeAndValue(
				EntrustApplicationIdentifier.oid,
				appId.toASN1Object());
		Name emptyName = new Name();
		GeneralName gNameEmptyName =
			new GeneralName(
			GeneralName.directoryName,
			emptyName);
		PKIHeader header =
			new PKIHeader(gNameEmptyName, gNameEmptyName);
		header.addGeneralInfo(appIdGeneralInfo);

		// construct a generic PKIBody
		ArrayList bodyArrayList = new ArrayList();
		InfoTypeAndValue statusRequest =
			new InfoTypeAndValue(
				EntrustEventCertificate.oid);
		bodyArrayList.add(statusRequest);
		InfoTypeAndValue eventIdent =
			new InfoTypeAndValue(
				EntrustEventIdentifier.oid,
				eventId.toASN1Object());
		bodyArrayList.add(eventIdent);
		// 21 = general message
		PKIBody body =
			new PKIBody(
			21,
			(InfoTypeAndValue[]) bodyArrayList.toArray(
				new InfoTypeAndValue[bodyArrayList.size()]));
		PKIMessage pkiMessage = new PKIMessage(header, body);

		return pkiMessage;
	}

	/**
	 * Synchronized so two status checks never share the streams at once. The result is null when
	 * the reply is not a general response (22). The finally block always closes and clears the
	 * streams, including ones set through setStreams.
	 */
	public synchronized ResourceEvent checkStatus(Resource source) {
		HeartbeatEvent resourceEvent = null;
		try {
			EntrustEventIdentifier eventID = new EntrustEventIdentifier(BigInteger.ONE);

			PKIXCMPUtils pkixcmpUtils = new PKIXCMPUtils(this);
			pkixcmpUtils.send(buildStatusRequest(eventID));
			PKIMessage pkiMessage = pkixcmpUtils.receive();

			int bodyType = pkiMessage.getBody().getType();
			// 22 = general response
			if (22 == bodyType) {
				resourceEvent = new HeartbeatEvent("The Entrust PKI is functioning normally", 0, source);
			}

		} catch (EntrustPKIXCMPException e) {
			resourceEvent = new HeartbeatEvent("PKIX-CMP error during the Event Server Status: " + e.getMessage(), 300, source);
		} catch (IllegalArgumentException ile) {
				resourceEvent = new HeartbeatEvent(ile.getMessage(), 300, source);
		} finally {
			endSession();
		}
		return resourceEvent;
	}

	/**
	 * A negative eventTrigger keeps the Resource default. Polling starts before the monitor is
	 * returned.
	 */
	public ResourceMonitor periodicPoll(int sleepTimeInSeconds, ResourceEventHandler eventHandler, int eventTrigger) {
		Resource ea_Resource = new Resource(sleepTimeInSeconds, this);
		if (eventTrigger >= 0) {
			ea_Resource.setEventTrigger(eventTrigger);
		}

		ResourceMonitor eventMonitor = new ResourceMonitor();
		eventMonitor.addResource(ea_Resource);
		eventMonitor.setEventHandler(eventHandler);

		ea_Resource.start();

		return eventMonitor;
	}

	/**
	 * Switches to stream mode, so beginNewSession will no longer open a socket.
	 */
	public void setStreams(InputStream in, OutputStream out, String recipientName) {
		directConnection = false;
		this.in = in;
		this.out = out;
	    recipientAddress = recipientName;
	    DNSLookup();
	}

	public String getAddress() {
		if (null == recipientAddress) {
			return "<address not set>";
		} else {
			return recipientAddress;
		}
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public InputStream getInputStream() {
		return in;
	}

	/**
	 * Stream mode only re-resolves the recipient. Direct mode replaces any previous socket. A
	 * failure is only traced, and endSession leaves the socket and streams null, so no exception
	 * reaches the caller.
	 */
	public void beginNewSession() {
		if (!directConnection) {
			DNSLookup();
		} else {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ioe) {
					traceLog.trace("Close socket failed", ioe);
				}
			}
			try {
				socket = new Socket(host, port);
				socket.setTcpNoDelay(true);
			    socket.setSoTimeout(soTimeout);
			    // A negative value means linger is disabled, which is how setSoLinger stores
			    // "off".
			    if (soLinger < 0) {
		                socket.setSoLinger(false, 0);
			    } else {
		                socket.setSoLinger(true, soLinger);
			    }
				in = socket.getInputStream();
				out = socket.getOutputStream();
				port = socket.getPort();

			    // An unset recipient falls back to the numeric peer address.
			    if (null == recipientAddress ||
				    recipientAddress.length() == 0) {
			        recipientAddress =
				        socket.getInetAddress().getHostAddress();
			    }
			} catch (IOException ioe) {
				traceLog.trace("Socket configuration failed", ioe);
				endSession();
			} catch (IllegalArgumentException iae) {
				traceLog.trace("Socket configuration failed", iae);
				endSession();
			}
		}
	}

	protected void DNSLookup() {
	    // Resolve the host name string to a numeric address
	    if ((null != recipientAddress) &&
		(recipientAddress.length() != 0)) {
	        try {
	   	    recipientAddress =
	   	        InetAddress.getByName(recipientAddress).getHostAddress();
	   	    } catch (UnknownHostException uhe) {
	   	        // Address cannot be resolved, use it 'as is'.
	   	    }
	    }
	}

	/**
	 * The socket is closed before the streams. Each reference is cleared even if its close fails,
	 * so calling this twice is harmless.
	 */
	public void endSession() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ioe) {
				traceLog.trace("Close socket failed", ioe);
			} finally {
				socket = null;
			}
		}
		if (in != null) {
			try {
				in.close();
			} catch (Exception ioe) {
				traceLog.trace("Close input stream failed", ioe);
			} finally {
				in = null;
			}
		}
		if (out != null) {
			try {
				out.close();
			} catch (Exception ioe) {
				traceLog.trace("Close output stream failed", ioe);
			} finally {
				out = null;
			}

		}
	}

	void sendBytes(byte[] dataToSend) throws java.io.IOException {
	    try {
			out.write(dataToSend);
			out.flush();
	    } catch (IOException ex) {
	        throw ex;
	    }
	}

	public static final byte[] readManagerTransportMessage(InputStream inStream)
			throws IOException, GeneralSecurityException {
		throw new GeneralSecurityException(
				"Proto PKIX is no longer supported");
	}

	/**
	 * The response frame is a 4-byte big-endian length, a 1-byte flag 0x05, then length - 1 body
	 * bytes, because the length counts the flag. Example: length 101 gives 100 body bytes. Pending
	 * output is flushed first so the request goes out before the read blocks. With no header
	 * expected, null is returned and nothing is read.
	 */
	public byte[] readPKIXCMPResponse(boolean tcpHeaderExpected)
	throws IOException, GeneralSecurityException {

		out.flush();

		if (!tcpHeaderExpected) {
			return null;
		}

		// read tcp header
		int messageSize = 0;
		// read the 4-byte message length
		messageSize |= (in.read() & 0xFF) << 24;
		messageSize |= (in.read() & 0xFF) << 16;
		messageSize |= (in.read() & 0xFF) << 8;
		messageSize |= in.read() & 0xFF;

		// read the 1-byte flag
		byte val = (byte) in.read();
		// ensure that tcp header flag is correct
		if (val != tcpHeaderFlag) {
			throw new IOException(
			"The TCP header of the PKIX response contains an incorrect flag: expected = " +
			tcpHeaderFlag + ", found = " + val);
		}
		// A length with the top bit set is negative and is rejected here.
		if (messageSize < 1) {
			throw new IOException(
			"The TCP header of the PKIX response contains an invalid length: " +
			messageSize);
		}
		messageSize = messageSize - 1; // take out message code from size
		// Reads at most 8192 bytes per call, so a large declared length is not allocated up front.
		int chunkSize = Math.min(messageSize, 8192);
		ByteArrayOutputStream responseBuffer =
			new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];

		int totalRead = 0;
		long readStartTime = System.currentTimeMillis();
		while (totalRead < messageSize) {
			int bytesRead = in.read(chunk, 0,
			Math.min(chunk.length, messageSize - totalRead));
			if (bytesRead < 0) {
				throw new IOException("The connection was closed before " +
				"a complete response was received");
			}
			responseBuffer.write(chunk, 0, bytesRead);
			totalRead += bytesRead;
			long currentTime = System.currentTimeMillis();
			// Checked only between reads. A single blocking read is bounded by the socket timeout
			// instead.
			if (currentTime - readStartTime > responseTimeoutMillis) {
				throw new IOException("Timeout occured: A complete " +
				"response was not received after " +
				responseTimeoutMillis +
				" milliseconds of attempting to receive one");
			}
		}
		byte[] responseASNEncoded = responseBuffer.toByteArray();
		return responseASNEncoded;
	}

	public byte[] readPKIX4Response(boolean tcpHeaderExpected)
			throws GeneralSecurityException {
		throw new GeneralSecurityException(
				"Proto PKIX is no longer supported");
	}

	public void setClientCredentials(
	    X509Certificate cert,
	    X509Certificate caCert,
	    PrivateKey key) {
		//do nothing ... not used in this implemntation
	}

	/**
	 * Maps a signed byte to 0..255. Example: -1 gives 255.
	 */
	private static final int toUnsigned(byte b) {
		if (b < 0) {
			return (256 + b);
		}
		return b;
	}

	/**
	 * Returns the full size of the ASN.1 object at the start of the buffer: tag, length bytes and
	 * content. Example: 30 82 01 F4 gives 2 length bytes and content 500, so 2 + 2 + 500 = 504.
	 * The buffer must hold at least the whole header.
	 */
	public static final int calculateASNLength(byte[] requestBuffer) {
		int indexCurrentPosition = 1;

		/*
		 * To correctly decode the length field of the ASN.1 object, the tag
		 * of the object must be determined. This tag can be decoded from
		 * the first byte of the requestBuffer in the following manner:
		 */
		if ((toUnsigned(requestBuffer[0]) & 0x1F) == 31) {
			// tag code follows
			int currentByte;
			do {
				currentByte = toUnsigned(requestBuffer[indexCurrentPosition]);
				indexCurrentPosition++;
			} while (currentByte > 128);
		}

		/* Once the tag has been processed, the next value in the
		 * requestBuffer represents the length of the ASN.1 object. The following
		 * is to decode this length.
		 */
		int initialLength =
		    toUnsigned(requestBuffer[indexCurrentPosition]);

		/* If the initialLength is less than 128, then the object length
		 * is complete and was represented using only one byte. Otherwise
		 * the next x bytes represent the length, where
		 * x = initialLength - 128.
		 */
		if (initialLength < 128) {
			// this is the length
			// add one byte for the tag and one byte for the length
			return (initialLength + 2);
		} else {
			// number of length bytes
			int bytesLength = initialLength - 128;

			// total length -- initialize to the length bytes + the length tag
			int totalLength = bytesLength + 2;

			// append the value of each length byte
			int currentLengthByte = indexCurrentPosition + 1;
			// Length bytes are most significant first, and byte i from the end is weighted by
			// 256^i.
			for (int i = bytesLength - 1; i >= 0; i--) {
				int lengthByteValue = 1; // determine the proper multiplier
				for (int j = 0; j < i; j++) {
					lengthByteValue *= 256;
				}
				// add the length byte value to total length
				totalLength += toUnsigned(requestBuffer[currentLengthByte])
				    * lengthByteValue;
				currentLengthByte++;
			}
			return totalLength;
		}
	}

	/**
	 * Get the value of linger-on-close timeout.
	 * Returns a negative number if disabled. Enabling linger-on-close
	 * with a 0 timeout is functionally equivalent to disabling it).
	 */
	public int getSoLinger() {
	    return soLinger;
	}

	/**
	 * Get the timeout duration used when reading or writing to a socket.
	 * Return 0 means connections block indefinitely.
	 * @return the timeout duration in milliseconds
	 */
	public int getSoTimeout() {
	    return soTimeout;
	}

	/**
	 * Changes the linger-on-close timeout (in seconds) used when closing
	 * the socket. Disabling it stores a negative value, which means
	 * default socket closing behaviour.
	 */
	public void setSoLinger(boolean on, int linger)
		throws IllegalArgumentException {

		if (!on) {
			soLinger = -1;
		} else {
			if (linger < 0) {
				throw new IllegalArgumentException(
						"'linger' cannot be negative");
			}
			// Takes effect on the next socket opened by beginNewSession. An already open socket
			// keeps its old value.
			soLinger = linger;
		}
	}

	/**
	 * Enables or disables the socket timeout on write or
	 * read operations.
	 *
	 * @param msTimeout Timeout in milli-seconds. A timeout of 0 means
	 * connections can block indefinitely.
	 */
	public void setSoTimeout(int msTimeout)
		throws IllegalArgumentException {

		if (msTimeout < 0) {
			throw new IllegalArgumentException(
					"'timeout' cannot be negative");
		}
		// Like linger, applied only when beginNewSession opens the next socket.
		soTimeout = msTimeout;
	}
}
