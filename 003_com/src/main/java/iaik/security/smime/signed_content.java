/*
 * Handles multipart/signed MIME content for the JavaBeans Activation Framework. Reading wraps the
 * data source in a SignedContent, and writing serializes one of three accepted object kinds to a
 * stream. The one flavor built in the constructor is both advertised and compared against in
 * getTransferData, so only requests for that flavor yield content. Write failures of any kind are
 * rethrown as IOException carrying the cause's text.
 */
package iaik.security.smime;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.pkcs.pkcs7.ContentInfoStream;
import iaik.pkcs.pkcs7.SignedDataStream;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;

/**
 * This class is the content handler for the multipart/signed subtype.
 * <p>
 * The content is returned as {@link SignedContent}, which provides a convenient access to the multipart/signed object.
 */
public class signed_content implements DataContentHandler {

    private ActivationDataFlavor multipartSignedFlavor;

    public signed_content() {
        // Uses String as the representation class with MIME type multipart/signed. The class is
        // resolved once through the static cache below.
        this.multipartSignedFlavor = new ActivationDataFlavor(
                (class$java$lang$String == null ? (class$java$lang$String = loadClass("java.lang.String")) : class$java$lang$String),
                "multipart/signed", "Multipart"
        );
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{this.multipartSignedFlavor};
    }

    public Object getTransferData(DataFlavor flavor, DataSource data) throws IOException {
        // Any other flavor returns null rather than throwing, so callers must check the result.
        return this.multipartSignedFlavor.equals(flavor) ? this.getContent(data) : null;
    }

    /**
     * Return the content
     */
    public Object getContent(DataSource data) throws IOException {
        return new SignedContent(data);
    }

    /**
     * Writes the given object to the output stream.
     */
    public void writeTo(Object obj, String mimeType, OutputStream result) throws IOException {
        // Objects are tried by type in turn; anything not matched falls through to the final
        // IOException.
        if (obj instanceof JMailSMimeSigned) {
            // just write out obj to result
            try {
                ((JMailSMimeSigned) obj).writeTo(result);
            } catch (Exception ex) {
                throw new IOException(ex.toString());
            }
        } else if (obj instanceof SignedContent) {
            try {
                ((SignedContent) obj).writeTo(result);
            } catch (MessagingException e) {
                throw new IOException(e.toString());
            }
        } else if (obj instanceof SignedDataStream) {
            try {
                SignedDataStream sst = (SignedDataStream) obj;
                // write out the DER encoded ContentInfo wrapping the SignedData
                ContentInfoStream ci_stream = new ContentInfoStream(sst);
                ASN1Object c_info = ci_stream.toASN1Object();
                DerCoder.encodeTo(c_info, result);
            } catch (Exception e) {
                throw new IOException(e.toString());
            }
        } else {
            throw new IOException("Cannot write this object. It has to be an instance of iaik.security.smime.JMailSMimeSigned or " +
                    "iaik.security.smime.SignedContent!");
        }
    }

    /**
     * Starts null and is filled on first construction, then shared by all instances.
     */
    static Class class$java$lang$String;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * constructor need not declare it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
