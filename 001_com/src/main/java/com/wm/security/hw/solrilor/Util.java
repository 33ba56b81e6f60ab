package com.wm.security.hw.solrilor;

import com.solrilor.nfast.connect.ClientException;
import com.solrilor.nfast.connect.CommandTooBig;
import com.solrilor.nfast.connect.NFConnection;
import com.solrilor.nfast.marshall.M_Bignum;
import com.solrilor.nfast.marshall.M_Cmd;
import com.solrilor.nfast.marshall.M_Cmd_Args_RSAImmedSignDecrypt;
import com.solrilor.nfast.marshall.M_Cmd_Args_RSAImmedVerifyEncrypt;
import com.solrilor.nfast.marshall.M_Cmd_Reply_RSAImmedSignDecrypt;
import com.solrilor.nfast.marshall.M_Command;
import com.solrilor.nfast.marshall.M_Reply;
import com.solrilor.nfast.marshall.M_Status;
import com.solrilor.nfast.marshall.MarshallTypeError;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

/*****************************************************************
 * Connection handling and RSA operations on the solriLor
 * accelerator. Connection attempts are retried after a delay
 * when the accelerator isn't available.
 *
 *****************************************************************/

public class Util {
	static final int CONN_FLAGS = 4;
	static final String COMMANDS_DONT_MATCH = "Reply received does not match submitted command";
	static final String NOT_CONNECTED = "No connection to accelerator";

	/** Property naming the hardserver port. */
	static final String HARDSERVER_PORT_PROPERTY = "watt.security.hw.solrilor.standardPort";

	/** How long to wait before making a connection attempt, in milliseconds */
	static final long DELAY_CHECK = 5L * 60L * 1000L;

	/** Did the initial connection attempt fail? */
	static boolean FailedInit;

	/** Is the connection working? */
	static boolean IsConnected;

	/** The time of the next connection attempt */
	static long NextCheck;

	/** The connection */
	static NFConnection Connection;

	/*****************************************************************
	 * Open the initial connection
	 *****************************************************************/
	
	static void init() {
		IsConnected = false;
		FailedInit = false;
		openConnection();
		if (! IsConnected) {
			// FailedInit records only the first attempt. A later successful reconnect in transact
			// does not clear it.
			FailedInit = true;
		}
	}

	/*****************************************************************
     * Retry opening a connection
	 *****************************************************************/
	
	static void openConnection() {
		
		String s = Config.getProperty(HARDSERVER_PORT_PROPERTY);
		int port = -1;
		if (s != null && s.length() > 0) {
			try {
				port = Integer.parseInt(s);
			}
			catch (NumberFormatException nfe) {
				// ignore, use default
				JournalLogger.logDebugPlus (2, 3, JournalLogger.FAC_SERVERCONFIG);
			}
		}
	    
		IsConnected = false;
		try{
			// -1 means the port property is unset or unparsable. The connection then uses only the
			// flags; otherwise it goes to the given port on localhost.
			if (port == -1) {
				Connection = new NFConnection (CONN_FLAGS);
			}
			else {
				Connection = new NFConnection (CONN_FLAGS, InetAddress.getByName("localhost"), port);
			}
			IsConnected = true;
			JournalLogger.logDebugPlus (4, 5, JournalLogger.FAC_SERVERCONFIG);
		}

		catch (Exception e){
			/* The accelerator is not available; log it and schedule
			 * the next connection attempt.
			 */
			JournalLogger.logWarning(1, JournalLogger.FAC_SERVERCONFIG);
			JournalLogger.logDebugPlus (2, 2, JournalLogger.FAC_SERVERCONFIG, e.getMessage());
			IsConnected = false;
			// The next attempt is allowed DELAY_CHECK later: 5 * 60 * 1000 = 300000 ms, five
			// minutes.
			NextCheck = System.currentTimeMillis() + DELAY_CHECK;
		}
	}

	/*****************************************************************
	 * Pass the command to the card.
	 *****************************************************************/

	static M_Reply transact(M_Command command)
		throws ClientException, CommandTooBig, IOException, MarshallTypeError
	{
		
		// While disconnected, a reconnect is attempted only once the retry time has passed. Before
		// that, every call fails at once with NOT_CONNECTED without contacting the accelerator.
		if (! IsConnected) {
			if (System.currentTimeMillis() >= NextCheck) {
				openConnection();				
			}
			if (! IsConnected) {
				throw new IOException(NOT_CONNECTED);
			}
		}
		
		M_Reply reply = null;
		
		try {
			reply = Connection.transact(command);
		}
		catch (IOException ioe) {
			/* Presumably the connection went down: close it and
			 * schedule a reconnect.
			 */
			IsConnected = false;
			// Errors from closing are ignored so that the original IOException still reaches the
			// caller. The next reconnect is then held off for DELAY_CHECK.
			try {
				Connection.close(true);
			}
			catch (Throwable t) {
				// ignore
			}
			NextCheck = System.currentTimeMillis() + DELAY_CHECK;
			JournalLogger.logDebugPlus (2, 4, JournalLogger.FAC_SERVERCONFIG, ioe.getMessage());
			throw ioe;
		}
		
		// A reply for a different command is rejected here, before callers cast it to the reply
		// type of their own command.
		if ( reply.cmd != command.cmd ) {
			throw new ClientException( COMMANDS_DONT_MATCH );
		}

		// A non-OK status becomes a ClientException naming the command and the status, so callers
		// only ever receive OK replies.
		if ( reply.status != M_Status.OK )
		{
			StringBuffer sb = new StringBuffer();
			sb.append( M_Cmd.toString( reply.cmd ) );
			sb.append( " returned status " );
			sb.append( M_Status.toString( reply.status ) );
			throw new ClientException( sb.toString() );
		}
		
		return reply;
	}

	/*****************************************************************
	 * @return the decryption of the message according to the key.
	 * Uses a RSAImmedSignDecrypt card command.
	 *
	 * @exception ClientException s.a.
	 * @exception CommandTooBig s.a.
	 * @exception IOException s.a.
	 * @exception MarshallTypeError s.a.
	 ****************************************************************/
	public final static BigInteger crypt( RSAPrivateCrtKey key,
	BigInteger message )
		throws ClientException, CommandTooBig, IOException, MarshallTypeError
	{
		M_Command command = new M_Command();
		command.cmd = M_Cmd.RSAImmedSignDecrypt;

		M_Cmd_Args_RSAImmedSignDecrypt args;
		command.args = args = new M_Cmd_Args_RSAImmedSignDecrypt();
		// Only the CRT values and the message are sent. The modulus and the private exponent are
		// not passed to the card.
		args.k_dmp1 = new M_Bignum( key.getPrimeExponentP() );
		args.k_dmq1 = new M_Bignum( key.getPrimeExponentQ() );
		args.k_iqmp = new M_Bignum( key.getCrtCoefficient() );
		args.k_p = new M_Bignum( key.getPrimeP() );
		args.k_q = new M_Bignum( key.getPrimeQ() );
		args.m = new M_Bignum( message );

		M_Reply rep = transact(command);
		M_Cmd_Reply_RSAImmedSignDecrypt reply =
			(M_Cmd_Reply_RSAImmedSignDecrypt) rep.reply;
		return reply.r.value;
	}

	/*****************************************************************
	 * @return the encryption of the message according to the key.
	 * Uses a RSAImmedVerifyEncrypt card command.
	 *****************************************************************/

	public final static BigInteger crypt(
		RSAPublicKey key,
		BigInteger message )
		throws ClientException, CommandTooBig, IOException, MarshallTypeError
	{
		M_Command command = new M_Command();
		command.cmd = M_Cmd.RSAImmedVerifyEncrypt;

		M_Cmd_Args_RSAImmedVerifyEncrypt args;
		command.args = args = new M_Cmd_Args_RSAImmedVerifyEncrypt();
		args.k_e = new M_Bignum( key.getPublicExponent() );
		args.k_n = new M_Bignum( key.getModulus() );
		args.m   = new M_Bignum( message );

		M_Reply rep = transact(command);
		M_Cmd_Reply_RSAImmedSignDecrypt reply =
			(M_Cmd_Reply_RSAImmedSignDecrypt) rep.reply;
		return reply.r.value;
	}
}
