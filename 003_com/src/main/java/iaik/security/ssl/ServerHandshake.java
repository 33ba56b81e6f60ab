package iaik.security.ssl;

import java.io.IOException;
import java.security.KeyPair;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;

import javax.crypto.interfaces.DHPublicKey;

/**
 * This class represents the server side of the handshake protocol.
 */
class ServerHandshake extends HandshakeProtocol {

  /** The cipher suites the client supports. */
  private CipherSuiteList clientCipherSuites;

  /** The compression methods the client supports. */
  private CompressionMethod[] clientCompressionMethods;

  /** The private key of the server */
  private PrivateKey serverPrivateKey = null;

  /** True if renegotiation was requested without sending a hello_request message. */
  private boolean clientHelloReceived = false;

  /** The SSLServerContext this engine belongs to. */
  private SSLServerContext serverContext;

  /** The certificate types requested from the client. */
  private byte[] requestedCertTypes = null;

  /** True if the client sent a certificate message. */
  private boolean clientCertificateReceived = false;


  /**
   * The constructor for ServerHandshake.
   * Creates a new ServerHandshake object with a given SSLTransport.
   *
   * @param ctx  The SSLTransport to read and write data from and to.
   */
  ServerHandshake(SSLTransport ctx)
  {
    // The cast assumes this handshake was built on a transport whose context is an
    // SSLServerContext; otherwise construction fails with a ClassCastException.
    super(ctx);
    this.serverContext = (SSLServerContext)context;
    // State 2 means a client certificate will be requested after the server certificate;
    // readMessages later insists on a Certificate message before ClientKeyExchange.
    if (serverContext.getRequestClientCertificate()) {
      // a client certificate is needed
      clientAuthState = 2;
    }
  }




  /**
   * This method advances the handshake by a stage.
   *
   * @exception IOException If an I/O error occurs.
   */
  void advanceHandshake()
    throws IOException
  {
    // The caller's record type is saved so that every exit path below can restore it after sending
    // handshake records.
    int savedRecordType = output.getRecordType();
    output.setRecordType(22);

    // State 1 sends the server's first flight. State 3 skips straight to ChangeCipherSpec and
    // Finished. Any other state only flushes pending output.
    switch (state) {

      case 1:
        /*
         * We send the server hello.
         */
        transport.debug("Sending server_hello handshake message.");

        // A resumed session keeps the cipher suite and compression method stored in the session,
        // so negotiation happens only for a new session.
        if (!resumed) {
          int i;
          /* No resume session, so negotiate CipherSuite and
             CompressionMethod.

             Select CipherSuite from list supported by client */
          CipherSuiteList cl = context.getEnabledCipherSuiteList();
          CipherSuite cs;
          CipherSuite best = null;
          Enumeration clientSuites;

          // The offered list is also kept on the transport, even when no suite is chosen from it.
          transport.cipherSuites = clientCipherSuites;

          clientSuites = clientCipherSuites.elements();
          // The client's order decides: the first client suite that is enabled locally and has
          // usable server credentials wins. For example, if the client offers A, B, C and only B
          // and C are enabled with credentials, B is chosen.
          while (clientSuites.hasMoreElements()) {
            cs = (CipherSuite) clientSuites.nextElement();
            if (cl.contains(cs) && hasCredentialsFor(cs.getKeyExchangeAlgorithm())) {
              best = cs;
              break;
            }
          }
          // handshake_failure (40) is sent before throwing, so the client learns why the
          // connection ends.
          if (best == null) {
            output.sendAlert(2, 40);
            throw new SSLException("No common cipher suites.");
          }
          session.cipherSuite = best;

          // negotiate the compression method
          CompressionMethod[] serverMeth =
            context.getEnabledCompressionMethods();
          transport.compressionMethods = serverMeth;
          boolean compressionSet = false;

          // The outer loop runs over the server's methods, so the server's order decides here,
          // unlike cipher suite selection. The flag stops both loops at the first match.
          for (i = 0; i<serverMeth.length && !compressionSet; ++i) {
            for (int j = 0; j<clientCompressionMethods.length && !compressionSet; ++j) {
              if (serverMeth[i].equals(clientCompressionMethods[j])) {
                session.compressionMethod = clientCompressionMethods[j];
                compressionSet = true;
              }
            }
          }
          // If nothing matches, or either list is empty, the session falls back to NullCompression
          // rather than failing the handshake.
          if (!compressionSet) {
            /* no common compression scheme, use NullCompression */
            session.compressionMethod = new NullCompression();
          }
        } // resume


        transport.debug("Selecting CipherSuite: " + session.getCipherSuite().getName());
        transport.debug("Selecting CompressionMethod: " + session.getCompressionMethod().getName());

        /* New session: set according to the negotiated values. Previous
         * session: set according to the stored session. */
        cipherSuite                    = session.getCipherSuite();
        // The key exchange name set here drives every branch below and the checks in readMessages,
        // so it must be set before any of them run.
        keyExchangeAlgorithm           = cipherSuite.getKeyExchangeAlgorithm();
        compressionMethod = session.getCompressionMethod();

        // Creating and sending ServerHello message...
        ServerHello serverHello = new ServerHello(session, context);
        // The server random must be captured before any ServerKeyExchange is built, because that
        // message is created with both randoms.
        serverRandom = serverHello.getRandom();
        sendMessage(serverHello);

        // On resumption the stored master secret yields the keys directly. No certificate or key
        // exchange is sent, and state 3 lets the next advanceHandshake call send ChangeCipherSpec
        // and Finished.
        if (resumed) {
          masterSecret = session.getMasterSecret();
          generateKeys();
          flush(22);
          state = 3;
          break;
        }

        // The NULL key exchange sets every cipher and MAC to null, so protection is later enabled
        // with no encryption or MAC. runHandshake then skips the second advanceHandshake.
        if (keyExchangeAlgorithm.equals("NULL")) {
          clientCipher   = null;
          serverCipher      = null;
          clientMac       = null;
          serverMac            = null;
          flush(22);
          state = 3;
          break;
        }

        // else:
        /* Perform key exchange.  Send the certificate.  A signing
         * algorithm is used for DHE, whereas for DH, we send a static
         * key in the Certificate message and no ServerKeyExchange */
        state = 2;
        X509Certificate[] serverCertificateChain = null;
        ServerKeyExchange ske = null;
        // The flag defaults to true. Only the RSA branch, when the certificate key suits the
        // suite, and the static DH branch clear it.
        sendServerKeyExchange = true;
        KeyAndCert serverCK = null;

        if (keyExchangeAlgorithm.startsWith("RSA")) {
          // If no credentials of type 257 exist, the NullPointerException is taken to mean a
          // temporary key must be sent in ServerKeyExchange.
          try {
            serverCertificateChain = serverContext.getServerCertificateChain(257);
            sendServerKeyExchange = Utils.needsServerKeyExchange(cipherSuite,
                      serverCertificateChain[0].getPublicKey());
          }
          catch (NullPointerException ex) {
            sendServerKeyExchange = true;
          }
          if (sendServerKeyExchange) {
            // A different chain (type 1) is sent whenever a ServerKeyExchange is needed. This must
            // match the temporary key pair readMessages uses to decrypt.
            serverCertificateChain = serverContext.getServerCertificateChain(1);
            ske = new RsaServerKeyExchange(cipherSuite, clientRandom,
                        serverRandom, transport);
            ske.init(serverContext);
          }
        }
        else if (keyExchangeAlgorithm.startsWith("DHE")) {
          if (keyExchangeAlgorithm.startsWith("DHE_RSA")) {
            serverCertificateChain = serverContext.getServerCertificateChain(1);
          } else if (keyExchangeAlgorithm.startsWith("DHE_DSS")) {
            serverCertificateChain = serverContext.getServerCertificateChain(2);
          }
          ske = new DhServerKeyExchange(cipherSuite, clientRandom, serverRandom, transport);
          ske.init(serverContext);
          // The ephemeral DH private key is kept so that the ClientKeyExchange can later produce
          // the pre-master secret.
          serverPrivateKey = (PrivateKey) ske.getKey();
        } else if (keyExchangeAlgorithm.startsWith("DH_anon")) {
          ske = new DhServerKeyExchange(cipherSuite, clientRandom, serverRandom, transport);
          ske.init(serverContext);
          serverPrivateKey = (PrivateKey) ske.getKey();
        } else if (keyExchangeAlgorithm.startsWith("DH")) { // static DH
          if (keyExchangeAlgorithm.startsWith("DH_RSA"))
            serverCK = serverContext.getServerCredentials(3);
          else
            serverCK = serverContext.getServerCredentials(4);
          // If no static DH credentials exist, serverCK is null and this line throws a
          // NullPointerException.
          serverCertificateChain = serverCK.getCertificateChain();
          serverPrivateKey = serverCK.getPrivateKey();
          /* No ServerKeyExchange message is sent, the server's
           * DH key is in its certificate */
          sendServerKeyExchange = false;
        } else {
          // internal_error (80) is sent for any key exchange name not handled above.
          output.sendAlert(2, 80);
          throw new SSLException ("Unsupported key exchange algorithm "
            + keyExchangeAlgorithm);
        }

        // Creating and sending Certificate message...
        if (serverCertificateChain != null) {
          transport.debug("Sending certificate handshake message with server certificate...");
          SSLCertificate certificate = new SSLCertificate(serverCertificateChain);
          sendMessage(certificate);
        }

        // Creating and sending ServerKeyExchange message...
        if (sendServerKeyExchange) {
          transport.debug("Sending server_key_exchange handshake "
                                 + "message...");
          sendMessage(ske);
        }

        // The CertificateRequest must follow Certificate and ServerKeyExchange and come before
        // ServerHelloDone.
        if (clientAuthState == 2) {
          /* Creating and sending CertificateRequest message... */
          transport.debug("Sending certificate_request handshake message...");
          if (keyExchangeAlgorithm.startsWith("DH_anon")) {
            transport.debug("Client authentication not available for DH_anon, assuming no certificate.");
            // With DH_anon no request is sent. The null chain goes through
            // verifyClientCertificate, so a TrustDecider or ChainVerifier still decides whether a
            // missing client certificate is acceptable.
            verifyClientCertificate((X509Certificate[])null);
          } else {
            sendMessage(buildCertificateRequest());
          }
        }

        // send ServerHelloDone
        transport.debug(
                               "Sending server_hello_done handshake message...");
        sendMessage(new ServerHelloDone());
        flush(22);
        // The handshake flight is complete; control returns to readMessages for the client's
        // reply.
        output.setRecordType(savedRecordType);
        return;

      case 3:
        break;

      default:
        // Nothing to do. Just flush, if necessary.
        flush(22);
        output.setRecordType(savedRecordType);
        return;
    }

    /* We send the change cipher spec message, enable
     * protection, and send the finished message. */
    transport.debug("Sending change_cipher_spec message...");
    // Order matters: ChangeCipherSpec is flushed under record type 20 before protection is
    // switched on, so it goes out unprotected and Finished goes out protected.
    output.sendChangeCipherSpec(1);
    flush(20);
    output.enableProtection(serverCipher, serverMac, cipherSuite.getCipherParameters(), compressionMethod);
    // State 4 is held while Finished is sent. After that, state 3 marks the handshake as complete
    // for this side.
    state = 4;

    transport.debug("Sending finished message...");
    sendMessage(new Finished(computeFinishedHash(1)));
    state = 3;
    SSLCounter.getInstance().trigger(5);
    flush(22);
    output.setRecordType(savedRecordType);
  }




  /**
   * Handles the client hello. It selects the SSL version from the version
   * requested by the client and the highest version allowed locally.
   *
   * @param ch The ClientHello message.
   * @exception IOException If an I/O error occurs.
   */
  void handleClientHello(ClientHello ch) throws IOException {
    // The chosen version is the lower of the client's maximum and the local maximum, as computed
    // by Utils.selectVersion.
    int maxRequest = ch.getMaxVersion();
    int maxAllowed = Utils.selectVersion(maxRequest,
                                                  context.getMaximumAllowedProtocolVersion());

    transport.debug("Client requested SSL version " + Utils.versionToString(maxRequest) + ", selecting version "
      + Utils.versionToString(maxAllowed) + ".");

    // The version is applied before it is checked, so the protocol_version alert (70) below is
    // sent in the negotiated version.
    setVersion(maxAllowed);

    if (!context.isAllowedProtocolVersion(maxAllowed)) {
      output.sendAlert(2, 70);
      throw new SSLException("Client requested SSL version "
        + Utils.versionToString(maxAllowed) + " not enabled or not valid!");
    }

    // Input records are parsed with the negotiated version from here on.
    input.setVersion(maxAllowed);

    if (ch.getSessionID().isEmpty() == false) {
      transport.debug("Client is trying to resume session "
                                          + ch.getSessionID().toDisplayString());
    }


    /* Store CipherSuites supported by client, select common ones later... */
    clientCipherSuites = ch.getCipherSuites();
    /* Store CompressionMethods supported by client, select common ones later
     * ... */
    clientCompressionMethods = ch.getCompressionMethods();

    // Clearing the session makes a failed or mismatched lookup always fall through to a new
    // session.
    session = null;

    /* See if it's a session resume attempt. */
    /* The old session is only used if it matches the version negotiated */
    SessionManager sm = context.getSessionManager();
    if (sm != null) {
      session = sm.getSession(transport, ch.getSessionID());
    }

    // A cached session is reused only if it was created with exactly the version just negotiated.
    if ((session != null) && session.version != maxAllowed)
      session = null;

    if (session == null) {
      // no usable session found, start a new session
      session = new Session(context.getRandomGenerator(), maxAllowed);
      // Suite and compression selection for a new session happen later, in advanceHandshake case
      // 1.
      resumed = false;
      transport.debug("Creating new session "
                                          + session.sessionID().toDisplayString());

      transport.debug("CipherSuites supported by the client:");
      Enumeration clientSuites = clientCipherSuites.elements();
      while (clientSuites.hasMoreElements()) {
        transport.debug(clientSuites.nextElement().toString());
      }
      transport.debug("CompressionMethods supported by the client:");
      for (int i = 0; i < clientCompressionMethods.length; i++) {
        transport.debug(clientCompressionMethods[i].getName());
      }

    }
    else {
      resumed = true;

      transport.debug("Resuming previous session...");
    }
    // remember the client random
    clientRandom = ch.getRandom();
  }




  /**
   * Reads handshake messages from the client until the current flight is
   * complete.
   *
   * @param readRecordFirst True if a record has to be read first; if false, handshake data
   * is expected to be available already.
   * @exception IOException If an I/O error occurs.
   */
  void readMessages(boolean readRecordFirst)
    throws IOException
  {
    // finished ends the outer loop; mstate becomes state after each record has been processed.
    boolean finished = false;
    int mstate = 0; // the handshake state after the messages just read
    boolean clientKeyExchangeReceived = false;
    X509Certificate[] certChain = null;
    // The initial value 0x100 matches neither the signing types (1, 2) nor the DH types (3, 4)
    // tested below, so it means no client certificate has been seen.
    int certType = 0x100;

    do {
      int msgType = 22;
      if (readRecordFirst) {
        msgType = readRecord();
      }

      // SSL v2 client hello
      if ((msgType == 257) && (state == 1)) {
        transport.debug("Received v2 client hello message.");
        handleClientHello(new ClientHello(input, 2));
        // Every handshake message is added to the MD5 and SHA running hashes that the Finished
        // messages cover.
        input.updateHashes(md5Hash, shaHash);
        return;
      }

      // change cipher spec
      if (msgType == 20) {
        // A ChangeCipherSpec is accepted only after the client has sent ClientKeyExchange and, if
        // it sent a certificate, a CertificateVerify. Resumed and NULL handshakes skip these
        // checks.
        if (!resumed && !keyExchangeAlgorithm.equals("NULL")) {
          if (clientAuthState == 3) {
            output.sendAlert(2, 40);
            throw new SSLException("Client didn't send a certificate verify.");
          }
          if (!clientKeyExchangeReceived) {
            output.sendAlert(2, 40);
            throw new SSLException("Client didn't send client key exchange message.");
          }
        }
        // In a do-while, continue jumps to the finished test, so state is not updated by this
        // record.
        continue;
      }

      if (msgType != 22) {
        output.sendAlert(2, 10);
        throw new SSLException("Unexpected message: "
          + Alert.getContentTypeName(msgType));
      }

      // One record may hold several handshake messages; each is handled and hashed in turn.
      while (input.available() > 0) {
        msgType = input.readMessageType();
        switch (state) {
          case 1:
            // only client hello is allowed here.
            if (msgType == 1) {
              transport.debug("Received v3 client_hello handshake message.");
              handleClientHello(new ClientHello(input, SSLContext.VERSION_SSL30));
              finished = true;
              mstate = 1;
              break;
            }
            else {
              output.sendAlert(2, 10);
              throw new SSLException("First message not ClientHello.");
            }

          case 2:
            mstate = 2;
            switch (msgType) {
              case 11:
                // Receiving client's certificate...
                transport.debug("Received certificate handshake message with client certificate.");
                clientCertificateReceived = true;
                SSLCertificate certificate = new SSLCertificate(input);
                // An empty chain means the client has no certificate. clientAuthState stays 2, and
                // the certificate type stays 0x100.
                if (certificate.getChainLength() == 0) // empty chain sent by client
                  transport.debug("Certificate message is empty, client has no certificate.");
                else {
                  certChain = certificate.getCertificateChain();
                  clientAuthState = 3;
                  certType = Utils.getCertificateType(certChain[0]);
                  int bits = Utils.getKeyLength(certChain[0]);

                  transport.debug("Client sent a "+bits+" bit "+Utils.certTypeToString(certType)+
                          " certificate, chain has "+certChain.length+" elements.");
                  // The certificate type must be one that was put into requestedCertTypes by
                  // buildCertificateRequest.
                  if (!Utils.isRequestedType(certType, requestedCertTypes)) {
                    output.sendAlert(2, 43);
                    throw new SSLException("Client certificate is not of the requested types!");
                  }
                }

                // signing certificates are verified after the certificate
                // verify message, all others right away
                if ((certType == 2) || (certType == 1))
                  mstate = 2;
                else
                  verifyClientCertificate(certChain);

                break;

              case 15:
                transport.debug("Received certificate_verify handshake message.");
                // CertificateVerify is only valid after a non-empty client certificate.
                if ((clientAuthState != 3) || (certChain == null)) {
                  output.sendAlert(2, 40);
                  throw new SSLException("Client sends certificate verify but no certificate.");
                }
                // now get and verify the signature of the client's certificate.
                CertificateVerify certVerify = new CertificateVerify(input);
                // The signature covers the handshake hashes up to this point, which is why hashes
                // are updated only after each message.
                if (certVerify.verify(certChain[0].getPublicKey(), this)) {
                  verifyClientCertificate(certChain);
                  mstate = 3;
                }
                else {
                  output.sendAlert(2, 42);
                  throw new SSLException("Certificate verify message signature error!");
                }
                break;

              case 16:
                // Receiving client's key exchange...
                transport.debug("Received client_key_exchange handshake message.");

                // If a certificate was requested, the client must send a Certificate message, even
                // an empty one, before ClientKeyExchange.
                if (!clientCertificateReceived && (clientAuthState == 2)) {
                  output.sendAlert(2, 40);
                  throw new SSLException("Received no client certificate message though required");
                }

                // RSA and DH are possible
                byte[] pms = null;
                if (keyExchangeAlgorithm.startsWith("RSA")) {
                  RsaClientKeyExchange cke =
                      new RsaClientKeyExchange(input, ((SSLServerContext) context).getRandomGenerator(), version);

                  PrivateKey serverRSAPrivateKey;
                  // The private key must match the key the client encrypted with: the temporary
                  // key from ServerKeyExchange, or else the certificate key. Non-export RSA uses
                  // temporary key type 1, RSA_EXPORT uses type 0.
                  if (sendServerKeyExchange) {
                    int keyType = 0;
                    if (!keyExchangeAlgorithm.equals("RSA_EXPORT"))
                      keyType = 1;
                    KeyPair keyPair =
                      ((SSLServerContext)context).getTemporaryKeyPair(transport, keyType);
                    serverRSAPrivateKey = keyPair.getPrivate();
                  }
                  else {
                    serverRSAPrivateKey = ((SSLServerContext)context)
                      .getServerPrivateKey(257);
                  }
                  try {
                    pms = cke.decryptPreMasterSecret(serverRSAPrivateKey);
                  }
                  catch (SSLException ex) {
                    output.sendAlert(2, 80);
                    throw ex;
                  }
                } // key exchange for RSA

                else if (keyExchangeAlgorithm.startsWith("DH")) { // PMS result from DH KE
                  DhClientKeyExchange cke = new DhClientKeyExchange(input);
                  // For DH-type client certificates (types 3 and 4), the client's public value
                  // comes from its certificate and overrides the value in the message.
                  if ((certType == 3) ||
                      (certType == 4)) {
                    DHPublicKey clientDHPublicKey = (DHPublicKey) certChain[0].getPublicKey();
                    cke.setClientPublicValue(clientDHPublicKey.getY());
                  }
                  pms = cke.computePreMasterSecret(serverPrivateKey);
                }
                else { // no other KE algs supported
                  output.sendAlert(2, 80);
                  throw new SSLException("Unsupported key exchange algorithm "
                    + keyExchangeAlgorithm);
                }

                // The keys are derived as soon as the pre-master secret is known, before the
                // client's ChangeCipherSpec turns on input protection.
                setPreMasterSecret(pms);
                generateKeys();
                clientKeyExchangeReceived = true;

                // With a certificate still awaiting CertificateVerify, the state stays 2 so that
                // message can be read; otherwise the client flight moves on to state 3.
                if (clientAuthState == 3) {
                  mstate = 2;
                }
                else
                  mstate = 3;
                break;

              default:
                output.sendAlert(2, 80);
                throw new SSLException("Unknown handshake type: "
                  + msgType);
              }
              break;

          case 4:

            if (msgType == 20) {
              transport.debug("Received finished message.");
              mstate = 3;
              finished = true;

              // The client's Finished is checked against the hash with sender 2, computed before
              // this message is added to the hashes.
              if (!new Finished(input).verify(computeFinishedHash(2))) {
                output.sendAlert(2, 51);
                throw new SSLException("Bad hash in Finished message.");
              }
            }
            else {
              // unexpected handshake message
              output.sendAlert(2, 10);
              throw new SSLException(
                "Expected finished handshake message.");
            }
            break;
          default:
            output.sendAlert(2, 40);
            throw new SSLException(
              "Client sent unexpected handshake message: "
              + msgType);
        } // switch
        // Messages that throw never reach this line, so only accepted messages are hashed.
        input.updateHashes(md5Hash, shaHash);
      } // while
      // Every handshake message in a record updates mstate, so the last message read decides the
      // next state.
      state = mstate;
    } // do

    while (!finished);
  }





  /**
   * Builds the CertificateRequest message this server engine will send to the
   * client. If a TrustDecider is set, the certificate types and certificate
   * authorities configured in the server context are used. Otherwise the
   * certificate authorities are taken from the ChainVerifier of the context
   * (none if there is no ChainVerifier) and the certificate types from the
   * supported types allowed by the server context; for RSA key exchange only
   * RSA and DSS signing certificates are requested.
   *
   * @return The certificate request message to be send.
   * @throws SSLException If a TrustDecider is set but the certificate request
   * information is missing in the server context.
   */
  private CertificateRequest buildCertificateRequest() throws IOException {
    CertificateRequest result;

    // With a TrustDecider, both types and authorities must be configured; a missing value is
    // reported with internal_error (80).
    if (trustDecider != null) {
      // build the certificate request with the configured information
      Principal[] trustedPrincipals = serverContext.certificateAuthorities;
      byte[] certTypes = serverContext.certificateTypes;
      if ((certTypes == null) || (trustedPrincipals == null)) {
          output.sendAlert(2, 80);
          throw new SSLException("Configuration error: CertificateRequest information missing.");
      }
      // The requested types are stored so that the client's certificate can later be checked
      // against them.
      requestedCertTypes = certTypes;
      result = new CertificateRequest(certTypes, trustedPrincipals);
    }
    else { // no TrustDecider set
      // at first set the acceptable distinguished names
      Principal[] principals = null;
      ChainVerifier cv = context.getChainVerifier();
      if (cv != null) {
        principals = cv.getTrustedPrincipalsArray();
      }
      // No authorities results in an empty list rather than null.
      if (principals == null) {
        principals = new Principal[0];
      }

      // now set the certificate types
      int[] serverAllowedCertTypes = serverContext.getAllowedCertificateTypes();
      // The array is sized for the worst case, and index counts the kept entries. For example,
      // allowed types {1, 3, 2} under RSA key exchange become {1, 2}.
      int[] certificateTypes = new int[serverAllowedCertTypes.length];
      int index = 0;
      for (int i = 0; i < serverAllowedCertTypes.length; i++) {
        int type = serverAllowedCertTypes[i];
        if (Utils.isSupportedCertificateType(type)) { // supported certificate type
          if (keyExchangeAlgorithm.startsWith("RSA")) { // only signing certificates for RSA cipher suites
            if ((type == 1) || (type == 2))
              certificateTypes[index++] = type;
          }
          else // not RSA
            certificateTypes[index++] = type;
        }
      }
      byte[] finalCertificateTypes = new byte[index];
      for (int i = 0; i < index; i++)
        finalCertificateTypes[i] = (byte)certificateTypes[i];
      requestedCertTypes = finalCertificateTypes;
      result = new CertificateRequest(finalCertificateTypes, principals);
    }

    return result;
  }




  /**
   * Verifies the client certificate chain. If a TrustDecider is set, it
   * decides whether the chain is trusted; otherwise the chain is verified by
   * the ChainVerifier of the context, if one is set. An accepted chain is
   * stored in the session.
   *
   * @param certChain The client certificate chain.
   * @throws SSLException If the certificate chain is rejected.
   */
  void verifyClientCertificate(X509Certificate[] certChain)
    throws IOException
  {
    // certChain may be null when the client sent no certificate; the TrustDecider or ChainVerifier
    // receives that null.
    if (trustDecider != null) {
      /* Check if the chain is trustworthy. */
      if (trustDecider.isTrustedPeer(new SSLCertificate(certChain))) {
        session.peerCertificates = certChain;
        transport.peerCertificates = certChain;
        clientAuthState = 4;
      }
      else {
        // A rejected chain is still exposed on the transport, but never stored in the session, so
        // resumption cannot reuse it.
        transport.peerCertificates = certChain;
        clientAuthState = 5;
        output.sendAlert(2, 42);
        throw new SSLException("Client certificate rejected by TrustDecider.");
      }
    }
    else { // no TrustDecider given
      ChainVerifier cv = context
        .getChainVerifier();
      if (cv != null) { // ChainVerifier used if set
        if (!cv.verifyChain(certChain, transport)) {
          transport.peerCertificates = certChain;
          clientAuthState = 5;
          output.sendAlert(2,
                              42);
          throw new SSLException("Client certificate rejected by ChainVerifier.");
        }
      }
      // Without any verifier, every chain is accepted, including a null one.
      session.peerCertificates = certChain;
      transport.peerCertificates = certChain;
      clientAuthState = 4;
    }
  }




  /**
   * This method runs all initial handshake messages.
   *
   * @exception IOException If an I/O error occurs.
   */
  void runHandshake()
    throws IOException
  {
    // Read the client hello.
    readMessages(!clientHelloReceived);

    // Send ServerHello, certificate messages, and optionally asks for
    // client certificate.
    advanceHandshake();

    // Read the client's messages.
    readMessages(true);

    // send ChangeCipherSpec, Finished
    if (!resumed && !keyExchangeAlgorithm.equals("NULL")) {
      // Resumed and NULL handshakes already sent ChangeCipherSpec and Finished in the first
      // advanceHandshake call.
      advanceHandshake();
    }
  }




  /**
   * Starts a renegotiation, sending a hello request message to the client
   * first unless told otherwise.
   *
   * @param clientHelloReceived If true, no hello request message is sent and no record is read
   * before the client hello.
   * @throws IOException If an I/O error occurs.
   */
  void requestRenegotiation(boolean clientHelloReceived)
    throws IOException
  {
    output.flush();
    // When clientHelloReceived is true, runHandshake expects the client hello to be readable
    // without reading a record first.
    this.clientHelloReceived = clientHelloReceived;
    if (!clientHelloReceived) {
      transport.debug("Sending hello_request handshake message to "
                             + "initiate renegotiation...");

      sendMessage(new HelloRequest());
      flush(22);
    } // request
    // The hello request is flushed before the handshake restarts, so the client sees it first.
    startHandshake();
  }


  /**
   * Checks whether server credentials for the given key exchange algorithm
   * are available.
   */
  private boolean hasCredentialsFor(String keyExchangeAlg) {
    KeyAndCert server = null;

    // "RSA" is compared exactly, because "RSA_EXPORT" would also match a prefix test.
    if (keyExchangeAlg.equals("RSA")) {
      return ((server = lookupCredentials(257)) != null);
    }
    else if (keyExchangeAlg.startsWith("RSA_EXPORT")) {
      // Is a short enough RSA certificate available for the key exchange?
      if (((server = lookupCredentials(257)) != null)) {
        RSAPublicKey k = (RSAPublicKey) server.getCertificateChain()[0].getPublicKey();
        // An export suite may use a certificate key of at most 512 bits directly; otherwise it
        // needs type 1 credentials for a temporary key.
        if (k.getModulus().bitLength() <= 512)
          return true; // short key exists
      }
      return ((server = lookupCredentials(1)) != null);
    }
    else if (keyExchangeAlg.startsWith("DHE_DSS")) {
      return ((server = lookupCredentials(2)) != null);
    }
    else if (keyExchangeAlg.startsWith("DHE_RSA")) {
      return ((server = lookupCredentials(1)) != null);
    }
    else if (keyExchangeAlg.equals("DH_DSS")) {
      return ((server = lookupCredentials(4)) != null);
    }
    else if (keyExchangeAlg.equals("DH_RSA")) {
      return ((server = lookupCredentials(3)) != null);
    }
    else {
      // Any key exchange not listed, including DH_anon and NULL, is reported as having no
      // credentials, so such suites are never selected here.
      return false;
    }
  }

  /**
   * Looks up the server credentials of the given type.
   * @param type the credential type.
   * @return a KeyAndCert object if the requested key is found, null otherwise.
   */
  private KeyAndCert lookupCredentials(int type) {
    try {
      return serverContext.getServerCredentials(type);
    }
    catch (NullPointerException ex) {
      return null;
    }
  }

}
