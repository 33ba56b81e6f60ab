package com.solrator.toolkit.credentials;

import com.solrator.toolkit.asn1.cmpv1.PKIMessage;
import com.solrator.toolkit.exceptions.EntrustPKIXCMPException;
import com.solrator.toolkit.util.ManagerTransport;

import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

/**
 * Sends one PKIX-CMP message over a ManagerTransport and reads the answer, framed as the CA
 * expects (4-byte length, opcode, DER message), as CredentialData does within a transaction.
 */
public class PKIXCMPUtils {

    private final ManagerTransport transport;

    public PKIXCMPUtils(ManagerTransport transport) {
        this.transport = transport;
    }

    /** Opens a new session and sends the message. */
    public void send(PKIMessage message) throws EntrustPKIXCMPException {
        // Encoded before the session begins, so an encoding failure opens no session.
        byte[] msg = DerCoder.encode(message.toASN1Object());
        transport.beginNewSession();
        OutputStream out = transport.getOutputStream();
        if (out == null)
            throw new EntrustPKIXCMPException("The connection with the Security Manager is not open; "
                + "IP/port may be invalid or the Security Manager may not be running");
        // The length counts the opcode byte but not the 4 length bytes: a 300-byte message gives
        // 301 and a 305-byte frame.
        int length = msg.length + 1;
        byte[] frame = new byte[4 + length];
        // Big-endian: 301 is written as 00 00 01 2D.
        frame[0] = (byte) (length >>> 24);
        frame[1] = (byte) (length >>> 16);
        frame[2] = (byte) (length >>> 8);
        frame[3] = (byte) length;
        frame[4] = 0; // new session
        System.arraycopy(msg, 0, frame, 5, msg.length);
        try {
            out.write(frame);
            out.flush();
        } catch (IOException e) {
            throw new EntrustPKIXCMPException("Failed sending PKIX-CMP message", e);
        }
    }

    public PKIMessage receive() throws EntrustPKIXCMPException {
        // Transport, security and decoding failures all become an EntrustPKIXCMPException that
        // keeps the cause.
        try {
            return new PKIMessage(DerCoder.decode(transport.readPKIXCMPResponse(true)));
        } catch (IOException e) {
            throw new EntrustPKIXCMPException("Failed receiving PKIX-CMP message", e);
        } catch (GeneralSecurityException e) {
            throw new EntrustPKIXCMPException("Failed receiving PKIX-CMP message", e);
        } catch (CodingException e) {
            throw new EntrustPKIXCMPException("Error occured while ASN1 decoding PKIX-CMP response: " + e.getMessage(), e);
        }
    }
}
