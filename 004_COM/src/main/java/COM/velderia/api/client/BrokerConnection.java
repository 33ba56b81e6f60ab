/*
 * Keeps shared, reference-counted TCP or SSL connections to a broker, each with a daemon reader
 * thread that turns incoming header lines and payloads into BrokerReply objects. getConnection
 * reuses or creates a connection under the static connections_lock, registers it in the static
 * connections array and calls init, which opens the socket and starts run(). The reader thread
 * collects bytes in cmd_buffer, parses each header line in parseCommand, waits for any announced
 * payload, and appends each finished reply to the connection's replies queue, waking both the
 * connection monitor and connections_lock. Callers write commands through send under write_lock
 * and collect replies with getReply, getSessionReply, getEvent, getSessionEvent or the
 * cross-connection getAnyEventWithCallback, all of which wait on those monitors. Every method here
 * that holds both monitors takes connections_lock before the connection itself, and release tears
 * a connection down when its last reference is dropped.
 */
package COM.velderia.api.client;

import COM.velderia.api.client.ssl.AwSSL;
import COM.velderia.api.client.ssl.AwSSLCertificate;
import COM.velderia.api.client.ssl.AwSSLContext;
import COM.velderia.api.client.ssl.AwSSLSecurityInfo;
import COM.velderia.api.client.ssl.AwSSLSpyrusUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class takes care of talking to the broker across the network.
 */
public class BrokerConnection implements Runnable
    {
    /**
     * Monitor for all static state: connections, search_pos and stop_get_any.
     * getAnyEventWithCallback, poll, waitUntilClients and getConnection wait on it, and reader
     * threads, queueReply, queueInterrupt and getConnection notify it. Being built with new
     * String(), it is a distinct object rather than a shared interned literal.
     */
    private static String connections_lock = new String();
    /**
     * Registry of connections, searched for sharing and scanned for events. Slots of released
     * connections become null and are reused by the constructor; the array only grows, five slots
     * at a time. It is read and written only while holding connections_lock.
     */
    private static BrokerConnection[] connections = new BrokerConnection[0];
    /**
     * Slot where getAnyEventWithCallback starts its circular scan. It is set to the slot that
     * produced the last event, so the next scan begins with that same connection before moving on.
     */
    private static int search_pos = 0;          // Used for fairness
    /**
     * Set by interruptGetAny and cleared by the next pass of getAnyEventWithCallback, which then
     * throws BrokerInterruptedException. A flag set while no thread is waiting stays set and
     * aborts the next such call.
     */
    private static boolean stop_get_any = false;

    /**
     * SSL library instance shared by every connection and by the static SSL helpers. It stays null
     * until loadSSL instantiates it by reflection; entry points such as init,
     * getSSLEncryptionLevel and testSSLContext load it when it is null.
     */
    private static AwSSL global_ssl = null;

    // Large buffers are written to the socket in chunks of at most block_size bytes.
    private static int block_size = 65000;

    private String broker_name;
    private String host_name;
    private int port_num;
    /**
     * True when the descriptor names an SSL keystore. It chooses between the AwSSL calls and the
     * plain socket streams in init, send, readData, release and run.
     */
    boolean ssl_enabled;
    boolean ssl_entrust_enabled;
    /**
     * SSL settings taken from the descriptor, set only when ssl_enabled. init stores the created
     * context and client socket in it, and run destroys the context and sets it to null when the
     * reader thread exits.
     */
    BrokerSSLInfo ssl;

    /**
     * Buffers of this size or smaller are never shrunk; run only does its shrink counting while
     * cmd_buffer.length exceeds this value.
     */
    private static int CMD_BUFFER_MIN = 32768;
    private static int SHRINK_RUN_MASK = -1;
    /**
     * Shift register for shrinking. It starts with all 32 bits set, is shifted left once for each
     * completed payload that leaves cmd_buffer_pos below shrink_mark, and is reset to all ones
     * otherwise. It reaches zero after 32 such payloads in a row, and that triggers a shrink to
     * shrink_mark bytes.
     */
    private int shrink_mask = SHRINK_RUN_MASK;
    /**
     * Half the current cmd_buffer length, recomputed whenever the buffer grows or shrinks. It is
     * both the low-usage threshold and the size of the shrunk buffer.
     */
    private int shrink_mark;

    /**
     * Number of holders sharing this connection. It starts at 1 in the constructor, is incremented
     * by getConnection when sharing and decremented by release, all under connections_lock; at
     * zero the connection is torn down.
     */
    int ref_count;
    /**
     * Settings used for sharing decisions in getConnection. A copy is made unless the default
     * descriptor itself is passed.
     */
    BrokerConnectionDescriptor descriptor;
    /**
     * Monitor held for every socket write and for closing the socket. A command and its attached
     * data therefore go out without interleaving with other threads, and the socket is not closed
     * in the middle of a write.
     */
    private String write_lock = new String( "" );
    /**
     * True from construction until init has opened the socket. getConnection waits on
     * connections_lock rather than share a connection that is still pending.
     */
    private boolean is_pending;
    private Socket sock;
    private InputStream istream;
    private OutputStream ostream;
    /**
     * Set once the connection is finished: by release, a read failure, a fatal error in run or a
     * protocol mismatch. run's loop exits when it sees it, and send and the reply getters throw
     * BrokerConnectionClosedException.
     */
    private boolean stop_thread;
    private Thread conn_thread = null;
    /**
     * Session IDs whose threads are blocked in waitForReply. queueInterrupt consults it so it only
     * injects an interrupt reply for a session that is actually waiting.
     */
    private Vector waiting_sessions = new Vector();

    /**
     * Reply queue in arrival order. All non-null entries form a prefix and the rest are null, so
     * every scan stops at the first null. queueReply appends, queueInterrupt inserts at the front
     * and dequeueReply removes and shifts down, all while holding this connection's monitor.
     */
    private BrokerReply[] replies;
    /**
     * Lazily created list of replyId keys for requests whose replies queueReply discards on
     * arrival.
     */
    Vector ignoreReplyTable;
    /**
     * Per-session listeners keyed by Integer session ID. They are invoked for error replies to
     * ignored requests and removed by clearSession.
     */
    Hashtable asyncExceptionListeners;

    /**
     * Payload size announced after a '.' in the current header; the reader waits until this many
     * bytes follow the header line.
     */
    private int num_bytes_expected;
    /**
     * Receive buffer: bytes from 0 up to cmd_buffer_pos have been read from the socket but not yet
     * consumed. It starts at 4096 bytes, grows fourfold when full and is halved after a long run
     * of low use; it is set to null when the connection stops.
     */
    private byte[] cmd_buffer;
    private int cmd_buffer_pos;
    /**
     * Index of the newline or NUL byte that ends the current header line in cmd_buffer; any
     * payload starts at end_of_command + 1.
     */
    private int end_of_command;
    /**
     * Reply whose header has been parsed but whose payload has not fully arrived; null while the
     * reader looks for the next header.
     */
    private BrokerReply working_reply;
    /**
     * Set when the broker reports a protocol version mismatch; the reader thread stops at the same
     * moment.
     */
    private boolean protocol_mismatch;

    /**
     * Bit flags tested against BrokerException.getDiagnostics() to choose which messages are
     * printed to System.out.
     */
    static final int DIAG_NONE = 0;                                      // Show no diagnostics
    static final int DIAG_SHOW_FATAL_ERRORS = 0x00000001;                // Show only fatal errors
    static final int DIAG_SHOW_ALL_ERRORS = 0x00000002;                  // Show all error conditions
    static final int DIAG_SHOW_SOCKET_ACTIVITY = 0x00010000;             // Show general socket-related messages
    static final int DIAG_SHOW_SOCKET_TRAFFIC = 0x00020000;              // Show actual communication with broker
    static final int DIAG_SHOW_SOCKET_PARSING = 0x00040000;              // Show parsing of events coming from broker
    /**
     * Has the same value as DIAG_SHOW_SOCKET_PARSING, so either flag turns on every message
     * guarded by this bit.
     */
    static final int DIAG_SHOW_QUEUE_INFO = 0x00040000;                  // Show details about reply queue manipulation
    static final int DIAG_SHOW_ALL = 0xFFFFFFFF;                         // Show all diagnostics info

    static final int MAX_REQ_ID = 10000000;  // request IDs above this are matched regardless of session

    /**
     * Must run while holding connections_lock, as it does in getConnection, because it edits the
     * static connections array. The new connection starts pending, with one reference, an empty
     * reply queue and a 4096-byte receive buffer; no socket is opened until init.
     */
    private BrokerConnection( String broker_host, int port, BrokerConnectionDescriptor descriptor )
        {
        host_name = broker_host;
        port_num = port;
        ssl_enabled = descriptor.getSSLKeystore() != null;
        if( ssl_enabled ) 
            {
            ssl = descriptor.getSSLInfo();
            }
        // The default descriptor is kept by identity; any other descriptor goes through the copy
        // constructor.
        this.descriptor = (descriptor == BrokerConnectionDescriptor.defaultDescriptor ? 
                           descriptor :
                           new BrokerConnectionDescriptor(descriptor));
        ref_count = 1;
        replies = new BrokerReply[0];

        num_bytes_expected = 0;
        cmd_buffer = new byte[4096];
        // Worked example: 4096 >> 1 gives a shrink_mark of 2048.
        shrink_mark = cmd_buffer.length >> 1;
        stop_thread = false;

        is_pending = true;

        int i;
        // Reuse the first slot freed by release, if there is one.
        for( i = 0; i < connections.length; i++ )
            {
            if( connections[ i ] == null )
                {
                connections[ i ] = this;
                break;
                }
            }
        // No free slot: the loop ended with i equal to the old length, which becomes the first of
        // five new slots. For example, a full array of 5 grows to 10 and this connection goes into
        // slot 5.
        if( i >= connections.length )
            {
            BrokerConnection[] new_connections = new BrokerConnection[ connections.length + 5 ];
            System.arraycopy( connections, 0, new_connections, 0, connections.length );
            connections = new_connections;
            connections[ i ] = this;
            }
        }

    /**
     * Loads the SSL library without a descriptor, for the static helpers.
     */
    private static void loadSSL() throws BrokerException
        {
        loadSSL(null);
        }
    
    /**
     * Returns true only when the SSL info names a trust file; a null info falls back to the SSL
     * info of a newly built BrokerConnectionDescriptor. getSSLCertificate uses the result to
     * choose between a context-based lookup and the utility lookup.
     */
    private static boolean isEntrustEnabled( BrokerSSLInfo sslinfo )
        {
        if( sslinfo == null )
            {
            sslinfo = new BrokerConnectionDescriptor().getSSLInfo();
            }
        if (sslinfo.trust_file == null)
            {
            return false;
            }
        return true;
        }

    /**
     * Instantiates the SSL implementation class by name through reflection and stores it in
     * global_ssl. Each failure to find, link, access or instantiate the class becomes a
     * BrokerSecurityException with MINOR_SSL_NOT_AVAILABLE and its own major code, so callers see
     * one exception type.
     */
    private static void loadSSL( BrokerConnectionDescriptor descriptor ) throws BrokerException
        {
        try
            {
            Class plug_in = Class.forName( "COM.velderia.api.client.ssl.AwSSLJSSE" );
            global_ssl = (AwSSL) plug_in.newInstance();
            }
        catch( ClassNotFoundException ex )
            {
            // The SSL implementation class could not be found
            throw new BrokerSecurityException( 7712, BrokerException.MINOR_SSL_NOT_AVAILABLE );
            }
        catch( NoClassDefFoundError ex )
            {
            throw new BrokerSecurityException( 7715, BrokerException.MINOR_SSL_NOT_AVAILABLE );
            }
        catch( SecurityException ex )
            {
            throw new BrokerSecurityException( 7716, BrokerException.MINOR_SSL_NOT_AVAILABLE );
            }
        catch (UnsatisfiedLinkError ex) 
            {
            throw new BrokerSecurityException( 7717, BrokerException.MINOR_SSL_NOT_AVAILABLE );
            }
        catch (InstantiationException ex) 
            {
            // Could find the SSL implementation, but could not instantiate it
            throw new BrokerSecurityException( 7713, BrokerException.MINOR_SSL_NOT_AVAILABLE );
            }
        catch (IllegalAccessException ex) 
            {
            throw new BrokerSecurityException( 7714, BrokerException.MINOR_SSL_NOT_AVAILABLE );
            }

        try
            {
            InetAddress.getByName( "localhost" );
            }
        catch( Exception ex )
            {
            // Don't care, if localhost can't be found, the code will still work
            }
        }

    /**
     * Creates an SSL context from the certificate file, trust file, their types, the cipher suites
     * and the password in sslinfo. A null context becomes BrokerSecurityException 7718.
     * RuntimeExceptions from the library are classified by searching the message for error-code
     * substrings; the checks run in order and the first match wins. An unmatched message becomes a
     * generic BrokerSecurityException, and is printed first when socket diagnostics are on.
     */
    private static AwSSLContext createSSLContext( BrokerSSLInfo sslinfo ) throws BrokerException
        {
        AwSSLContext context = null;
        if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
            {
            System.out.println( "SSL context create" );
            }
        try
            {
            context = global_ssl.createContext( sslinfo.cert_file, sslinfo.trust_file, sslinfo.cert_file_type,
                                                sslinfo.trust_file_type, sslinfo.cipher_suites, sslinfo.password );
            if( context == null )
                {
                throw new BrokerSecurityException( 7718, BrokerException.MINOR_UNKNOWN );
                }
            }
        catch( RuntimeException ex ) 
            {
            // Map the SSL library's error codes onto broker exceptions
            String aws_err = ex.getMessage();
            // File-related codes report the certificate file name, except the trust-file case,
            // which names sslinfo.trust_file.
            if( aws_err.indexOf( "-41" ) != -1 )
                {
                throw new BrokerFileNotFoundException( 7719, BrokerException.MINOR_SSL_FILE_NOT_FOUND, sslinfo.cert_file );
                }
            else if( aws_err.indexOf( "-42" ) != -1 )
                {
                throw new BrokerNoPermissionException( 7755, BrokerException.MINOR_SSL_FILE_BAD, sslinfo.cert_file );
                }
            else if( aws_err.indexOf( "-44" ) != -1 )
                {
                throw new BrokerNoPermissionException( 7720, BrokerException.MINOR_BAD_KEYFILE_PASSWORD, sslinfo.cert_file );
                }
            else if( aws_err.indexOf( "-45" ) != -1 )
                {
                throw new BrokerFileNotFoundException( 7739, BrokerException.MINOR_SSL_TRUST_FILE_NOT_FOUND, sslinfo.trust_file );
                }
            else
                {
                if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                    {
                    System.out.println( "SSL error "+aws_err );
                    }
                throw new BrokerSecurityException( 7721, BrokerException.MINOR_UNKNOWN );
                }
            }
        return context;
        }

    /**
     * Variant that takes only a certificate file and password. It writes both into the SSL info
     * obtained from the default descriptor and delegates to the other createSSLContext. Its own
     * catch applies the same substring mapping, without the trust-file case, to any
     * RuntimeException that escapes the delegate.
     */
    private static AwSSLContext createSSLContext( String cert_file, String password ) throws BrokerException
        {
        AwSSLContext context = null;
        if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
            {
            System.out.println( "SSL context create" );
            }

        BrokerSSLInfo info = BrokerConnectionDescriptor.defaultDescriptor.getSSLInfo();
        info.password = password;
        info.cert_file = cert_file;

        try
            {
            context = createSSLContext(info);
            if( context == null )
                {
                throw new BrokerSecurityException( 7718, BrokerException.MINOR_UNKNOWN );
                }
            }
        catch( RuntimeException ex ) 
            {
            String aws_err = ex.getMessage();
            if( aws_err.indexOf( "-41" ) != -1 )
                {
                throw new BrokerFileNotFoundException( 7719, BrokerException.MINOR_SSL_FILE_NOT_FOUND, cert_file );
                }
            else if( aws_err.indexOf( "-42" ) != -1 )
                {
                throw new BrokerNoPermissionException( 7755, BrokerException.MINOR_SSL_FILE_BAD, cert_file );
                }
            else if( aws_err.indexOf( "-44" ) != -1 )
                {
                throw new BrokerNoPermissionException( 7720, BrokerException.MINOR_BAD_KEYFILE_PASSWORD, cert_file );
                }
            else
                {
                if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                    {
                    System.out.println( "SSL error "+aws_err );
                    }
                throw new BrokerSecurityException( 7721, BrokerException.MINOR_UNKNOWN );
                }
            }
        return context;
        }

    /**
     * Returns at once for a null context, so callers may pass a context that was never created.
     */
    private static void destroySSLContext( AwSSLContext context ) throws BrokerException
        {
        if( context == null ) 
            {
            return;
            }
        if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
            {
            System.out.println( "SSL context destroy" );
            }
        global_ssl.destroyContext( context );
        }

    /**
     * Reads the certificate held by the context. Library failures are mapped by message substring
     * to BrokerSecurityException, or, for the unknown-name case, to BrokerUnknownNameException
     * naming cert_file. The checks run in order, so a message containing more than one code takes
     * the first match.
     */
    private static AwSSLCertificate getSSLCertificate( AwSSLContext context, String cert_file ) throws BrokerException
        {
        AwSSLCertificate cert;
        try 
            {
            cert = global_ssl.getCertificate( context );
            }
        catch( RuntimeException ex ) 
            {
            String aws_err = ex.getMessage();
            if( aws_err.indexOf( "-26" ) != -1 )
                {
                throw new BrokerSecurityException( 7748, BrokerException.MINOR_MALFORMED_DIST_NAME );
                }
            else if( aws_err.indexOf( "-32" ) != -1 )
                {
                throw new BrokerUnknownNameException( 7749, BrokerException.MINOR_UNKNOWN_SSL_NAME, cert_file );
                }
            else if( aws_err.indexOf( "-33" ) != -1 )
                {
                throw new BrokerSecurityException( 7750, BrokerException.MINOR_NOT_CERTIFIED );
                }
            else if( aws_err.indexOf( "-34" ) != -1 )
                {
                throw new BrokerSecurityException( 8737, BrokerException.MINOR_MULTIPLE_VALID_CERTS );
                }
            else if( aws_err.indexOf( "-25" ) != -1 )
                {
                throw new BrokerSecurityException( 7751, BrokerException.MINOR_UNKNOWN );
                }
            else
                {
                throw new BrokerSecurityException( 7752, BrokerException.MINOR_UNKNOWN );
                }
            }
        return cert;
        }

    /**
     * Opens the transport and starts the reader thread; getConnection calls it once, right after
     * construction. For SSL it loads the library if needed, creates a context, checks the
     * certificate validity period when a distinguished name is set, selects that name unless it is
     * the default marker, and creates the client socket. Once the context exists, every failure
     * destroys it and sets ssl.context to null before throwing. A plain connection opens a TCP
     * socket and wraps its streams instead.
     */
    private void init() throws BrokerException
        {
        if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
            {
            System.out.println( "Opening socket to '" + host_name + ":" + port_num + "'" );
            }
        if( ssl_enabled )
            {
            if( global_ssl == null )
                {
                loadSSL( descriptor );
                }
            ssl.context = createSSLContext( ssl );
            if( ssl.dist_name != null )
                {
                AwSSLCertificate cert;
                try 
                    {
                    cert = getSSLCertificate( ssl.context, ssl.cert_file );
                    }
                catch( BrokerException ex ) 
                    {
                    destroySSLContext( ssl.context );
                    ssl.context = null;
                    throw ex;
                    }
                if( cert != null )
                    {
                    // Certificate dates are multiplied by 1000 so they compare with
                    // System.currentTimeMillis(); a begin date of 1000 becomes 1000000 ms. The
                    // certificate is rejected if now is before its begin date or after its end
                    // date.
                    long begin_t = cert.getBeginDate() * 1000L;
                    long end_t = cert.getEndDate() * 1000L;
                    long current_t = System.currentTimeMillis();
                    if( begin_t > current_t || end_t < current_t )
                        {
                        destroySSLContext( ssl.context );
                        ssl.context = null;
                        // Certificate is not yet valid or has expired
                        throw new BrokerSecurityException( 7747, BrokerException.MINOR_CERT_EXPIRED );
                        }
                    }
                }
            // The default-DN marker string means no explicit encryption DN is selected.
            // selectEncryptionDn returning false becomes BrokerUnknownNameException.
            if( ssl.dist_name != null && !ssl.dist_name.equals( "-*-DEFAULT_DN-*-" ) )
                {
                try
                    {
                    boolean b = global_ssl.selectEncryptionDn( ssl.context, ssl.dist_name );
                    if( !b )
                        {
                        destroySSLContext( ssl.context );
                        ssl.context = null;
                        throw new BrokerUnknownNameException( 7722, BrokerException.MINOR_UNKNOWN_SSL_NAME, ssl.cert_file );
                        }
                    }
                catch( RuntimeException ex ) 
                    {
                    destroySSLContext( ssl.context );
                    ssl.context = null;
                    String aws_err = ex.getMessage();
                    if( aws_err.indexOf( "-26" ) != -1 )
                        {
                        throw new BrokerSecurityException( 7723, BrokerException.MINOR_MALFORMED_DIST_NAME );
                        }
                    else if( aws_err.indexOf( "-25" ) != -1 )
                        {
                        throw new BrokerSecurityException( 7724, BrokerException.MINOR_UNKNOWN );
                        }
                    else if( aws_err.indexOf( "-33" ) != -1 )
                        {
                        throw new BrokerSecurityException( 7744, BrokerException.MINOR_NOT_CERTIFIED );
                        }
                    else
                        {
                        throw new BrokerSecurityException( 7725, BrokerException.MINOR_UNKNOWN );
                        }
                    }
                }

           if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
               {
               System.out.println( "SSL socket create" );
               }
           try 
               {
                int is_blocking = 1;

                // Socket type flags handed to the SSL library
                int flag = 1;
                if( ssl.dist_name != null )
                    {
                    flag |= 2;
                    }
                if( !ssl.encrypted ) 
                    {
                    flag |= 4;
                    }

                ssl.client_socket = global_ssl.createClientSocket( ssl.context, flag, host_name, port_num, is_blocking, descriptor.getSSLEncrypted() );
                } 
           catch( RuntimeException ex ) 
               {
               destroySSLContext( ssl.context );
               ssl.context = null;
               String aws_err = ex.getMessage();
               // The substring checks run in order. A message containing -12 is reported as host
               // not found even if it also holds a later code, and a message containing -6 is
               // treated as broker not running before the -33 and resource checks are reached.
               if( aws_err.indexOf( "-12" ) != -1 )
                   {
                   throw new BrokerHostNotFoundException( 7727, BrokerException.MINOR_HOST_NOT_FOUND, host_name );
                   }
               else if( aws_err.indexOf( "-27" ) != -1 )
                   {
                   throw new BrokerSecurityException( 7728, BrokerException.MINOR_SSL_HANDSHAKE_FAILED, host_name );
                   }
               else if( aws_err.indexOf( "-6" ) != -1 )
                   {
                   throw new BrokerNotRunningException( 6163, BrokerException.MINOR_BROKER_NOT_RUNNING_SSL, host_name, port_num );
                   }
               else if( aws_err.indexOf( "-33" ) != -1 )
                   {
                   throw new BrokerSecurityException( 7745, BrokerException.MINOR_NOT_CERTIFIED );
                   }
               else if( aws_err.indexOf( "24" ) != -1 || aws_err.indexOf( "63" ) != -1 ) 
                   {
                   throw new BrokerCommFailureException( 7730, BrokerException.MINOR_OUT_OF_RESOURCES, host_name );
                   }
               else
                   {
                   throw new BrokerCommFailureException( 7731, BrokerException.MINOR_SOCKET_OPEN_FAILURE_JAVA, host_name, ex.toString() );
                   }
               }
            }
        else
            {
            try 
                {
                // Plain socket path: TCP_NODELAY sends short command lines without the usual
                // coalescing delay, and the 16384-byte buffered stream lowers the number of socket
                // reads.
                sock = new Socket( host_name, port_num );
                sock.setTcpNoDelay( true );
                istream = new BufferedInputStream( sock.getInputStream(), 16384 );
                ostream = sock.getOutputStream();
                } 
            catch( UnknownHostException ex ) 
                {
                release();
                if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                    {
                    System.out.println( "Socket open failed on host not found\n" + ex );
                    }
                throw new BrokerHostNotFoundException( 7195, BrokerException.MINOR_HOST_NOT_FOUND, host_name );
                } 
            catch( SocketException ex ) 
                {
                release();
                if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                    {
                    System.out.println( "Socket open failed on socket exception\n" + ex );
                    }
                // Failures are classified by the exact SocketException message text; any other
                // text falls through to the generic socket-open failure.
                if( ex.getMessage().equals( "Connection timed out" ) ) 
                    {
                    throw new BrokerCommFailureException( 7196, BrokerException.MINOR_NOT_ON_NETWORK, host_name );
                    } 
                else if( ex.getMessage().equals( "Connection refused" ) ) 
                    {
                    throw new BrokerNotRunningException( 7197, BrokerException.MINOR_BROKER_NOT_RUNNING, host_name, port_num );
                    } 
                else if( ex.getMessage().equals( "Too many open files" ) ) 
                    {
                    throw new BrokerCommFailureException( 7198, BrokerException.MINOR_OUT_OF_RESOURCES, host_name );
                    }
                else 
                    {
                    throw new BrokerCommFailureException( 7199, BrokerException.MINOR_SOCKET_OPEN_FAILURE_JAVA, host_name, ex.toString() );
                    }
                } 
            catch( IllegalArgumentException ex ){
                // An out-of-range port number is reported as the broker not running
                throw new BrokerNotRunningException( 7794, BrokerException.MINOR_BROKER_NOT_RUNNING, host_name, port_num );
            } 
            catch( IOException ex ) 
                {
                release();
                if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 )
                    {
                    System.out.println( "Socket open failed\n" + ex );
                    }
                throw new BrokerCommFailureException( 7200, BrokerException.MINOR_SOCKET_OPEN_FAILURE_JAVA, host_name, ex.toString() );
                }
            }
        // The connection is marked as no longer pending only after the socket is open. The reader
        // thread is a daemon, so it does not keep the JVM running.
        is_pending = false;
        stop_thread = false;
        conn_thread = new Thread( this );
        conn_thread.setDaemon( true );
        conn_thread.start();
        }

        // Returns 0 if SSL is unavailable, 1 for an export strength library, 2 otherwise
        static int getSSLEncryptionLevel() 
        {
        // Tries to load the library on first use; a load failure is reported as level 0 instead of
        // being thrown.
        if( global_ssl == null ) 
            {
            try 
                {
                loadSSL();
                } 
            catch( BrokerException ex ) 
                {
                return 0;
                }
            }
        return global_ssl.isExportLibrary() ? 1 : 2;
        }
   
    // Returns the client's level: 0 for no encryption, 1 for export strength, 2 for non-export strength
    int getClientSSLEncryptionLevel()
        {
        // Asks the library for the security info of this connection's client socket. A connection
        // without SSL info, or with no library loaded, reports 0.
        if( global_ssl != null && ssl != null )
            {
            AwSSLSecurityInfo info = null;
            info = global_ssl.getSecurityInfo( ssl.client_socket );
            if( !info.getSSLIsEncrypted() )
                {
                return 0;
                }
            else 
                {
                return info.getIsExportStrengthOnly() ? 1 : 2;
                }
            }
        return 0;
        }

    /**
     * Builds a temporary context from sslinfo to list the distinguished names it contains, then
     * destroys it. A library RuntimeException becomes BrokerSecurityException 8647 after the
     * context is destroyed; any other exception is printed and rethrown with the same code.
     */
    static String[] getSSLCertificateDns( BrokerSSLInfo sslinfo ) throws BrokerException
        {
        AwSSLContext context = null;
        if( global_ssl == null ) 
            {
            loadSSL();
            }
        String[] dns;
        try 
            {
            context = createSSLContext( sslinfo );
            dns = global_ssl.getDnList( context );
            } 
        catch( RuntimeException ex ) 
            {
            destroySSLContext( context );
            throw new BrokerSecurityException( 8647, BrokerException.MINOR_UNKNOWN );
            }
        catch( Exception ex ) 
            {
            ex.printStackTrace();
            throw new BrokerSecurityException( 8647, BrokerException.MINOR_UNKNOWN );
            }
        destroySSLContext( context );
        return dns;
        }

    /**
     * Like getSSLCertificateDns, but lists the trusted root names. The context is created outside
     * the try, so a createSSLContext failure propagates unchanged.
     */
    static String[] getSSLRootDns( BrokerSSLInfo sslinfo ) throws BrokerException
        {
        if( global_ssl == null )
            {
            loadSSL();
            }
        String[] dns;
        AwSSLContext context = createSSLContext( sslinfo );
        try 
            {
            dns = global_ssl.getTRList( context );
            }
        catch( RuntimeException ex ) 
            {
            destroySSLContext( context );
            throw new BrokerSecurityException( 8979, BrokerException.MINOR_UNKNOWN );
            }
        destroySSLContext( context );
        return dns;
        }

    /**
     * Returns the certificate wrapped as a BrokerSSLCertificate. With a trust file it builds a
     * context and reads the certificate from it. Otherwise it asks the utility singleton, passing
     * the certificate file, distinguished name and password, and context stays null.
     * BrokerExceptions are rethrown after destroying any context; other exceptions become a plain
     * BrokerException.
     */
    static BrokerSSLCertificate getSSLCertificate( BrokerSSLInfo sslinfo ) throws BrokerException
        {
        AwSSLContext context = null;
        if( global_ssl == null )
            {
            loadSSL();
            }
        AwSSLCertificate cert;
        try 
            {
            if (isEntrustEnabled( sslinfo) ) 
                {
                context = createSSLContext( sslinfo);
                cert = getSSLCertificate( context, sslinfo.cert_file );
                }
            else
                {
                AwSSLSpyrusUtil spyrusUtil = AwSSLSpyrusUtil.getInstance();
                cert = spyrusUtil.getSpyrusSSLCertificate( sslinfo.cert_file, sslinfo.dist_name, sslinfo.password );
                }
            }
        catch (BrokerException ex ) 
            {
            destroySSLContext( context );
            throw ex;
            }
        catch( Exception ex ) 
            {
            destroySSLContext( context );
            // Could not process certificate fields
            throw new BrokerException();
            }
        BrokerSSLCertificate broker_cert = new BrokerSSLCertificate( cert );
        destroySSLContext( context );
        return broker_cert;
        }
        
    /**
     * Validates SSL settings by creating and destroying a context. When a distinguished name is
     * set, the certificate must also be inside its validity period, or BrokerSecurityException
     * 7726 is thrown.
     */
    static void testSSLContext( BrokerSSLInfo sslinfo ) throws BrokerException
        {
        if( global_ssl == null ) 
            {
            loadSSL();
            } 
        AwSSLContext context = createSSLContext( sslinfo );

        if( sslinfo.dist_name != null ) 
            {
            AwSSLCertificate cert;
            try 
                {
                cert = getSSLCertificate( context, sslinfo.cert_file );
                }
            catch( BrokerException ex ) 
                {
                destroySSLContext( context );
                throw ex;
                }
            long begin_t = cert.getBeginDate() * 1000L;
            long end_t = cert.getEndDate() * 1000L;
            long current_t = System.currentTimeMillis();
            if( begin_t > current_t || end_t < current_t ) 
                {
                destroySSLContext( context );
                throw new BrokerSecurityException( 7726, BrokerException.MINOR_CERT_EXPIRED );
                }
            }
        destroySSLContext( context );
        }

    /**
     * Descriptor variant. After creating the context it takes the first distinguished name listed
     * in it and stores that name in both the SSL info and the descriptor. It then checks the
     * certificate dates as the other variant does, but skips the check when no certificate is
     * returned.
     */
    static void testSSLContext( BrokerConnectionDescriptor desc ) throws BrokerException
        {
        BrokerSSLInfo sslinfo = desc.getSSLInfo();
        if( global_ssl == null ) 
            {
            loadSSL( desc);
            }
        AwSSLContext context = createSSLContext( sslinfo );
        String[] dns = global_ssl.getDnList( context );
        sslinfo.dist_name = dns[0];
        desc.setSSLDistinguishedName( dns[0] );

        if( sslinfo.dist_name != null ) 
            {
            AwSSLCertificate cert;
            try 
                {
                cert = getSSLCertificate( context, sslinfo.cert_file );
                }
            catch( BrokerException ex ) 
                {
                destroySSLContext( context );
                throw ex;
                }
            if( cert != null ) 
                {
                long begin_t = cert.getBeginDate() * 1000L;
                long end_t = cert.getEndDate() * 1000L;
                long current_t = System.currentTimeMillis();
                if( begin_t > current_t || end_t < current_t ) 
                    {
                    destroySSLContext( context );
                    throw new BrokerSecurityException( 7726, BrokerException.MINOR_CERT_EXPIRED );
                    }
                }
            }
        destroySSLContext( context );
        }
    
    /**
     * Returns a connection to host and port, sharing an existing one when the descriptor allows.
     * The search and construction happen under connections_lock, but init runs outside it, so a
     * slow connect does not block other callers. Threads that found the new connection pending
     * wait on connections_lock and are woken by the notifyAll in the finally block.
     */
    static BrokerConnection getConnection( String broker_host, int port, BrokerConnectionDescriptor descriptor ) throws BrokerException
        {
        if( broker_host == null )
            {
            throw new BrokerNullParameterException( 7201, BrokerException.MINOR_NULL_PARAM, "broker_host" );
            }

        if( descriptor == null ) 
            {
            descriptor = BrokerConnectionDescriptor.defaultDescriptor;
            }
        BrokerConnection conn;
        synchronized( connections_lock ) 
            {
            if( descriptor.getConnectionShare() ) 
                {
                for( int i = 0; i < connections.length; i++ ) 
                    {
                    // A candidate is shared only if all hold: it matches host and port, has
                    // sharing on, still has room below its own share limit, the requester's limit
                    // is at least the candidate's, the descriptors are equal, and it has not
                    // stopped. Example: a connection with limit 3 and ref_count 2 takes one more
                    // holder; after that, 3 > 3 fails.
                    if( connections[i] != null && connections[i].host_name.equals( broker_host ) 
                        && connections[i].port_num == port && connections[i].descriptor.getConnectionShare() 
                        && connections[i].descriptor.getConnectionShareLimit() > connections[i].ref_count
                        && descriptor.getConnectionShareLimit() >= connections[i].descriptor.getConnectionShareLimit()
                        && connections[i].descriptor.equals( descriptor )
                        && !connections[i].stop_thread) 
                        {
                        // If connection DESC settings are the same, we'll just take another reference
                        if( !connections[i].is_pending )
                            {
                            connections[i].ref_count++;
                            return connections[i];
                            } 
                        else 
                            {
                            // Wait for the pending connection to at least connect so that we can either 
                            // get a connection or create a new one.
                            try 
                                {
                                // wait releases connections_lock while the pending connection's
                                // init runs; an exception from the wait is ignored.
                                connections_lock.wait();
                                } 
                            catch( Exception ex )
                                {
                                }
                            // Step back so the same slot is examined again after waking; by then
                            // the connection may be ready, stopped or released.
                            i--;
                            }
                        }
                    }
                }

            // Created and registered while still holding the lock, so a concurrent caller that
            // could share it finds it pending and waits.
            conn = new BrokerConnection(broker_host, port, descriptor);
            }
        try 
            {
            // On failure, release drops the connection's reference before the exception is passed
            // on. The finally block wakes waiters whether init succeeded or failed, so they
            // re-examine the slot.
            conn.init();
            } 
        catch( BrokerException ex ) 
            {
            conn.release();
            throw ex;
            } 
        finally 
            {
            synchronized( connections_lock ) 
                {
                connections_lock.notifyAll();
                }
            }
        return conn;
        }

    /**
     * Provides this connection with the name of the Broker that it's talking to.  This name is only
     * used by exception messages, so it is not necessary if none will ever be displayed to the user.
     *
     * @param brokerName Broker name
     */
    void setBrokerName(String brokerName)
        { broker_name = brokerName; }

    /**
     * Decrements the reference count on this connection.  If the reference count
     * reaches zero, then the connection is shut down.
     */
    void release()
        {
        // Reference counting and removal from the registry happen under connections_lock. At zero
        // the reader thread is told to stop and is interrupted, and the buffer is dropped. Threads
        // blocked in the reply getters are woken so they see stop_thread and throw, and the plain
        // socket is closed under write_lock so that a write in progress finishes first.
        synchronized( connections_lock )
            {
            ref_count--;
            if( ref_count == 0 ) 
                {
                for( int i = 0; i < connections.length; i++ )
                    {
                    if( connections[ i ] == this )
                        {
                        connections[ i ] = null;
                        break;
                        }
                    }
                if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                    {
                    System.out.println( "Stopping connection" );
                    }
                // stop_thread makes run exit after its current step, and the interrupt is aimed at
                // the reader thread; release does not wait for that thread to finish.
                stop_thread = true;
                BrokerClient.has_dead_client = true;// make sure we wake up the "getAny()" thread
                if( conn_thread != null ) 
                    {
                    conn_thread.interrupt();
                    }
                cmd_buffer = null;
                cmd_buffer_pos = 0;
                synchronized( this ) 
                    {
                    notifyAll(); // wake up any threads waiting for replies on this connection
                    }
                synchronized( write_lock ) 
                    {
                    if( !ssl_enabled ) 
                        {
                        try 
                            {
                            if( sock != null )
                                {
                                sock.close();
                                }
                            sock = null;
                            } 
                        catch( Exception ex ) 
                            {
                            }
                        }
                    }
                }

            // A release that leaves the connection in use also wakes the threads waiting on
            // connections_lock.
            if( ref_count > 0 )
                {
                connections_lock.notifyAll();
                }
            }
        // SSL teardown happens outside connections_lock; the reader thread itself closes the SSL
        // socket and destroys the context at the end of run.
        if( ssl_enabled ) 
            {
            if( ref_count == 0 ) 
                {
                synchronized( write_lock ) 
                    {
                    try 
                        {
                        if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                            {
                            System.out.println( "SSL socket close" );
                            }
                        // This needs to be executed in order to break the
                        // read thread out of its read and return. Once it
                        // has returned, the thread will self destruct.
                        try 
                            {
                            byte[] nop = {(byte)'n', (byte)'o', (byte)'p', (byte)' ', (byte)'0', (byte)' ', (byte)'0', (byte)'\n'};
                            global_ssl.write( ssl.client_socket, nop );
                            }
                        catch (Exception ex) 
                            {
                            // Ignore errors here
                            }
                        if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                            {
                            System.out.println( "nop sent to wake reader thread." );
                            }
                        } 
                    catch( Exception ex ) 
                        {
                        }
                    }
                }
            }
        }

    /**
     * Sends a command to the broker over the internal communication channel.
     * This method may also send data along with the command, it will do so
     * using the same network socket in order to keep network command
     * transmissions to the broker synchronized.
     *
     * @param command Command text.
     * @param data1 Attached data or <i>null</i> if no attachment.
     */
    void send( String command, byte[] data1 ) throws BrokerException
        {
        // Writes a command line with optional data. The command is packed with BrokerPacked. Data
        // shorter than 4096 bytes is copied behind it into one buffer and sent in a single write;
        // larger data is written separately right after. Example: a command packing to 100 bytes
        // with 3000 data bytes goes out as one 3100-byte buffer, and with 5000 data bytes as 100
        // bytes then 5000. Throws BrokerConnectionClosedException once the connection has stopped.
        byte[] buf = null;
        boolean skip_data = false;
        if( stop_thread )
            {
            throw new BrokerConnectionClosedException( 7202, BrokerException.MINOR_CONNECTION_CLOSED,
                                                       broker_name == null
                                                       ? ( host_name + ":" + port_num )
                                                       : ( broker_name + "@" + host_name + ":" + port_num ) );
            }

        if( command != null )
            {
            int cmd_len = BrokerPacked.lengthOfAString( command );
            int len = cmd_len;
            if( data1 != null && data1.length < 4096 )
                {
                len += data1.length;
                }
            buf = new byte[ len ];
            BrokerPacked.putAString( command, buf, 0 );
            if( data1 != null && data1.length < 4096 )
                {
                System.arraycopy( data1, 0, buf, cmd_len, data1.length );
                skip_data = true;
                }
            }

        // Everything below holds write_lock, so the command and its data reach the socket back to
        // back even when several threads send at once.
        synchronized( write_lock )
            {
            if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_TRAFFIC) != 0 ) 
                {
                if( command != null )
                    {
                    System.out.print( "TO_BROKER=" + command );
                    }
                if( data1 != null )
                    {
                    int i;
                    for( i = 0; i < data1.length; i++ ) 
                        {
                        // Hex dump: toHexString widens the byte to int. A negative byte such as
                        // 0x80 prints as ffffff80 and is cut to its last two digits, while 5
                        // prints as 5 and is padded to 05. A line break follows every 16 bytes.
                        String temp_st = Integer.toHexString( data1[ i ] );
                        if( temp_st.length() < 2 ) 
                            {
                            temp_st = "0" + temp_st;
                            }
                        else if( temp_st.length() > 2 ) 
                            {
                            temp_st = temp_st.substring( temp_st.length() - 2 );
                            }
                        System.out.print( " " + temp_st );
                        if( i % 16 == 15 ) 
                            {
                            System.out.println();
                            }
                        }
                    if( i % 16 != 0 ) 
                        {
                        System.out.println();
                        }
                    }
                }

            if( ssl_enabled ) 
                {
                try 
                    {
                    int rc = 0;
                    if( command != null ) 
                        {
                        // Writes are skipped while ssl.context is null, which it is once the
                        // reader thread has destroyed the context; rc then stays 0 and no error is
                        // raised. A negative rc from the command write also stops the data write.
                        if( ssl.context != null ) 
                            {
                            rc = global_ssl.write( ssl.client_socket, buf );
                            }
                        }
                    if( !skip_data ) 
                        { 
                        if( data1 != null ) 
                            {
                            if( rc < 0 ) 
                                {
                                } 
                            else 
                                {
                                if( ssl.context != null ) 
                                    {
                                    rc = global_ssl.write( ssl.client_socket, data1 );
                                    }
                                }
                            }
                        }
                    if( rc < 0 ) 
                        {
                        if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                            {
                            System.out.println("Socket write failed");
                            }
                        throw new BrokerCommFailureException( 7740, BrokerException.MINOR_SOCKET_WRITE_FAILURE_JAVA, "unknown" );
                        }
                    } 
                catch( RuntimeException ex ) 
                    {
                    if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                        {
                        System.out.println( "Socket write failed" );
                        }
                    throw new BrokerCommFailureException( 7741, BrokerException.MINOR_SOCKET_WRITE_FAILURE_JAVA, ex.getMessage() );
                    }
                } 
            else 
                {
                try
                    {
                    if( command != null )
                        {
                        // Plain path: each buffer goes out in pieces of at most block_size bytes,
                        // so a 70000-byte buffer is written as 65000 bytes and then 5000 bytes.
                        for( int pos = 0; pos < buf.length; pos += block_size )
                            {
                            int num_bytes = buf.length - pos;
                            if( num_bytes > block_size )
                                {
                                num_bytes = block_size;
                                }
                            ostream.write( buf, pos, num_bytes );
                            }
                        }
                    if( !skip_data && data1 != null )
                        {
                        for( int pos = 0; pos < data1.length; pos += block_size )
                            {
                            int num_bytes = data1.length - pos;
                            if( num_bytes > block_size )
                                {
                                num_bytes = block_size;
                                }
                            ostream.write( data1, pos, num_bytes );
                            }
                        }
                    }
                catch( IOException ex )
                    {
                    if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                        {
                        System.out.println( "Socket write failed\n" + ex );
                        }
                    throw new BrokerCommFailureException( 7203, BrokerException.MINOR_SOCKET_WRITE_FAILURE_JAVA, ex.toString() );
                    }
                }
            }
        }

    /**
     * Sends a command to the broker over the internal communication channel.
     * This method may also send data along with the command, it will do so
     * using the same network socket in order to keep network command
     * transmissions to the broker synchronized.
     * <p>
     * The data is given as a list of byte arrays; small consecutive arrays are
     * combined into larger blocks before they are written.
     *
     * @param command Command text.
     * @param data_array Attached data (byte[][] format) or <i>null</i> if no attachment.
     */
    void send(String command, byte[][] data_array) throws BrokerException
        {
        // Variant for data given as several arrays. When the total is under 16000 bytes,
        // everything is copied behind the command into one buffer. Otherwise the arrays are
        // written separately after the command, with runs of small arrays combined into blocks. A
        // non-null command needs a non-null data_array, because the array lengths are summed
        // without a check.
        byte[] buf = null;
        boolean skip_data = false;
        if( stop_thread )
            {
            throw new BrokerConnectionClosedException( 6164, BrokerException.MINOR_CONNECTION_CLOSED,
                                                       broker_name == null
                                                       ? ( host_name + ":" + port_num )
                                                       : ( broker_name + "@" + host_name + ":" + port_num ) );
            }

        if( command != null )
            {
            int cmd_len = BrokerPacked.lengthOfAString( command );
            int len = cmd_len;
            int data_len = 0;
            int j;
            for( j = 0; j < data_array.length; j++ ) 
                {
                data_len += data_array[j].length;
                }
            // Example: arrays of 6000 and 9000 bytes total 15000, so they are merged into the
            // command buffer and skip_data is set; at 16000 bytes or more they are sent
            // separately.
            if( data_len < 16000 )
                {
                len += data_len;
                }
            buf = new byte[ len ];
            BrokerPacked.putAString( command, buf, 0 );
            if( data_len < 16000 )
                {
                int pos = cmd_len;
                for( j = 0; j < data_array.length; j++ )
                    {
                    System.arraycopy( data_array[j], 0, buf, pos, data_array[j].length );
                    pos += data_array[j].length;
                    }
                skip_data = true;
                }
            }

        synchronized( write_lock )
            {
            if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_TRAFFIC) != 0 ) 
                {
                if( command != null )
                    {
                    System.out.print( "TO_BROKER="+command );
                    }
                if( data_array != null )
                    {
                    for( int j = 0; j < data_array.length; j++ ) 
                        {
                        int i;
                        for( i = 0; i < data_array[j].length; i++ ) 
                            {
                            String temp_st = Integer.toHexString( data_array[j][i] );
                            if( temp_st.length() < 2 ) 
                                {
                                temp_st = "0" + temp_st;
                                }
                            else if( temp_st.length() > 2 ) 
                                {
                                temp_st = temp_st.substring( temp_st.length() - 2 );
                                }
                            System.out.print( " " + temp_st );
                            if( i % 16 == 15 )
                                {
                                System.out.println();
                                }
                            }
                        if( i % 16 != 0 ) 
                            {
                            System.out.println();
                            }
                        }
                    }
                }

            if( ssl_enabled ) 
                {
                try 
                    {
                    int rc = 0;
                    if( command != null ) 
                        {
                        if( ssl.context != null ) 
                            {
                            rc = global_ssl.write( ssl.client_socket, buf );
                            }
                        }
                    // The arrays are written after the command only when that write did not return
                    // a negative code.
                    if( !skip_data ) 
                        { 
                        if( data_array != null ) 
                            {
                            if( rc < 0 ) 
                                {
                                } 
                            else 
                                {
                                if( ssl.context != null ) 
                                    {
                                    byte[] temp_data = null;
                                    for( int j = 0; j < data_array.length; j++ )
                                        {
                                        // Coalescing: an array under 4096 bytes starts a block
                                        // that takes in following arrays while the running total
                                        // stays below 16184. A lone small array, or one of 4096
                                        // bytes or more, is written as it is. Example: sizes 1000,
                                        // 2000 and 20000 give one 3000-byte block, since 3000 +
                                        // 20000 is too large, then the 20000-byte array alone. j
                                        // moves to the last array taken in, so the loop's j++
                                        // continues after the block.
                                        if( data_array[j].length < 4096 )
                                            {
                                            int temp_len = data_array[j].length;
                                            int k = j + 1;
                                            while( k < data_array.length && temp_len + data_array[k].length < 16184 )
                                                {
                                                temp_len += data_array[k].length;
                                                k++;
                                                }
                                            if( k == j+1 ) 
                                                {
                                                temp_data = data_array[j];
                                                }
                                            else 
                                                {
                                                temp_data = new byte[temp_len];
                                                int pos = 0;
                                                for( int i = j; i < k; i++ )
                                                    {
                                                    System.arraycopy( data_array[i], 0, temp_data, pos, data_array[i].length );
                                                    pos += data_array[i].length;
                                                    } 
                                                j = k-1;
                                                }
                                            } 
                                        else
                                            {
                                            temp_data = data_array[j];
                                            }
                                        rc = global_ssl.write( ssl.client_socket, temp_data ); 
                                        }
                                    }
                                }
                            }
                        }
                    if( rc < 0 ) 
                        {
                        if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                            {
                            System.out.println("Socket write failed");
                            }
                        throw new BrokerCommFailureException( 6160, BrokerException.MINOR_SOCKET_WRITE_FAILURE_JAVA, "unknown" );
                        }
                    } 
                catch( RuntimeException ex ) 
                    {
                    if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                        {
                        System.out.println("Socket write failed");
                        }
                    throw new BrokerCommFailureException( 6161, BrokerException.MINOR_SOCKET_WRITE_FAILURE_JAVA, ex.getMessage() );
                    }
                } 
            else 
                {
                try
                    {
                    if( command != null )
                        {
                        for( int pos = 0; pos < buf.length; pos += block_size )
                            {
                            int num_bytes = buf.length - pos;
                            if( num_bytes > block_size )
                                {
                                num_bytes = block_size;
                                }
                            ostream.write( buf, pos, num_bytes );
                            }
                        }
                    if( !skip_data && data_array != null )
                        {
                        byte[] temp_data = null;
                        for( int j = 0; j < data_array.length; j++ )
                            {
                            // Same coalescing as in the SSL branch above.
                            if( data_array[j].length < 4096 )
                                {
                                int temp_len = data_array[j].length;
                                int k = j + 1;
                                while( k < data_array.length && temp_len + data_array[k].length < 16184 )
                                    {
                                    temp_len += data_array[k].length;
                                    k++;
                                    }
                                if( k == j+1 ) 
                                    {
                                    temp_data = data_array[j];
                                    }
                                else 
                                    {
                                    temp_data = new byte[temp_len];
                                    int pos = 0;
                                    for( int i = j; i < k; i++ )
                                        {
                                        System.arraycopy( data_array[i], 0, temp_data, pos, data_array[i].length );
                                        pos += data_array[i].length;
                                        } 
                                    j = k-1;
                                    }
                                }
                            else
                                {
                                temp_data = data_array[j];
                                }
                            // Each block is written in block_size pieces. Combined blocks stay
                            // under 16184 bytes, so only a single large array can be split.
                            for( int pos = 0; pos < temp_data.length; pos += block_size )
                                {
                                int num_bytes = temp_data.length - pos;
                                if( num_bytes > block_size )
                                    {
                                    num_bytes = block_size;
                                    }
                                ostream.write( temp_data, pos, num_bytes );
                                }
                            }
                        }
                    }
                catch( IOException ex )
                    {
                    if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                        {
                        System.out.println( "Socket write failed\n" + ex );
                        }
                    throw new BrokerCommFailureException( 6162, BrokerException.MINOR_SOCKET_WRITE_FAILURE_JAVA, ex.toString() );
                    }
                }
            }
        }

    /**
     * Reports false as soon as stop_thread is set, even before the reader thread has closed the
     * socket.
     */
    boolean isConnected()
        {
        return !stop_thread;
        }

    /**
     * Lets callers tell a stop caused by the broker rejecting the protocol version from an
     * ordinary disconnect.
     */
    boolean isProtocolMismatch()
        {
        return protocol_mismatch;
        }

    /**
     * Returns at once if any registered connection is still running. Otherwise it waits on
     * connections_lock for up to 15000 ms and returns early when any connection activity notifies
     * the lock; an interrupt just ends the wait.
     */
    static void waitUntilClients()
        {
        synchronized( connections_lock )
            {
            for( int i = 0; i < connections.length; i++ )
                {
                if( connections[ i ] != null && !connections[ i ].stop_thread )
                    {
                    return;
                    }
                }
            try
                {
                connections_lock.wait(15000);
                }
            catch( InterruptedException ex )
                {
                }
            return;
            }
        }

    /**
     * True if any registered connection has an event queued. Each connection's check takes its own
     * monitor inside connections_lock, matching the lock order used elsewhere.
     */
    static boolean hasAnyEvent()
        {
        synchronized( connections_lock )
            {
            for( int i = 0; i < connections.length; i++ )
                {
                if( connections[i] != null && connections[i].hasEvent() )
                    {
                    return true;
                    }
                }
            return false;
            }
        }

    /**
     * Blocks on connections_lock until some connection notifies it. A negative msecs waits without
     * limit, and an interrupt becomes BrokerInterruptedException. Otherwise elapsed is measured
     * right after entry, so only msecs of 0 returns false at once; a positive msecs returns true
     * both after a notify and after the wait runs out.
     */
    static boolean poll(int msecs) throws BrokerException
        {
        long start = System.currentTimeMillis();

        synchronized( connections_lock )
            {
            if (msecs < 0)
                {
                try
                    {
                    connections_lock.wait();
                    }
                catch (InterruptedException ex)
                    {
                    throw new BrokerInterruptedException( 9889, BrokerException.MINOR_INTERRUPTED );
                    }
                }
            else
                {
                int elapsed = (int) (System.currentTimeMillis() - start);
                if (elapsed >= msecs)
                    {
                    return false;
                    }
                try
                    {
                    connections_lock.wait(msecs - elapsed);
                    }
                catch (InterruptedException ex)
                    {
                    throw new BrokerInterruptedException( 9890, BrokerException.MINOR_INTERRUPTED );
                    }
                }

            return true;
            }
        }


    /**
     * Returns the next event, from any live connection, whose session has a callback. Each pass
     * scans the registry circularly from search_pos, calling getEvent with a zero timeout so no
     * connection monitor is waited on while connections_lock is held. If nothing is found it waits
     * on connections_lock, which queueReply and connection shutdowns notify, then scans again. A
     * negative msecs waits indefinitely; otherwise null is returned once msecs have passed.
     */
    static BrokerReply getAnyEventWithCallback(int msecs) throws BrokerException
        {
        long time = System.currentTimeMillis();

        synchronized( connections_lock )
            {
            do
                {
                if( stop_get_any )
                    {
                    stop_get_any = false;
                    throw new BrokerInterruptedException( 7204, BrokerException.MINOR_INTERRUPTED );
                    }

                boolean have_conn = false;

                int i;
                // Example: with search_pos 2 and four slots, slots 2 and 3 are checked first, then
                // 0 and 1.
                for( i = search_pos; i < connections.length; i++ )
                    {
                    if( connections[ i ] != null && !connections[ i ].stop_thread )
                        {
                        have_conn = true;
                        BrokerReply r = connections[ i ].getEvent( 0, true );
                        if( r != null )
                            {
                            search_pos = i;
                            return r;
                            }
                        }
                    }
                for( i = 0; i < search_pos; i++ )
                    {
                    if( connections[ i ] != null && !connections[ i ].stop_thread )
                        {
                        have_conn = true;
                        BrokerReply r = connections[ i ].getEvent( 0, true );
                        if( r != null )
                            {
                            search_pos = i;
                            return r;
                            }
                        }
                    }

                // Thrown when every slot is empty or stopped, so the caller does not wait forever
                // with no connection that could deliver.
                if( !have_conn )
                    {
                    throw new BrokerBadStateException( 7205, BrokerException.MINOR_NO_CLIENTS );
                    }

                if( msecs < 0 )
                    {
                    try
                        {
                        connections_lock.wait();
                        }
                    catch( InterruptedException ex )
                        {
                        // Quit only if the user calls interruptGetAny()
                        }
                    }
                else
                    {
                    // time_diff is measured from entry, so repeated wake-ups do not stretch the
                    // total wait. Thread interrupts are ignored; only interruptGetAny stops an
                    // indefinite wait.
                    int time_diff = (int) (System.currentTimeMillis() - time);
                    if( time_diff >= msecs )
                        {
                        return null;
                        }
                    try
                        {
                        connections_lock.wait( msecs - time_diff );
                        }
                    catch( InterruptedException ex )
                        {
                        // Quit only if the user calls interruptGetAny()
                        }
                    }
                } while( true );
            }
        }

    // This method interrupts any current getAnyEvent() call on any connection, regardless of
    // whether the client has a callback for the session.  Of course, if the client is
    // not currently executing getAnyEvent() or it a call has completed successfully, then
    // this call will have no effect.
    static void interruptGetAny()
        {
        // Sets the flag and wakes every thread waiting on connections_lock; the next pass in
        // getAnyEventWithCallback consumes the flag and throws.
        synchronized( connections_lock )
            {
            stop_get_any = true;
            connections_lock.notifyAll();
            }
        }

    /**
     * Scans only the filled prefix of replies; BrokerClient.replyIsEvent decides what counts as an
     * event.
     */
    synchronized boolean hasEvent()
        {
        for( int i = 0; i < replies.length && replies[i] != null; i++ ) 
            {
            if( BrokerClient.replyIsEvent( this, replies[i] ) ) 
                {
                return true;
                }
            }
        return false;
        }

    /**
     * Removes and returns the first queued event; when with_callback is set, events of sessions
     * without a callback are skipped. If none is found it throws once the connection has stopped,
     * and otherwise waits on this connection's monitor through waitForReply and scans again. null
     * means the timeout passed, and with msecs 0 it never waits.
     */
    synchronized BrokerReply getEvent( int msecs, boolean with_callback ) throws BrokerException
        {
        long time = System.currentTimeMillis();
        do 
            {
            for( int i = 0; i < replies.length && replies[i] != null; i++ ) 
                {
                if( BrokerClient.replyIsEvent( this, replies[i] ) ) 
                    {
                    BrokerReply r = replies[i];
                    // continue moves on to the next queued reply, so an event without a callback
                    // stays queued for a session-specific getter.
                    if( with_callback )
                        {
                        if( !BrokerClient.sessionHasCallback( r.connection, r.sess_id ) )
                            {
                            continue;
                            }
                        }
                    dequeueReply( r );
                    return r;
                    }
                }
            // The queue is checked before stop_thread, so replies that already arrived are still
            // delivered after the connection stops.
            if( stop_thread )
                {
                throw new BrokerConnectionClosedException( 7206, BrokerException.MINOR_CONNECTION_CLOSED,
                                                           broker_name == null
                                                           ? ( host_name + ":" + port_num )
                                                           : ( broker_name + "@" + host_name + ":" + port_num ) );
                }
            } while( waitForReply( time, msecs, 0 ) );
        return null;
        }

    /**
     * Discards every queued reply of the session, and also its async exception listener. i is not
     * advanced after a removal, because dequeueReply shifts the next reply into slot i.
     */
    synchronized void clearSession( int sess_id ) 
        {
        for( int i = 0; i < replies.length && replies[i] != null; ) 
            {
            if( replies[i].sess_id == sess_id ) 
                {
                BrokerReply r = replies[i];
                dequeueReply( r );
                } 
            else 
                {
                i++;
                }
            }
        if( asyncExceptionListeners != null )
            {
            asyncExceptionListeners.remove( new Integer( sess_id ) );
            }
        }

    synchronized boolean hasSessionEvent(int sess_id) 
        {
        for( int i = 0; i < replies.length && replies[i] != null; i++ ) 
            {
            if( replies[i].sess_id == sess_id && BrokerClient.replyIsEvent( this, replies[i] ) )
                {
                return true;
                }
            }
        return false;
        }

    /**
     * Discards replies that match the session and the request, where a session or request ID of 0
     * in a reply matches any value. Example: clearing session 4, request 9 removes replies 4:9,
     * 0:9, 4:0 and 0:0 but keeps 4:8.
     */
    synchronized void clearReplies(int sess_id, int req_id) 
        {
        if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
            {
            System.out.println( "Clearing replies of old request "+req_id+" on session "+sess_id );
            }
        for( int i = 0; i < replies.length && replies[i] != null; ) 
            {
            if( (replies[i].sess_id == sess_id || replies[i].sess_id == 0) && (replies[i].req_id == req_id || replies[i].req_id == 0) ) 
                {
                BrokerReply r = replies[i];
                dequeueReply( r );
                } 
            else 
                {
                i++;
                }
            }
        }

    /**
     * Removes and returns the first reply that matches the session and request, using the same
     * zero-ID wildcard rule as clearReplies; returns null without waiting.
     */
    synchronized BrokerReply getSessionReply(int sess_id, int req_id) 
        {
        for( int i = 0; i < replies.length && replies[i] != null; i++ ) 
            {
            if( (replies[i].sess_id == sess_id || replies[i].sess_id == 0)
                && (replies[i].req_id == req_id || replies[i].req_id == 0) ) 
                {
                BrokerReply r = replies[i];
                dequeueReply( r );
                return r;
                }
            }
        return null;
        }

    /**
     * Counts the queued events of one session without removing them.
     */
    synchronized int getSessionEventsCount(int sess_id) 
        {
        int count = 0;
        for( int i = 0; i < replies.length && replies[i] != null; i++ ) 
            {
            if( replies[i].sess_id == sess_id && BrokerClient.replyIsEvent( this, replies[i] ) ) 
                {
                count++;
                }
            }
        return count;
        }

    /**
     * Session-specific getEvent. Passing sess_id to waitForReply records the session in
     * waiting_sessions while it is blocked, so queueInterrupt can wake it with an interrupt reply.
     */
    synchronized BrokerReply getSessionEvent(int sess_id, int msecs) throws BrokerException
        {
        long time = System.currentTimeMillis();
        do 
            {
            for( int i = 0; i < replies.length && replies[i] != null; i++ ) 
                {
                if( replies[i].sess_id == sess_id && BrokerClient.replyIsEvent( this, replies[i] ) ) 
                    {
                    BrokerReply r = replies[i];
                    dequeueReply( r );
                    return r;
                    }
                }
            if( stop_thread )
                {
                throw new BrokerConnectionClosedException( 7207, BrokerException.MINOR_CONNECTION_CLOSED,
                                                           broker_name == null
                                                           ? ( host_name + ":" + port_num )
                                                           : ( broker_name + "@" + host_name + ":" + port_num ) );
                }
            } while( waitForReply( time, msecs, sess_id ) );
        return null;
        }

    /**
     * Gets the reply for the given session with the given reply number from this connection.
     *
     * @param sess_id Session ID
     * @param req_id Request ID
     * @param msecs Timeout period to wait for a reply.  Set to -1 to wait forever.
     * @return The reply class with the data associated with the reply, or null on timeout.
     * @throws BrokerException if the connection was closed.
     */
    synchronized BrokerReply getReply(int sess_id, int req_id, int msecs) throws BrokerException
        {
        long time = System.currentTimeMillis();
        boolean timed_out = false;
        do 
            {
            for( int i = 0; i < replies.length && replies[i] != null; i++ ) 
                {
                // A request ID above MAX_REQ_ID matches a reply from any session; otherwise both
                // IDs must match. Example: request 10000001 is accepted from session 7 even when
                // the caller waits as session 3. Zero IDs in replies are not wildcards here.
                if( (replies[i].sess_id == sess_id || req_id > MAX_REQ_ID)
                    && replies[i].req_id == req_id ) 
                    {
                    BrokerReply r = replies[i];
                    dequeueReply( r );
                    return r;
                    }
                }
            if( stop_thread ) 
                {
                throw new BrokerConnectionClosedException( 7208, BrokerException.MINOR_CONNECTION_CLOSED,
                                                           broker_name == null
                                                           ? ( host_name + ":" + port_num )
                                                           : ( broker_name + "@" + host_name + ":" + port_num ) );
                }
            // waitForReply returns false only when a non-negative timeout has run out; with a
            // negative msecs the loop goes on until a reply arrives or the connection stops.
            if( !waitForReply( time, msecs, 0 ) ) 
                {
                timed_out = true;
                }
            } while( !timed_out );
        return null;
        }

    /**
     * Waits on this connection's monitor, which queueReply, queueInterrupt, release and the reader
     * thread's shutdown notify. A negative msecs waits without limit; otherwise it waits for the
     * time left since time and returns false when none is left. Example: with time 1000 ms ago and
     * msecs 1500 it waits 500 ms, and with msecs 1000 it returns false at once. While it waits, a
     * nonzero sess_id is listed in waiting_sessions.
     */
    private boolean waitForReply( long time, int msecs, int sess_id ) 
        {
        if( msecs < 0 ) 
            {
            try 
                {
                addOrRemoveFromWaitingSessions( sess_id, true );
                wait();
                }
            catch( InterruptedException ex )
                {
                ex.printStackTrace();
                addOrRemoveFromWaitingSessions( sess_id, false );
                }
            addOrRemoveFromWaitingSessions( sess_id, false );
            } 
        else 
            {
            int time_diff = (int) (System.currentTimeMillis() - time);
            if( time_diff >= msecs ) 
                {
                return false;
                }
            try 
                {
                addOrRemoveFromWaitingSessions( sess_id, true );
                wait( msecs - time_diff );
                }
            catch( InterruptedException ex )
                {
                addOrRemoveFromWaitingSessions( sess_id, false );
                }
            addOrRemoveFromWaitingSessions( sess_id, false );
            }
        return true;
        }

    /**
     * Keeps waiting_sessions free of duplicates. Session 0 is never recorded, so generic waits are
     * invisible to sessionWaitingOnEvents. Integer values compare with equals, so a new wrapper
     * finds an earlier entry.
     */
    private void addOrRemoveFromWaitingSessions( int sess_id, boolean add ) 
        {
        if( sess_id == 0 )
            {
            return;
            }
        if( add )
            {
            if( !waiting_sessions.contains( new Integer( sess_id ) ) ) 
                {
                waiting_sessions.add( new Integer( sess_id ) );
                }
            }
        else
            {
            if( waiting_sessions.contains( new Integer( sess_id ) ) ) 
                {
                waiting_sessions.remove( new Integer( sess_id ) );
                }
            } 
        }

    /**
     * Reader thread loop. Each pass does one of three things. It looks for a complete header line
     * in the buffered bytes and parses it, reading more if none is complete; or it copies a fully
     * arrived payload into working_reply and queues it; or it reads more because the payload is
     * incomplete or the buffer is empty. A Throwable from reading or allocating stops the
     * connection. After the loop the socket is closed and waiters are woken; for SSL, the socket
     * and context are released under write_lock.
     */
    public void run()
        {
        while( !stop_thread )
            {
            if( working_reply == null && cmd_buffer_pos > 0 )
                {
                boolean found = false;
                end_of_command = 0;
                while( end_of_command < cmd_buffer_pos )
                    {
                    // A header ends at the first newline or NUL byte; end_of_command keeps that
                    // index for parseCommand and for the payload copy.
                    if( cmd_buffer[ end_of_command ] == '\n' || cmd_buffer[end_of_command] == '\0')
                        {
                        found = true;
                        break;
                        }
                    end_of_command++;
                    }
                if( !found )
                    {
                    try 
                        {
                        readData();
                        }
                    catch( Throwable threx )
                        {
                        if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 )
                            {
                            System.out.println( "Got a fatal exception in connection thread: " + threx.toString() );
                            }
                        // Fatal read failure: the plain socket is closed, the buffer dropped and
                        // stop_thread set. Threads blocked on this connection are then woken so
                        // they throw, and waiters on connections_lock are woken if the connection
                        // is still referenced.
                        try 
                            {
                            if( sock != null ) 
                                sock.close();
                            sock = null;
                            }
                        catch( IOException iex )
                            {
                            }
                        cmd_buffer = null;
                        cmd_buffer_pos = 0;
                        stop_thread = true;
                        synchronized( connections_lock ) 
                            {
                            synchronized( this ) 
                                {
                                notifyAll(); // wake up any threads hanging in getEvent()
                                if( ref_count > 0 )
                                    {
                                    connections_lock.notifyAll();
                                    }
                                }
                            }
                        }
                    }
                else
                    {
                    parseCommand();
                    }
                }
            else if( working_reply != null &&  cmd_buffer_pos >= num_bytes_expected+end_of_command+1 )
                {
                try
                    {
                    // Reached once the buffer holds the header, its terminator and all
                    // num_bytes_expected payload bytes. Example: a header ending at index 20 with
                    // 100 payload bytes needs cmd_buffer_pos of at least 121. An allocation
                    // failure, such as running out of memory for a huge size, stops the connection
                    // as a read failure does.
                    working_reply.data = new byte[ num_bytes_expected ];
                    } 
                catch( Throwable threx )
                    {
                    if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
                        {
                        System.out.println("Got a fatal exception in connection thread: " + threx.toString());
                        }
                    try
                        {
                        if( sock != null ) 
                            sock.close();
                        sock = null;
                        }
                    catch( IOException iex )
                        {
                        }
                    cmd_buffer = null;
                    cmd_buffer_pos = 0;
                    stop_thread = true;
                    synchronized( connections_lock )
                        {
                        synchronized( this )
                            {
                            notifyAll(); // wake up any threads hanging in getEvent()  
                            if( ref_count > 0 )
                                {
                                connections_lock.notifyAll();
                                }
                            }
                        }
                    continue;
                    }
                System.arraycopy( cmd_buffer, end_of_command + 1, working_reply.data, 0, num_bytes_expected );

                // Shrink counting happens only while the buffer is larger than CMD_BUFFER_MIN.
                // Example: a buffer grown to 65536 has a shrink_mark of 32768. After 32 payloads
                // in a row that leave fewer than 32768 bytes buffered, shrink_mask reaches 0, and
                // the buffer is cut to 32768 bytes with a new mark of 16384; at that size it is no
                // longer above the minimum.
                if( cmd_buffer.length > CMD_BUFFER_MIN )
                    {
                    if( cmd_buffer_pos < shrink_mark )
                        {
                        shrink_mask = shrink_mask << 1;
                        }
                    else
                        {
                        shrink_mask = SHRINK_RUN_MASK;
                        }
                    }

                // Both branches move the bytes after this payload to the start of the buffer and
                // subtract the consumed length, so the next header begins at index 0. The shrink
                // branch copies them into the smaller array; they fit, because the last shift
                // required cmd_buffer_pos to be below shrink_mark.
                if( shrink_mask == 0 )
                    {
                    if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
                        {
                        System.out.println("Shrinking network buffer from "+cmd_buffer.length+" to "+shrink_mark);
                        }
                    byte[] new_cmd_buffer = new byte[ shrink_mark ];
                    System.arraycopy( cmd_buffer, end_of_command + num_bytes_expected + 1,
                                      new_cmd_buffer, 0, cmd_buffer_pos - ( num_bytes_expected + end_of_command + 1 ) );
                    cmd_buffer = new_cmd_buffer;
                    cmd_buffer_pos -= num_bytes_expected + end_of_command + 1;
                    shrink_mark = cmd_buffer.length >> 1;
                    shrink_mask = SHRINK_RUN_MASK;
                    }
                else
                    {
                    System.arraycopy( cmd_buffer, end_of_command + num_bytes_expected + 1,
                                      cmd_buffer, 0, cmd_buffer_pos - ( num_bytes_expected + end_of_command + 1 ) );
                    cmd_buffer_pos -= num_bytes_expected + end_of_command + 1;
                    }

                if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_TRAFFIC) != 0 )
                    {
                    int i;
                    for( i = 0; i < working_reply.data.length; i++ )
                        {
                        // Same two-digit hex dump as in send, for the incoming payload bytes.
                        String temp_st = Integer.toHexString( working_reply.data[i] );
                        if( temp_st.length() < 2 ) 
                            {
                            temp_st = "0" + temp_st;
                            } 
                        else if( temp_st.length() > 2 )
                            {
                            temp_st = temp_st.substring( temp_st.length() - 2 );
                            }
                        System.out.print( " " + temp_st );
                        if( i % 16 == 15 )
                            {
                            System.out.println();
                            }
                        }
                    if( i % 16 != 0 )
                        {
                        System.out.println();
                        }
                    }
                // queueReply takes over the finished reply and clears working_reply and
                // num_bytes_expected, which sends the loop back to header search.
                queueReply();
                }
            else
                {
                try 
                    {
                    readData();
                    }
                catch( Throwable threx ) 
                    {
                    if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
                        {
                        System.out.println( "Got a fatal exception in connection thread: " + threx.toString() );
                        }
                    try 
                        {
                        if( sock != null ) 
                            sock.close();
                        sock = null;
                        }
                    catch( IOException iex ) 
                        { 
                        }
                    cmd_buffer = null;
                    cmd_buffer_pos = 0;
                    stop_thread = true;
                    synchronized( connections_lock ) 
                        {
                        synchronized( this ) 
                            {
                            notifyAll(); // wake up any threads hanging in getEvent()
                            if( ref_count > 0 ) 
                                {
                                connections_lock.notifyAll();
                                }
                            }
                        }
                    }
                }
            }

        // Shut connection down unless we're still referenced, so make sure we
        // wake up any getAnyEvent methods that might exist, so that they can shutdown
        // themselves, or so that they can continue with other valid connections.
        try 
            {
            // Reached once stop_thread is set. The plain socket is closed here whatever caused the
            // stop: release, a protocol mismatch or an error.
            if( sock != null ) 
                {
                sock.close();
                }
            } 
        catch( Exception ex )
            {
            }
        synchronized( connections_lock )
            {
            synchronized( this )
                {
                notifyAll();	// wake up any threads hanging in getEvent()
                if( ref_count > 0 )
                    {
                    connections_lock.notifyAll();
                    }
                }
            }

        cmd_buffer = null;
        cmd_buffer_pos = 0;
        sock = null;
        // For SSL, the reader thread closes the client socket and destroys the context. Holding
        // write_lock keeps this from overlapping a send in progress, and setting ssl.context to
        // null makes later sends skip their writes.
        if( ssl_enabled )
            {
            try 
                {
                synchronized( write_lock ) 
                    {
                    global_ssl.closeSocket(ssl.client_socket);
                    destroySSLContext( ssl.context );
                    ssl.context = null;
                    }
                } 
            catch( Exception ex )
                {
                }
            if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                {
                System.out.println( "SSL socket closed on reader thread." );
                }
            }
        }

    /**
     * Appends whatever the socket delivers to cmd_buffer after cmd_buffer_pos, blocking until data
     * arrives. A full buffer is first grown fourfold, for example from 4096 to 16384 bytes with
     * shrink_mark 8192. End of stream or an error sets rc to -1, which stops the reader. An SSL
     * error containing -13 instead waits a second and returns with nothing read, so the loop tries
     * again.
     */
    private void readData()
        {
        int rc = 0;
        if( cmd_buffer_pos >= cmd_buffer.length )
            {
            if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
                {
                System.out.println("Growing network buffer from "+cmd_buffer.length+" to "+cmd_buffer.length*4);
                }
            byte[] new_cmd_buffer = new byte[ cmd_buffer.length*4 ];
            System.arraycopy( cmd_buffer, 0, new_cmd_buffer, 0, cmd_buffer.length );
            cmd_buffer = new_cmd_buffer;
            shrink_mark = cmd_buffer.length >> 1;
            }

        if( ssl_enabled )
            {
            try
                {
                // The SSL read asks for at most the free space left in the buffer; a null or empty
                // result is treated like end of stream.
                byte[] buf = global_ssl.read( ssl.client_socket, 0, cmd_buffer.length - cmd_buffer_pos );
                if( buf != null && buf.length > 0 ) 
                    {
                    System.arraycopy( buf, 0, cmd_buffer, cmd_buffer_pos, buf.length );
                    rc = buf.length;
                    } 
                else 
                    {
                    if( !stop_thread ) 
                        {
                        if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                            {
                            System.out.println( "IO Error on read\n" );
                            }
                        }
                    rc = -1;
                    }
                }
            catch( RuntimeException ex )
                {
                String aws_err = ex.getMessage();
                if( aws_err.indexOf( "-13" ) != -1 ) 
                    {
                    // Back off for a second and read again
                    try 
                        {
                        Thread.sleep( 1000 );
                        }
                    catch( Exception ex2 ) 
                        {
                        }
                    }
                else 
                    {
                    if( !stop_thread ) 
                        {
                        if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 )
                            {
                            System.out.println( "IO Exception on read\n" + ex );
                            }
                        rc = -1;
                        }
                    else
                        {
                        rc = -1;
                        }
                    }
                }
            }
        else
            {
            try 
                {
                // InputStream.read returns -1 at end of stream, which takes the same stop path as
                // an IOException.
                rc = istream.read( cmd_buffer, cmd_buffer_pos, cmd_buffer.length - cmd_buffer_pos );
                }
            catch( IOException ex ) 
                {
                if( !stop_thread )
                    {
                    if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                        {
                        System.out.println( "IO Exception on read\n" + ex );
                        }
                    }
                rc = -1;
                }
            }
        // rc of -1 is final: stop_thread is set and cmd_buffer_pos is left unchanged, so the loop
        // in run exits on its next check.
        if( rc == -1 )
            {
            if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                {
                if( !stop_thread )
                    {
                    System.out.println( "Stopping read thread due to error" );
                    } 
                else 
                    {
                    System.out.println( "Stopping read thread because client disconnected" );
                    }
                }
            stop_thread = true;
            BrokerClient.has_dead_client = true;// make sure we wake up the "getAny()" thread
            return;
            }
        cmd_buffer_pos += rc;
        }

    /**
     * Parses the header line at the start of cmd_buffer, up to end_of_command, into working_reply.
     * The accepted forms are 'error sess req[.bytes] code text' and 'result sess req[.bytes]
     * text'; an 'alive' line is answered and dropped, and any other line is dropped. Example:
     * 'result 5 12.100 ok' gives session 5, request 12, a 100-byte payload and reply_string 'ok',
     * and run queues it once the payload arrives. A reply with no payload is queued here and its
     * line dropped at once.
     */
    private void parseCommand()
        {
        String command = BrokerPacked.getAString( cmd_buffer, 0, end_of_command );
        if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_TRAFFIC) != 0 ) 
            {
            System.out.println( "FROM_BROKER=" + command );
            }
        // A new reply is built for every header, including ones later dropped; dropCommand sets it
        // back to null.
        working_reply = new BrokerReply( this );
        int pos = 0;

        if( command.startsWith( "error " ) )
            {
            working_reply.reply_type = 1; // error reply
            pos += 6;
            if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
                {
                System.out.print( "ERROR " );
                }

            // A protocol mismatch stops the reader without dropping the line or queueing a reply;
            // only protocol_mismatch and stop_thread record it.
            if( command.regionMatches( pos, "protocol version mismatch", 0, 25 ) )
                {
                // broker disconnected us?
                if( (BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0 ) 
                    {
                    System.out.println( "Connection to " + host_name + ":" + port_num 
                                        + " closed.  Broker protocol mismatch!" );
                    }
                protocol_mismatch = true;
                stop_thread = true;
                BrokerClient.has_dead_client = true;// make sure we wake up the "getAny()" thread
                working_reply = null;
                return;
                }
            }
        else if( command.startsWith( "result " ) )
            {
            // Result replies carry no error code; the text after the IDs becomes the reply string.
            working_reply.reply_type = 2; // result reply
            pos += 7;
            if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
                {
                System.out.print( "RESULT " );
                }
            }
        else if( command.startsWith( "alive" ) )
            {
            if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
                {
                System.out.println( "received KeepAlive message" );
                }

            // Answer the keep-alive so the broker knows we are still alive
            try
                {
                // The answer is sent from the reader thread through send, which takes write_lock
                // like any other caller; a failure only shows up in diagnostics.
                send( "ok 0 0\n", (byte[]) null );
                }
            catch( Exception e )
                {
                if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
                    {
                    System.out.println( "Error sending KeepAlive back" );
                    }
                }
            dropCommand();
            return;
            }
        else
            {
            // Only error, result and alive headers are understood; any other header line is
            // skipped.
            if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
                {
                System.out.println( "protocol only expects error or result types.  discarding data." );
                }
            dropCommand();
            return;
            }
        
        // BEGIN: sess_id
        int end;
        // Session field. The numeric helpers fall back to the string length or to 0 on bad input,
        // so a malformed ID parses as 0.
        try 
            {
            end = findNumericParamEnd( command, pos );
            working_reply.sess_id = parseNumberFromString( command, pos, end );
            pos = end + 1;
            }
        catch( Exception ex ) 
            {
            if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
                {
                System.out.println( "Bogus session ID.  Dropping command." );
                }
            dropCommand();
            return;
            }

        if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
            {
            System.out.print( "sess_id=" + working_reply.sess_id + " " );
            }

        // BEGIN: req_id  (shared between "error" and "result" reply commands)
        char terminator;
        // The character right after the request ID decides whether a payload size follows: '.'
        // means it does, and anything else, or the end of the line, means no payload.
        try 
            {
            end = findNumericParamEnd( command, pos );
            if( end < command.length() )
                {
                terminator = command.charAt( end );
                }
            else 
                {
                terminator = ' ';
                }
            working_reply.req_id = parseNumberFromString( command, pos, end );
            pos = end + 1;
            }
        catch( Exception ex )
            {
            if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
                {
                System.out.println( "Bogus request ID.  Dropping command." );
                }
            dropCommand();
            return;
            }

        if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
            {
            System.out.print( "req_id=" + working_reply.req_id + " " );
            }

        // BEGIN: number of data bytes following the command, given after a '.'
        if( terminator == '.' )
            {
            try 
                {
                end = findNumericParamEnd( command, pos );
                num_bytes_expected = parseNumberFromString( command, pos, end );
                pos = end + 1;
                }
            catch( Exception ex ) 
                {
                if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
                    {
                    System.out.println( "Bogus request data size.  Dropping command." );
                    }
                dropCommand();
                return;
                }

            // Sizes that are negative, or that would overflow end_of_command + 1 + size as an int,
            // are rejected, because run compares cmd_buffer_pos with that sum. Example: with
            // end_of_command 20, the largest accepted size is Integer.MAX_VALUE - 21.
            if( num_bytes_expected < 0 || num_bytes_expected > Integer.MAX_VALUE - end_of_command - 1 )
                {
                if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
                    {
                    System.out.println( "Bogus request data size.  Dropping command." );
                    }
                dropCommand();
                return;
                }

            if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
                {
                System.out.print( "expecting=" + num_bytes_expected + " " );
                }
            } 
        else 
            {
            num_bytes_expected = 0;
            }

        // Default to an empty reply string
        working_reply.reply_string = "";
       
        // BEGIN: error code OR RESULT FIELD
        if( working_reply.reply_type == 1 )
            {
            // For error replies the next field is either brace-quoted text or a numeric error
            // code; a missing field leaves c at 0 and takes the numeric branch.
            char c = 0;
            try 
                {
                c = command.charAt( pos );
                } 
            catch( Exception ex ) 
                {
                }

            if( c == '{' )
                {
                String ss = "";
                try 
                    {
                    ss = command.substring( pos );
                    } 
                catch( Exception ex ) 
                    {
                    }
                // The two known brace texts set fixed codes and consume the rest of the line. Any
                // other brace text gets code 22 and, since pos is not moved, becomes the
                // reply_string with its braces.
                if( ss.equals( "{unknown session}" ) )
                    {
                    working_reply.err_code = 10;
                    pos = command.length(); // We don't care about any undocumented text that may be appended after {unknown ...}
                    } 
                else if( ss.equals( "{wrong version}" )) 
                    {
                    working_reply.err_code = 24;
                    working_reply.reply_string = "4.1 4.0";
                    pos = command.length(); // We don't care about any undocumented text that may be appended after {wrong version}
                    }
                else 
                    {
                    working_reply.err_code = 22;
                    }
                } 
            else 
                {
                // Worked example: in 'error 3 8 17 bad name' the code field starts at index 10, so
                // err_code becomes 17 and reply_string becomes 'bad name'.
                end = findNumericParamEnd( command, pos );
                working_reply.err_code = parseNumberFromString( command, pos, end );
                pos = end + 1;

                // Error code 51 is reported as 10
                if( working_reply.err_code == BrokerClient.AWPR_ERROR_UNKNOWN_SESSION )
                    {
                    working_reply.err_code = 10;
                    }

                if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
                    {
                    System.out.print( "err_code=" + working_reply.err_code + " " );
                    }
                }
            }
        if( (BrokerException.getDiagnostics() & DIAG_SHOW_QUEUE_INFO) != 0 ) 
            {
            System.out.println( "" );
            }

        // Whatever follows the parsed fields becomes the reply text; when pos is at or past the
        // end, reply_string stays empty.
        if( pos < command.length() )
            {
            working_reply.reply_string = command.substring( pos );
            }

        // A reply with no payload is already complete; dropCommand then removes its header line,
        // so the next header starts at index 0.
        if( num_bytes_expected == 0 )
            {
            queueReply();

            // Skip past this command, and don't bother waiting for data, because there isn't any
            dropCommand();
            }
        }

    /**
     * Discards the current header line and any partial reply by moving the bytes after
     * end_of_command to the start of the buffer. Example: with cmd_buffer_pos 30 and
     * end_of_command 9, bytes 10 to 29 move to 0 to 19 and cmd_buffer_pos becomes 20.
     */
    private void dropCommand()
        {
        working_reply = null;
        num_bytes_expected = 0;
        
        if( end_of_command < cmd_buffer_pos ) 
            {
            //copy remaining data to beginning of cmd_buffer_pos for new command parsing
            System.arraycopy( cmd_buffer, end_of_command+1, cmd_buffer, 0, cmd_buffer_pos - end_of_command - 1 );
            cmd_buffer_pos -= end_of_command + 1;
            }
        }

    /**
     * Packs session and request into one long key. Example: session 3, request 5 gives 3 * 2^32 +
     * 5 = 12884901893.
     */
    private Long replyId( int sess_id, int req_id ) 
        {
        return new Long( ((long)sess_id<<32)+req_id );
        }

    /**
     * Flags a session:request to have its reply flushed.
     */
    void ignoreReply( int sess_id, int req_id ) 
        {
        // The table is created at most once: it is checked again under connections_lock, so two
        // threads cannot each install their own. Vector's own synchronization covers the add.
        if( ignoreReplyTable == null ) 
            {
            synchronized( connections_lock ) 
                {
                if( ignoreReplyTable == null ) 
                    {
                    ignoreReplyTable = new Vector();
                    }
                }
            }
        ignoreReplyTable.add( replyId( sess_id, req_id ) );
        }

    /**
     * Called on the reader thread with a complete working_reply. A reply whose key is in
     * ignoreReplyTable is removed from the table and dropped, and an error reply is first passed
     * to the session's async exception listener. Any other reply goes into the first free slot of
     * replies, growing the array by five when full, and waiters on both monitors are woken. Every
     * path clears working_reply and num_bytes_expected.
     */
    private void queueReply()
        {
        if( ignoreReplyTable != null ) 
            {
            if( ignoreReplyTable.remove( replyId( working_reply.sess_id, working_reply.req_id ) ) ) 
                {
                if( working_reply.reply_type == 1 )
                    {
                    invokeAsyncExceptionListener( working_reply );
                    }
                working_reply = null;
                num_bytes_expected = 0;
                return;
                }
            }
        synchronized( connections_lock )
            {
            synchronized( this )
                {
                for( int i = 0; i < replies.length; i++ )
                    {
                    if( replies[i] == null )
                        {
                        replies[i] = working_reply;
                        working_reply = null;
                        num_bytes_expected = 0;
                        notifyAll(); // wake up any threads hanging in getEvent()
                        connections_lock.notifyAll(); // wake up any threads hanging in getAnyEvent()
                        return;
                        }
                    }
                BrokerReply[] new_replies = new BrokerReply[ replies.length + 5 ];
                System.arraycopy( replies, 0, new_replies, 0, replies.length );
                new_replies[ replies.length ] = working_reply;
                replies = new_replies;
                working_reply = null;
                num_bytes_expected = 0;
                notifyAll(); // wake up any threads hanging in getEvent()
                connections_lock.notifyAll(); // wake up any threads hanging in getAnyEvent()
                }
            }
        }

    /**
     * Puts a synthetic error reply (type 1, code 199, text 'interrupted') for the session at the
     * head of the queue, so a waiter sees it before older replies, and wakes all waiters. Nothing
     * is queued unless a thread is waiting on that session.
     */
    void queueInterrupt( int sess_id ) 
        {
        if( !sessionWaitingOnEvents( sess_id ) ) 
            {
            return; // don't add if not waiting
            }
        BrokerReply reply = new BrokerReply( this );
        reply.sess_id = sess_id;
        reply.reply_type = 1; // error reply
        reply.err_code = 199;
        reply.reply_string = "interrupted";

        synchronized( connections_lock ) 
            {
            synchronized( this ) 
                {
                int i;
                // Finds the first free slot; the filled prefix is then shifted up by one, into a
                // larger array when there is no free slot. Example: [A, B, null] becomes
                // [interrupt, A, B], and a full [A, B] becomes the seven-slot [interrupt, A, B,
                // null, null, null, null].
                for( i = 0; i < replies.length && replies[i] != null; i++ );
                if( i >= replies.length ) 
                    {
                    BrokerReply[] new_replies = new BrokerReply[ replies.length + 5 ];
                    System.arraycopy( replies, 0, new_replies, 1, replies.length );
                    replies = new_replies;
                    } 
                else 
                    {
                    System.arraycopy( replies, 0, replies, 1, i ); 
                    }
                replies[0] = reply;
                notifyAll(); // wake up any threads hanging in getEvent()
                connections_lock.notifyAll(); // wake up any threads hanging in getAnyEvent()
                }
            }
        }

    /**
     * Removes r by identity and shifts later entries down by one, keeping the filled prefix
     * contiguous; an r that is not queued is ignored. Example: [A, B, C, null] without B becomes
     * [A, C, null, null].
     */
    private synchronized void dequeueReply( BrokerReply r )
        {
        for( int i = 0; i < replies.length; i++ )
            {
            if( replies[i] == r )
                {
                for( ; i < replies.length - 1; i++ )
                    {
                    replies[i] = replies[ i + 1 ];
                    }
                replies[ replies.length - 1 ] = null;
                return;
                }
            }
        return;
        }

    /**
     * Finds the end of the numeric parameter starting at the given position,
     * skipping leading spaces.
     *
     * @param st Command text.
     * @param start Start of region to parse.
     * @return Index just past the last digit, or the string length if the end of the string is reached.
     */
    static int findNumericParamEnd( String st, int start )
        {
        // Skips spaces, then moves over digits and minus signs, returning the index of the first
        // other character. If the string ends first, the StringIndexOutOfBoundsException is caught
        // and the length is returned. Examples: from 0 in '12.100' it returns 2, and from 0 in '
        // 5' it returns 2, the length.
        try 
            {
            while( st.charAt(start) == ' ' )
                {
                start++;
                }
            char c = st.charAt(start);
            while( Character.isDigit(c) || c == '-' )
                {
                start++;
                c = st.charAt(start);
                }
            return start;
            }
        catch( Exception ex )
            {
            return st.length();
            }
        }

    // A simple method that *assumes* the string contains a number
    static int parseNumberFromString( String st, int start, int end )
        {
        // Skips spaces and parses the range start to end as a long; a value above
        // Integer.MAX_VALUE is read as an unsigned 32-bit number and wrapped. Example:
        // '4294967295' becomes -1. Any parse failure, including an empty range, returns 0.
        long l;
        try 
            {
            while( st.charAt( start ) == ' ' )
                {
                start++;
                }
            String num_st = st.substring( start, end );
            l = Long.parseLong( num_st );
            if( l > 2147483647L )
                {
                l -= 4294967296L;
                }
            }
        catch( Exception ex )
            {
            return 0;
            }
        return (int) l;
        }

    /**
     * Same as parseNumberFromString but returns the full long without wrapping; a failure gives 0.
     */
    static long parseLongFromString( String st, int start, int end ) 
        {
        try 
            {
            while( st.charAt( start ) == ' ' )
                {
                start++;
                }
            String num_st = st.substring( start, end );
            return Long.parseLong( num_st );
            }
        catch( Exception ex )
            {
            return (long) 0;
            }
        }

    /**
     * Returns the index just after the next token from start, after skipping spaces. For a plain
     * token that is the next space or the string length. For a brace-quoted token it is the
     * position after the closing '}', where a backslash escapes the next character, and an
     * unclosed brace runs to the end. Example: for the text {a\}b} x from 0 it returns 6.
     */
    static int findQuotedStringEnd( String st, int start )
        {
        int len = st.length();
        try
            {
            while( start < len && st.charAt( start ) == ' ' )
                {
                start++;
                }
            if( start >= len )
                {
                return start;
                }

            if( st.charAt( start ) != '{' )
                {
                int index = st.indexOf( ' ', start );
                if( index == -1 )
                    {
                    return len;
                    }
                return index;
                }

            start++;
            while( start < len )
                {
                char c = st.charAt( start );
                if( c == '\\' )
                    {
                    start++;
                    }
                else if( c == '}' )
                    {
                    return start + 1;
                    }
                start++;
                }
            return len;
            }
        catch( Exception ex )
            {
            return start;
            }
        }

    /**
     * Returns the next token's text with braces removed and escapes resolved: a backslash before n
     * or r gives a newline or carriage return, a backslash before u is kept as both characters,
     * and any other escaped character is taken literally. Example: {a\}b} gives a}b. A plain token
     * ends at the next space, and a trailing lone backslash makes charAt fail so the result is
     * empty.
     */
    static String parseQuotedStringFromString( String st, int start )
        {
        int len = st.length();
        try
            {
            while( start < len && st.charAt( start ) == ' ' )
                {
                start++;
                }
            if( start >= len )
                {
                return "";
                }

            if( st.charAt( start ) != '{' )
                {
                int index = st.indexOf( ' ', start );
                if( index == -1 )
                    {
                    return st.substring( start );
                    }
                return st.substring( start, index );
                }

            start++;
            StringBuffer new_st = new StringBuffer();
            while( start < len )
                {
                char c = st.charAt( start );
                if( c == '\\' )
                    {
                    start++;
                    c = st.charAt( start );
                    if( c == 'n' )
                        {
                        new_st.append( '\n' );
                        }
                    else if( c == 'r' )
                        {
                        new_st.append( '\r' );
                        }
                    else if( c == 'u' )
                        {
                        new_st.append( "\\u" );
                        }
                    else
                        {
                        new_st.append( c );
                        }
                    }
                else if( c == '}' )
                    {
                    break;
                    }
                else
                    {
                    new_st.append( c );
                    }
                start++;
                }
            return new_st.toString();
            }
        catch( Exception ex )
            {
            return "";
            }
        }
        
    /**
     * Creates the table on first use; a later call for the same session replaces its listener.
     */
    void setAsyncExceptionListener( int sess_id, BrokerAsyncExceptionListener listener )
        {
        if( asyncExceptionListeners == null )
            {
            asyncExceptionListeners = new Hashtable();
            }
        asyncExceptionListeners.put( new Integer( sess_id ), listener );
        }

    BrokerAsyncExceptionListener getAsyncExceptionListener( int sess_id )
        {
        BrokerAsyncExceptionListener listener = null;
        if( asyncExceptionListeners != null )
            {
            listener = (BrokerAsyncExceptionListener) asyncExceptionListeners.get( new Integer( sess_id ) );
            }
        return listener;
        }

    /**
     * Called from queueReply on the reader thread, so the listener runs on that thread;
     * BrokerClient builds the exception from the reply.
     */
    void invokeAsyncExceptionListener( BrokerReply reply )
        {
        if( asyncExceptionListeners != null )
            {
            BrokerAsyncExceptionListener listener = 
                (BrokerAsyncExceptionListener) asyncExceptionListeners.get( new Integer( reply.sess_id ) );
            if( listener != null )
                {
                listener.handleBrokerException( reply.sess_id, reply.req_id, BrokerClient.createDefaultBrokerException( 0, reply ) );
                }
            }
        }

    /**
     * Runs under this connection's monitor, as do the updates made by waiting threads, so
     * queueInterrupt sees a consistent waiting_sessions list.
     */
    public synchronized boolean sessionWaitingOnEvents( int sess_id ) 
        {
        if( waiting_sessions.isEmpty() ) 
            {
            return false;
            }
        if( waiting_sessions.contains( new Integer( sess_id ) ) ) 
            {
            return true;
            } 
        else 
            {
            return false;
            }
        }
    }
