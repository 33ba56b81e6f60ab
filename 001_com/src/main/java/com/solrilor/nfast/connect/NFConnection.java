// Stand-in for the crypto module's client library connection (in 001_com: it needs the message
// classes, which stubs/ cannot see).
package com.solrilor.nfast.connect;

import com.solrilor.nfast.marshall.M_Command;
import com.solrilor.nfast.marshall.M_Reply;
import com.solrilor.nfast.marshall.MarshallContext;
import com.solrilor.nfast.marshall.MarshallTypeError;
import com.solrilor.nfast.marshall.UnmarshallContext;
import com.solrilor.nfast.marshall.UnmarshallNoDataLeft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A connection to the module's local server: each command is marshalled and sent as a 4-byte
 * length and the bytes, and the reply read back the same way and unmarshalled.
 */
public class NFConnection
{
    /** The port of the module's local server when none is given. */
    public static final int DEFAULT_PORT = 9000;

    /** The largest command, in bytes, the server takes. */
    public static final int MAX_COMMAND = 65536;

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    public NFConnection(int flags) throws IOException
    {
        // Connects to the module server on this machine at DEFAULT_PORT; flags are passed on
        // unchanged.
        this(flags, InetAddress.getByName("localhost"), DEFAULT_PORT);
    }

    /** flags are the client library's connection options; this stand-in has none to honour. */
    public NFConnection(int flags, InetAddress address, int port) throws IOException
    {
        // The socket connects here, so an unreachable server fails the constructor with
        // IOException and no connection object is made.
        this.socket = new Socket(address, port);
        this.in = new DataInputStream(socket.getInputStream());
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    /** Sends the command and gives the module's reply to it. */
    public synchronized M_Reply transact(M_Command command)
        throws ClientException, CommandTooBig, IOException, MarshallTypeError
    {
        // synchronized keeps one caller's write and the read of its reply together; interleaved
        // callers would otherwise take each other's replies.
        MarshallContext mc = new MarshallContext();
        command.marshall(mc);
        byte[] bytes = mc.getBytes();
        // The size check comes before any write, so a refused command leaves the stream in step
        // for the next one.
        if (bytes.length > MAX_COMMAND)
            throw new CommandTooBig("Command of " + bytes.length + " bytes, at most " + MAX_COMMAND);
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
        // The length word comes from the server; readFully waits for that many bytes or throws
        // EOFException at end of stream.
        byte[] answer = new byte[in.readInt()];
        in.readFully(answer);
        M_Reply reply;
        try {
            reply = new M_Reply(new UnmarshallContext(answer));
        } catch (UnmarshallNoDataLeft e) {
            throw new ClientException("Reply cut short: " + e.getMessage());
        }
        // A reply with another tag does not answer this command, so it is refused rather than
        // returned.
        if (!reply.tag.equals(command.tag))
            throw new ClientException("Reply tag " + reply.tag.value + " for command tag " + command.tag.value);
        return reply;
    }

    /** Closes the connection; force is accepted for callers that abandon pending replies. */
    public void close(boolean force) throws IOException
    {
        // force is not read; closing the socket also closes in and out.
        socket.close();
    }
}
