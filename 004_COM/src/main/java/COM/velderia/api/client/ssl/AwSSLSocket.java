package COM.velderia.api.client.ssl;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * An SSL socket to a broker.
 */
public class AwSSLSocket
{
    final SSLSocket socket;
    final InputStream in;
    final OutputStream out;

    AwSSLSocket(SSLSocket socket) throws java.io.IOException
    {
        this.socket = socket;
        // The streams are taken once and shared by every read and write on this socket.
        this.in = socket.getInputStream();
        this.out = socket.getOutputStream();
    }

    // The certificate this side presented, or null
    public AwSSLCertificate getCertificate()
    {
        Certificate[] local = socket.getSession().getLocalCertificates();
        // The first certificate in the chain is this side's own; null when none was sent.
        return local != null && local.length > 0 ? new AwSSLCertificate((X509Certificate) local[0]) : null;
    }

    // The broker's certificate, or null if it presented none
    public AwSSLCertificate getPeerCertificate()
    {
        try {
            Certificate[] peer = socket.getSession().getPeerCertificates();
            return peer.length > 0 ? new AwSSLCertificate((X509Certificate) peer[0]) : null;
        }
        catch (SSLPeerUnverifiedException ex) {
            // A broker that was not verified counts the same as one that sent no certificate.
            return null;
        }
    }
}
