/*
 * Sends and receives length-framed roaming messages over a socket. send runs the body through the
 * encrypt hook, writes a header carrying the encrypted length, then writes the body and flushes.
 * readMessage reads exactly 12 header bytes and parses them, updates the state from the header's
 * version, reads exactly the stated number of body bytes, decrypts them and wraps the result in a
 * RoamingResponse. In this class the encrypt and decrypt hooks return their input unchanged; a
 * subclass overrides them.
 */
package com.solrator.toolkit.roaming;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

class RoamingConnection {

    static final byte[] CODE_00 = new byte[]{0x00, 0x00};

    static final byte[] CODE_01 = new byte[]{0x00, 0x01};

    static final byte[] CODE_10 = new byte[]{0x01, 0x00};

    static final int STATE_0 = 0;

    static final int STATE_1 = 1;

    static final int STATE_2 = 2;

    private Socket socket;

    /**
     * Holds STATE_2 until a header has been read.
     */
    private int state = STATE_2;

    RoamingConnection(Socket socket) {
        this.socket = socket;
    }

    void close() {
        if (this.socket != null) {
            try {
                this.socket.close();
                // The socket is cleared only after a successful close, so a failed close leaves it
                // set and a later close tries again.
                this.socket = null;
            } catch (IOException e) {
                //  nothing to do
            }
        }
    }

    /**
     * The message is consumed even when the check fails. A mismatch throws and does not put the
     * message back.
     */
    final RoamingResponse receive(int operation, int messageType) throws RoamingException, IOException {
        RoamingResponse response = readMessage();
        if (response.getHeader().getOperation() != operation) {
            throw new RoamingException("Error receiving from Roaming Server, expected operation code " + operation
                    + " but got " + response.getHeader().getOperation());
        }
        if (response.getHeader().getMessageType() != messageType) {
            throw new RoamingException("Error receiving from Roaming Server, expected message type " + messageType
                    + " but got " + response.getHeader().getMessageType());
        }
        return response;
    }

    final RoamingResponse readMessage() throws RoamingException, IOException {
        // After close the socket is null, so reading then throws NullPointerException.
        InputStream in = this.socket.getInputStream();

        byte[] headerBytes = new byte[MessageHeader.HEADER_LENGTH];
        // Reads until all 12 header bytes have arrived; end of stream before that fails.
        int read = 0;
        while (read < headerBytes.length) {
            int n = in.read(headerBytes, read, headerBytes.length - read);
            if (n == -1) {
                throw new RoamingException("Could not read Roaming message header");
            }
            read += n;
        }

        MessageHeader header = new MessageHeader(headerBytes);
        // The state follows the version of the most recently received header.
        updateState(header.getVersion());

        int bodyLength = header.getBodyLength();
        // Catches lengths whose top bit was set and wrapped to a negative int.
        if (bodyLength < 0) {
            throw new RoamingException("Invalid message body length: " + bodyLength);
        }

        // The length counts the encrypted bytes on the wire, matching what send writes.
        byte[] encryptedBody = readBody(in, bodyLength);

        byte[] body = decrypt(encryptedBody);
        return new RoamingResponse(this, header, body);
    }

    private static byte[] readBody(InputStream in, int length) throws RoamingException, IOException {
        // The buffer is capped at 8192 bytes. A zero length skips the loop and returns an empty
        // array.
        byte[] buffer = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
        int total = 0;
        while (total < length) {
            // Never reads past this message, so the next header stays in the stream.
            int read = in.read(buffer, 0, Math.min(buffer.length, length - total));
            if (read == -1) {
                throw new RoamingException("Could not read message from Roaming Server");
            }
            out.write(buffer, 0, read);
            total += read;
        }
        return out.toByteArray();
    }

    private void updateState(byte[] version) {
        // Version 01 00 maps to STATE_0, 00 00 and 00 01 map to STATE_1, and anything else,
        // including PROTOCOL_VERSION 00 02, maps to STATE_2.
        if (Arrays.equals(version, CODE_10)) {
            this.state = STATE_0;
        } else if (Arrays.equals(version, CODE_00)) {
            this.state = STATE_1;
        } else if (Arrays.equals(version, CODE_01)) {
            this.state = STATE_1;
        } else {
            this.state = STATE_2;
        }
    }

    final void send(int code, int messageType, byte[] body) throws RoamingException, IOException {
        // Encrypting first means the header's length matches the bytes actually written.
        byte[] encryptedBody = encrypt(body);
        MessageHeader header = new MessageHeader(code, messageType, encryptedBody.length);
        OutputStream out = this.socket.getOutputStream();
        out.write(header.encode());
        out.write(encryptedBody);
        out.flush();
    }

    int getState() {
        return this.state;
    }

    /**
     * Passthrough hook, overridden in EncryptedConnection.
     */
    byte[] encrypt(byte[] body) throws RoamingException {
        return body;
    }

    byte[] decrypt(byte[] body) throws RoamingException {
        return body;
    }
}
