// Stand-in for the crypto module's local server (a device): a loopback server that reads command
// frames, does RSAImmedSignDecrypt (78) and RSAImmedVerifyEncrypt (79) in software, and answers.
package com.solrilor.nfast.connect;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Frames are a 4-byte length and the message. A command is words (4 bytes, most significant
 * first): tag, cmd, status, flags, then the arguments; a number is a length word, its magnitude's
 * bytes and zero padding to a word boundary. The reply repeats tag and cmd, gives the status and
 * flags 0, and for status 0 the result number.
 */
public class ModuleServer implements Closeable
{
    static final int OK = 0, UnknownCommand = 1, Malformed = 3, InvalidParameter = 24, OutOfRange = 34;

    private final ServerSocket server;

    /** Listens on the loopback address; port 0 takes a free port. */
    public ModuleServer(int port) throws IOException
    {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "module-server");
        t.setDaemon(true);
        t.start();
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    public void close() throws IOException
    {
        server.close();
    }

    private void acceptLoop()
    {
        try {
            while (true) {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "module-connection");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
            // the server was closed
        }
    }

    private static void serve(Socket s)
    {
        try (Socket sock = s) {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            DataOutputStream out = new DataOutputStream(sock.getOutputStream());
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                byte[] reply = answer(frame);
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (IOException gone) {
            // the client closed the connection
        }
    }

    /** Does the command in frame and gives the reply frame. */
    static byte[] answer(byte[] frame)
    {
        Reader r = new Reader(frame);
        long tag = 0, cmd = 0;
        int status;
        BigInteger result = null;
        try {
            tag = r.word();
            cmd = r.word();
            if (r.word() != 0) throw new EOFException("status word is not zero");
            r.word(); // flags
            if (cmd == 78) {
                BigInteger m = r.num(), p = r.num(), q = r.num();
                BigInteger dmp1 = r.num(), dmq1 = r.num(), iqmp = r.num();
                if (m.compareTo(p.multiply(q)) >= 0) {
                    status = OutOfRange;
                } else {
                    BigInteger m1 = m.modPow(dmp1, p), m2 = m.modPow(dmq1, q);
                    BigInteger h = iqmp.multiply(m1.subtract(m2)).mod(p);
                    result = m2.add(h.multiply(q));
                    status = OK;
                }
            } else if (cmd == 79) {
                BigInteger m = r.num(), e = r.num(), n = r.num();
                if (m.compareTo(n) >= 0) {
                    status = OutOfRange;
                } else {
                    result = m.modPow(e, n);
                    status = OK;
                }
            } else {
                status = UnknownCommand;
            }
        } catch (EOFException short_) {
            status = Malformed;
        } catch (ArithmeticException bad) {
            status = InvalidParameter;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        try {
            out.writeInt((int)tag);
            out.writeInt((int)cmd);
            out.writeInt(status);
            out.writeInt(0);
            if (status == OK) {
                byte[] mag = result.toByteArray();
                int off = mag[0] == 0 ? 1 : 0;
                int len = mag.length - off;
                out.writeInt(len);
                out.write(mag, off, len);
                out.write(new byte[(4 - (len & 3)) & 3]);
            }
        } catch (IOException cannot) {
            throw new IllegalStateException(cannot);
        }
        return b.toByteArray();
    }

    /** Reads the words and numbers of a command. */
    private static class Reader
    {
        private final byte[] data;
        private int pos;

        Reader(byte[] data)
        {
            this.data = data;
        }

        long word() throws EOFException
        {
            if (data.length - pos < 4) throw new EOFException("frame too short");
            long w = 0;
            for (int i = 0; i < 4; i++) w = (w << 8) | (data[pos++] & 0xff);
            return w;
        }

        BigInteger num() throws EOFException
        {
            long len = word();
            long padded = len + ((4 - (len & 3)) & 3);
            if (data.length - pos < padded) throw new EOFException("frame too short");
            byte[] mag = new byte[(int)len];
            System.arraycopy(data, pos, mag, 0, mag.length);
            pos += (int)padded;
            return new BigInteger(1, mag);
        }
    }
}
