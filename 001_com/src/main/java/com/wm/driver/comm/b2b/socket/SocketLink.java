package com.wm.driver.comm.b2b.socket;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.WmMessage;
import com.wm.driver.comm.b2b.WmSecurityContext;
import com.wm.driver.comm.b2b.http.RequestStore;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.IMessage;
import com.wm.net.socket.SocketFactories;
import com.wm.util.Base64;
import com.wm.util.Strings;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.comm.LinkParameters;
import com.wm.util.text.UUID;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.Properties;

/**
 * A link over one socket to the server ("host:port" in the link parameters; "secure" picks the
 * SSL socket factory). Each message goes as a frame: its length (4 bytes) and its record in the
 * binary IData coding. A reader thread queues the replies for receive; each request carries the
 * basic authentication header.
 */
public class SocketLink implements ILink {

    protected static final String INIT_CMD = "wm.server:connect";

    protected LinkParameters linkParms;
    protected ILinkListener linkListener;
    protected boolean isValid;
    protected String basicAuth;
    protected RequestStore replies = new RequestStore(11);
    private final String id = "socket:" + UUID.generate();
    private final IDataBinCoder coder = new IDataBinCoder();
    private Socket socket;
    private DataOutputStream out;
    private DataInputStream in;

    public SocketLink(LinkParameters linkParms) throws CommException {
        this.linkParms = linkParms;
        try {
            WmSecurityContext ctx = (WmSecurityContext) linkParms.getSecurityContext();
            // The header is built only for a non-empty user; a null password counts as empty, so
            // user "a" encodes "a:".
            if (ctx != null && ctx.getUser() != null && ctx.getUser().length() > 0)
                basicAuth = Base64.encode(Strings.cat(ctx.getUser(), ":",
                        ctx.getPassword() == null ? "" : ctx.getPassword()));
            // A missing secure argument, or any text but "true" in any case, gives a plain socket.
            boolean secure = Boolean.valueOf(linkParms.getArgs().getProperty("secure")).booleanValue();
            socket = SocketFactories.createSocket(new URL((secure ? "https://" : "http://") + linkParms.getURL() + "/"));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            isValid = true;
        } catch (Exception e) {
            throw new CommException(e);
        }
        // The reader starts only after the streams are set and isValid is true, so it never reads
        // a null stream.
        Thread reader = new Thread(new Runnable() {
            public void run() {
                readReplies();
            }
        }, "SocketLink reader " + id);
        // A daemon thread, so a link left open does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    public void send(String uuid, String cmd, Properties prop, IData data) throws CommException {
        IData header = null;
        if (basicAuth != null)
            header = IDataFactory.create(new Object[][] {{"Authorization", Strings.cat("Basic ", basicAuth)}});
        byte[] frame;
        try {
            // Every message goes with type 3; encoding happens outside the lock so only the write
            // is serialized.
            frame = coder.encodeToBytes(WmMessage.createMessage(uuid, cmd, header, data, 3, prop).getIData());
            // Writing under the lock keeps frames from several threads from interleaving on the
            // stream.
            synchronized (this) {
                out.writeInt(frame.length);
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            linkFailed();
            throw new CommException(e);
        }
    }

    private void readReplies() {
        try {
            while (true) {
                // writeInt is big-endian, so a 300-byte record comes as 00 00 01 2C followed by
                // its 300 bytes.
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                WmMessage reply = WmMessage.createMessage(coder.decodeFromBytes(frame));
                // The error is marked before queueing so receivers see it through getError.
                WmMessage.checkForError(reply);
                replies.putMessage(reply);
            }
        } catch (IOException e) {
            linkFailed();
            replies.putMessage(null); // a waiting receive sees the link closed
        }
    }

    /**
     * Synchronized with the isValid check, so linkDown fires once even when a send and the reader
     * fail together.
     */
    private synchronized void linkFailed() {
        if (isValid && linkListener != null)
            linkListener.linkDown();
        isValid = false;
    }

    public IMessage receive(boolean poll) throws CommException {
        if (poll && !replies.isMessageAvailable())
            return null;
        // Waits until a reply or the closed marker comes.
        IMessage msg = (IMessage) replies.getMessage(0L);
        if (msg == null && !isValid)
            replies.putMessage(null); // keep the marker for the next receive
        return msg;
    }

    public void disconnect() {
        // isValid goes false before the close, so the reader's resulting IOException does not call
        // linkDown again.
        linkFailed();
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    public void setLinkListener(ILinkListener listener) {
        linkListener = listener;
    }

    public boolean isValid() {
        return isValid;
    }

    public String getId() {
        return id;
    }

    public ILinkParameters getLinkInfo() {
        return linkParms;
    }
}
