/*
 * Sends file updates, deregistrations and per-user file updates to a roaming server over a
 * client-authenticated SSL socket, and asks for the server version over a plain socket. The update
 * methods fill a request with the file encryption key type and the files. When setPasswordInfo has
 * supplied a password, they also add a hashed shared secret and, if asked, the user id.
 * sendRequest then DER-encodes the request and sends it. openRoamingSocket builds the SSL context
 * from the stored chain and signing key, runs the handshake and rejects a server whose first peer
 * certificate lacks the required key purpose. Each operation opens its own connection, sends one
 * message, reads one response, and turns a nonzero RoamResult code into a RoamingException.
 */
package com.solrator.toolkit.roaming;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.exceptions.UserNotLoggedInException;
import com.solrator.toolkit.ssl.EntrustChainVerifier;
import com.solrator.toolkit.util.ByteArray;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.x509.CertVerifier;

import iaik.asn1.ASN1;
import iaik.asn1.BMPString;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.DerInputStream;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.UTF8String;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.DefaultSessionManager;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLSocket;
import iaik.security.ssl.SessionManager;
import iaik.utils.Util;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.ExtendedKeyUsage;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.PrivateKey;

public class RoamingFileUpdater {
   /**
    * Key purpose that the server's first peer certificate must list; openRoamingSocket compares
    * each purpose against it with equals.
    */
   private static final ObjectID roamingServerOid =
      new ObjectID("1.2.840.113533.7.74.1");
   
   /**
    * Version values taken from RoamingConnection; callers compare the array returned by
    * getServerVersion against these.
    */
   public static final byte[] SERVER_VERSION_50 = RoamingConnection.CODE_00;
   public static final byte[] SERVER_VERSION_51 = RoamingConnection.CODE_01;
   
   /**
    * Presented as client credentials during the handshake; openRoamingSocket reads the last
    * element as the root for CertVerifier and also reads element 1.
    */
   private X509Certificate[] certificateChain;
   private RoamingConfiguration configuration;
   private User user;
   private PrivateKey signingKey;
   
   private String userId;
   /**
    * Kept by reference; only when it is non-null do the update methods add a shared secret to the
    * request.
    */
   private SecureStringBuffer password;
   private boolean sendUserId;
   
   /**
    * When non-null, SSL debug output for each socket opened afterwards is appended to this file.
    */
   private String sslLogFile;
   
   
   /**
    * UserNotLoggedInException is declared because the signing key and chain come from calls on the
    * user.
    */
   public RoamingFileUpdater(RoamingConfiguration configuration, User user) throws RoamingException, UserNotLoggedInException {
      this.configuration = configuration;
      this.user = user;
      this.signingKey = user.getSigningKey();
      
      try {
         // The loop stores the chain reversed, so the element validate returned first ends up
         // last, where openRoamingSocket reads the root; a returned [a, b, c] is stored as [c, b,
         // a].
         X509Certificate[] rawCertChain = user.getCertificateStore().validate(user.getVerificationCertificate());
         this.certificateChain = new X509Certificate[rawCertChain.length];
         
         // Reverse order...
         for (int i = 0; i < rawCertChain.length; i++) {
            this.certificateChain[i] = rawCertChain[rawCertChain.length-i-1];
         }         
      } catch (CertificationException e) {
        throw new RoamingException("Could not find a certificate chain for the user");
      }
   }
   
   
   /**
    * Stores the chain and key as given, with no validation or reordering. getServerVersion is the
    * only method here that reads none of chain, key or user, so it alone works when they are null.
    */
   public RoamingFileUpdater(RoamingConfiguration configuration, User user, X509Certificate[] certChain, PrivateKey signingKey) {
      this.configuration = configuration;
      this.certificateChain = certChain;
      this.signingKey = signingKey;
      this.user = user;
   }
   
   
   /**
    * Affects only the update calls made afterwards. A non-null password adds the hashed secret,
    * and sendUserId adds userId as a BMPString.
    */
   public void setPasswordInfo(String userId, SecureStringBuffer password, boolean sendUserId) {
      this.userId = userId;
      this.password = password;
      this.sendUserId = sendUserId;
   }
   
   
   /**
    * Wraps one profile as a single REPLACE descriptor of the roaming profile type; the rest of the
    * request is built as in update(EntrustFiles).
    */
   public void update(byte[] cosFile) throws RoamingException, IOException {
      CombinedUpdateRegReq globalRequest = 
         new CombinedUpdateRegReq();
         
      int fileEncKeyType = configuration.getFileEncKeyType();
      globalRequest.setFileEncKeyType(fileEncKeyType);
      
      // epf file
      EntrustFileDesc fileDesc = new EntrustFileDesc();
      // The profile bytes are re-encoded from the platform encoding to ISO-8859-1 before being
      // placed in the octet string.
      fileDesc.setContent(new OCTET_STRING(RoamingFileUpdater.toIso88591Bytes(cosFile)));
      fileDesc.setFileOperation(EntrustFileOperation.REPLACE);
      fileDesc.setFileType(EntrustFileContentType.entrustRoamingProfile);
      
      EntrustFiles files = new EntrustFiles();
      files.addFile(fileDesc);
      
      globalRequest.setFiles(files);

      if (password != null) {
          // The secret is derived from both userId and password, so both come from the same
          // setPasswordInfo call.
          ByteArray sharedSecret = SharedSecretDeriver.hashCredentials(userId, password);
          globalRequest.setSharedSecret(new OCTET_STRING(sharedSecret.getArray()));
      }
      
      if (sendUserId) {
          BMPString name = new BMPString(this.userId);
          globalRequest.setUserId(name);
      }
      
      sendRequest(globalRequest);
   }
   
   
   /**
    * Sends the given files to the Roaming Server.
    */
   public void update(EntrustFiles files) throws RoamingException, IOException {
      CombinedUpdateRegReq globalRequest = 
         new CombinedUpdateRegReq();
         
      int fileEncKeyType = configuration.getFileEncKeyType();
      globalRequest.setFileEncKeyType(fileEncKeyType);
      
      globalRequest.setFiles(files);

      if (password != null) {
          ByteArray sharedSecret = SharedSecretDeriver.hashCredentials(userId, password);
          globalRequest.setSharedSecret(new OCTET_STRING(sharedSecret.getArray()));
      }
      
      if (sendUserId) {
          BMPString name = new BMPString(this.userId);
          globalRequest.setUserId(name);
      }
      
      sendRequest(globalRequest);
   }
   
   
   private void sendRequest(CombinedUpdateRegReq request)
      throws RoamingException, IOException
   {
      // Encoding happens before any socket is opened, so a coding failure never reaches the
      // network.
      byte[] encoded = DerCoder.encode(request.toASN1Object());
   
      RoamingConnection connection = null;
      
      try {
         // If opening the socket throws, connection stays null and the finally block skips close.
         SSLSocket socket = openRoamingSocket();
         connection = new RoamingConnection(socket);
      
         // The receive call repeats the first value of send and expects the next second value;
         // every operation here follows this pairing.
         connection.send(4, 9, encoded);
         RoamingResponse response = connection.receive(4, 10);
         
         ByteArrayInputStream in = new ByteArrayInputStream(response.getBody());
         DerInputStream der = new DerInputStream(in);
         RoamResult result;
         
         try {
            result = new RoamResult(der);
         } catch (CodingException e) {
            throw new RoamingException(
               "Failed decoding response from Roaming Server", e);
         }
         
         // A nonzero code becomes an exception joining the result message, error code and result
         // string; the finally block still closes the connection.
         if (result.getResultCode() != 0) {
            throw new RoamingException(result.getResultMessage()
                  + " error code "
                  + result.getErrorCode() + " "
                  + result.getResultString());
         }
      } finally {
         if (connection != null) {
            connection.close();
         }
      }
   }
   
   
   /**
    * Builds a fresh client context per call. The caller owns the returned socket, which has
    * already passed the handshake and the key purpose check.
    */
   private SSLSocket openRoamingSocket() throws RoamingException, IOException {
      SSLClientContext clientContext = new SSLClientContext();
      
      DefaultSessionManager sessionManager = 
         (DefaultSessionManager)SessionManager.getDefault();
      
      // A resume period of zero is set before the manager is attached to the context.
      sessionManager.setResumePeriod(0L);
      clientContext.setSessionManager(sessionManager);
      
      // Only the suites in CipherSuite.CS_RSA are enabled for the handshake.
      clientContext.setEnabledCipherSuiteList(
         new CipherSuiteList(CipherSuite.CS_RSA));
      
      EntrustChainVerifier chainVerifier;
      
      try {
         clientContext.addClientCredentials(this.certificateChain, this.signingKey);
         
         // A logged-in user supplies its own verifier. Otherwise a CertVerifier is rooted at the
         // last chain element, using the user's directory and client settings, and element 1 is
         // passed alongside it.
         if (this.user.isLoggedIn()) {
            chainVerifier = new EntrustChainVerifier(this.user);
         } else {
            X509Certificate rootCert = certificateChain[certificateChain.length-1];
            CertVerifier verifier = new CertVerifier(rootCert, this.user.getDirectory(), this.user.getClientSettings());
            chainVerifier = new EntrustChainVerifier(verifier, certificateChain[1]); 
         }
      } catch (UserNotLoggedInException e) {
         throw new RoamingException("Cannot write to Roaming Server, user is not logged in");
      }
     
      clientContext.setChainVerifier(chainVerifier);
      
      String ip = configuration.getRoamingServerIP();
      int port = configuration.getRoamingSSLPort();
      
      SSLSocket socket = new SSLSocket(ip, port, clientContext);
      
      // The file is opened in append mode, so successive connections add to the same log.
      if (sslLogFile != null) {
         socket.setDebugStream(new FileOutputStream(sslLogFile, true));
      }
      
      // A timeout of 60000 ms, that is 60 seconds, is set before the handshake, so handshake reads
      // are bounded too.
      socket.setSoTimeout(60000);
      
      // The handshake is started explicitly so the peer chain can be checked before any request is
      // sent.
      socket.startHandshake();
      
      // check that the Roaming Server's certificate contains the right purpose...
      java.security.cert.X509Certificate[] certs = socket.getPeerCertificateChain();
      if (certs == null) {
         socket.close();
         throw new RoamingException(
            "Could not get Roaming Server's certificate");
      }
      
      boolean hasRoamingOid = false;
      
      try {
         // certs[0] is cast to the IAIK certificate type; if the library returns another type, the
         // ClassCastException is caught below.
         ExtendedKeyUsage extKeyUsage = (ExtendedKeyUsage)
            ((X509Certificate)certs[0]).getExtension(ExtendedKeyUsage.oid);
         
         // A certificate without the extension is treated the same as one whose extension lacks
         // the purpose.
         if (extKeyUsage != null) {
            ObjectID[] oids = extKeyUsage.getKeyPurposeIDs();
            for (int i = 0; i < oids.length; i++) {
               if (oids[i].equals(roamingServerOid)) {
                  hasRoamingOid = true;
                  break;
               }
            }
         }
         
         if (!hasRoamingOid) {
            throw new RoamingException(
               "Roaming Server's certificate is not valid for running a Roaming Server.");
         }
      } catch (X509ExtensionInitException e) {
         throw new RoamingException(
            "Could not validate Roaming Server's certificate", e);
      } catch (ClassCastException c) {
         throw new RoamingException(
            "Could not validate Roaming Server's certificate", c);
      } finally {
         // Closes the socket on every failure in this block, including the RoamingException thrown
         // above; on success the flag is true and the open socket is returned.
         if (!hasRoamingOid) {
            try {
               socket.close();
            } catch (IOException e) {
               // ignore
            }
         }
      }
      
      return socket;
   }
   
   
   /**
    * Sends the given userId, not the stored one, as a bare DER-encoded BMPString instead of a
    * request object.
    */
   public void deregister(String userId) throws RoamingException, IOException
   {
      BMPString name = new BMPString(userId);
      ASN1 asn;
      
      try {
         asn = new ASN1(name);
      } catch (CodingException e) {
         throw new RoamingException("Failed creating request message. " +
            e.getMessage());
      }
      
      byte[] encoded = asn.toByteArray();
      
      // The socket is opened before the try; the finally block closes the connection once it
      // exists.
      SSLSocket socket = openRoamingSocket();
      RoamingConnection connection = 
         new RoamingConnection(socket);
      RoamingResponse response;
      
      try {
         connection.send(2, 5, encoded);
         response = connection.receive(2, 6);
      } finally {
         connection.close();
      }
      
      // Decoding happens after the connection is closed, because the body is already held in
      // memory.
      ByteArrayInputStream in = new ByteArrayInputStream(response.getBody());
      DerInputStream der = new DerInputStream(in);
      RoamResult result;
      
      try {
         result = new RoamResult(der);
      } catch (CodingException e) {
         throw new RoamingException ("Failed decoding response. " + 
            e.getMessage());
      }
      
      int resultInt = result.getResultCode();
      if (resultInt != 0) {
         throw new RoamingException(result.getResultMessage()
            + " error code " + result.getErrorCode() + " " 
            + result.getResultString());
      }
   }
   
   
   /**
    * Updates the files of the given user.
    */
   void updateFilesFor(String userId, EntrustFiles files) 
      throws RoamingException, IOException 
   {
      // Wraps the target user's id as a UTF8String followed by the request in one SEQUENCE; no
      // shared secret or user id is added, even after setPasswordInfo.
      SEQUENCE der = new SEQUENCE();
      der.addComponent(new UTF8String(userId));
      
      CombinedUpdateRegReq globalRequest = 
         new CombinedUpdateRegReq();
         
      int fileEncKeyType = configuration.getFileEncKeyType();
      globalRequest.setFileEncKeyType(fileEncKeyType);
      globalRequest.setFiles(files);
      der.addComponent(globalRequest.toASN1Object());
      
      byte[] encoded = DerCoder.encode(der);
      
      SSLSocket socket = openRoamingSocket();
      RoamingConnection connection = new RoamingConnection(socket);
      RoamingResponse response;
      
      try {
         connection.send(5, 11, encoded);
         response = connection.receive(5, 12);
      } finally {
         connection.close();
      }
      ByteArrayInputStream in = new ByteArrayInputStream(response.getBody());
      DerInputStream derIn = new DerInputStream(in);
      RoamResult result;
      
      try {
         result = new RoamResult(derIn);
      } catch (CodingException e) {
         throw new RoamingException("Failed decoding response.", e);
      }
      
      int resultInt = result.getResultCode();
      if (resultInt == 0) {
         return;
      } else {
         throw new RoamingException(
            result.getResultMessage() + " error code " + 
            result.getErrorCode() + " " + result.getResultString());
      }
   }
   
   
   /**
    * Uses a plain Socket on getRoamingServerPort rather than the SSL port, with no client
    * credentials or certificate check.
    */
   public byte[] getServerVersion(String userId) 
      throws RoamingException, IOException
   {
      BMPString name = new BMPString(userId);
      ASN1 asn;
      
      try {
         asn = new ASN1(name);
      } catch (CodingException e) {
         throw new RoamingException("Failed creating request message. " +
            e.getMessage());
      }
      
      byte[] encoded = asn.toByteArray();
      
      Socket socket = 
         new Socket(configuration.getRoamingServerIP(), 
                    configuration.getRoamingServerPort());
                    
      RoamingConnection connection = new RoamingConnection(socket);
      RoamingResponse response;
      
      try {
         connection.send(3, 7, encoded);
         response = connection.receive(3, 8);
      } finally {
         connection.close();
      }
      
      // Only the version from the response header is returned; the body is not read.
      return response.getHeader().getVersion();
   }
   
   
   /**
    * This method is used to set the name of the dumpfile for the SSL classes.
    * By setting this option, you enable the SSL debug output, which is appended
    * to that file.
    */
   void setSslLogFile(String file) {
      // Applies only to sockets opened after this call.
      this.sslLogFile = file;
   }
   
   
   /**
    * Decodes with the charset named by the file.encoding property, then re-encodes as ISO-8859-1,
    * where characters outside that set become '?'. For example, on a UTF-8 platform the bytes C3
    * A9 decode to é and come out as the single byte E9.
    */
   static byte[] toIso88591Bytes(byte[] os) throws RoamingException {
      try {
         // this call decodes the bytes into a Java String using the
         // platform's file encoding
         String fileAsString = new String(os, System.getProperty("file.encoding"));
         
         // this call gets the String as an ISO 8859 8-bit encoding
         return fileAsString.getBytes(Util.ISO8859_1);
      } catch (UnsupportedEncodingException e) {
         // Thrown when the charset named by file.encoding is not supported.
         throw new RoamingException ("Failed to get ISO8859-1 encoded bytes", e);
      }
   }
}
