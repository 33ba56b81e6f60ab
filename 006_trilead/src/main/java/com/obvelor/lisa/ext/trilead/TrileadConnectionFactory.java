/*
 * Keeps pools of authenticated Trilead SSH connections, one GenericObjectPool per user@host:auth
 * key in a static map, with this class as each pool's factory. getConnection creates the pool for
 * a key on first use and borrows from it. When no idle connection is free, the pool calls
 * makeObject, which connects, checks the server key against the known_hosts file and logs in by
 * the chosen scheme. A borrowed connection must go back through cleanupConnection with the same
 * host, user and auth so it reaches the same pool.
 */
package com.obvelor.lisa.ext.trilead;

import com.obvelor.lisa.test.TestRunException;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.InteractiveCallback;
import com.trilead.ssh2.KnownHosts;
import com.trilead.ssh2.ServerHostKeyVerifier;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

public class TrileadConnectionFactory implements PoolableObjectFactory, InteractiveCallback, ServerHostKeyVerifier {
  private static Log log = LogFactory.getLog(TrileadConnectionFactory.class);
  private static Map <String,GenericObjectPool>poolMap = new HashMap<String,GenericObjectPool>();
  public static final String STEP_VERSION = "1.0";

  public static final String AUTH_PASSWORD = "Authenticate with Password";
  public static final String AUTH_KEYBOARD = "Authenticate with Keyboard Interactive";
  public static final String AUTH_PUBLIC_KEY = "Authenticate with Public Key";
  public static final String[] AUTH_TYPES = { AUTH_PASSWORD, AUTH_KEYBOARD, AUTH_PUBLIC_KEY };

  private String hostname;
  private String username;
  private String password;
  private String auth;
  private String privateKey;
  private String privateKeyPass;

  public TrileadConnectionFactory(String hostname, String username, String password, String auth, String privateKey, String privateKeyPass) {
    this.hostname = hostname;
    this.username = username;
    this.password = password;
    this.auth = auth;
    this.privateKey = privateKey;
    this.privateKeyPass = privateKeyPass;
  }

  protected static Connection getConnection(String tsHostname, String tsUsername, String tsPassword, String tsAuth, String tsPrivateKey, String tsPrivateKeyPass) throws Exception {
    String key = tsUsername + "@" + tsHostname + ":" + tsAuth;
    GenericObjectPool clientPool;
    synchronized (TrileadConnectionFactory.class) {
      clientPool = poolMap.get(key);
      if (clientPool == null) {
        log.debug("Creating a new() GenericObjectPool and Factory");
        TrileadConnectionFactory factory = new TrileadConnectionFactory(tsHostname, tsUsername, tsPassword, tsAuth, tsPrivateKey, tsPrivateKeyPass);
        // At most 5 active connections; maxWait 0 with WHEN_EXHAUSTED_BLOCK makes a sixth borrower
        // wait until one is returned, and connections are validated on borrow but not on return.
        clientPool = new GenericObjectPool(factory, 5, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, 0L, true, false);
        poolMap.put(key, clientPool);
      }
    }

    Connection conn = null;
    try {
      conn = (Connection) clientPool.borrowObject();
    } catch (Exception e) {
      log.debug("***** Unable to borrow object");
      // The failed pool is dropped so the next call builds a fresh one; connections still out from
      // it then find no pool in cleanupConnection, where the resulting exception is only logged.
      synchronized (TrileadConnectionFactory.class) {
        poolMap.remove(key);
      }
      throw new TestRunException(e.getMessage(), e);
    }
    return conn;
  }
  
  protected static void cleanupConnection(Connection conn, String tsHostname, String tsUsername, String tsAuth, boolean invalidate) {
    try {
      String key = tsUsername + "@" + tsHostname + ":" + tsAuth;
      // Read without the class lock, unlike getConnection's map access.
      ObjectPool clientPool = (ObjectPool)poolMap.get(key);
      // Invalidating makes the pool call destroyObject, closing the connection; returning keeps it
      // idle for reuse.
      if (invalidate) {
        log.debug("Invalidating connection for: " + key);
        clientPool.invalidateObject(conn);
      } else {
        clientPool.returnObject(conn);
      }
    } catch (Exception e) {
      log.debug(e.getMessage(), e);
    }
  }
  
  private Connection createNewConnection() throws Exception {
    log.debug("Creating new() Connection for " + username + "@" + hostname + " using " + auth + " authentication scheme.");
    Connection conn = new Connection(hostname);
    // Passing this makes verifyServerHostKey decide whether the server is accepted, so connect
    // fails for an unknown host key.
    conn.connect(this);
    try {
      boolean isAuthenticated = checkAuth(conn, username);
      if (!isAuthenticated) {
        // Lists the methods the server would still accept, joined with two spaces, e.g. "publickey
        // keyboard-interactive  ".
        String[] remainingAuths = conn.getRemainingAuthMethods(username);
        StringBuffer sbAuths = new StringBuffer();
        for (int i=0;i<remainingAuths.length;i++) {
          sbAuths.append(remainingAuths[i] + "  ");
        }
        throw new IOException("Authentication failed for user: " + username + " but the other authentication schemes remain: " + sbAuths.toString());
      }
    } catch (IOException ioe) {
      log.debug("***** Unable to createNewConnection: " + ioe.getCause());
      conn.close();
      throw new TestRunException(ioe.getMessage(), ioe);
    }
    return conn;
  }

  private boolean checkAuth(Connection conn, String username) throws IOException {
    boolean isAuthenticated = false;
    // Matching is case-insensitive; any auth string outside AUTH_TYPES returns false, which
    // createNewConnection reports as failed authentication.
    if (auth.equalsIgnoreCase(AUTH_PASSWORD)) {
      isAuthenticated = conn.authenticateWithPassword(username, password);
    } else if (auth.equalsIgnoreCase(AUTH_KEYBOARD)) {
      log.debug("authenticateWithKeyboardInteractive start");
      isAuthenticated = conn.authenticateWithKeyboardInteractive(username, this);
      log.debug("authenticateWithKeyboardInteractive finish");
    } else if (auth.equalsIgnoreCase(AUTH_PUBLIC_KEY)) {
      // The private key is passed as key text, not as a file path.
      isAuthenticated = conn.authenticateWithPublicKey(username,privateKey.toCharArray(),privateKeyPass);
    } else {
      log.error("*** Unknown Auth -- This shouldn't ever happen ***");
    }
    return isAuthenticated;
  }
  
  // Only a server whose host key is in the user's known_hosts file (the one OpenSSH reads) gets the credentials.
  public boolean verifyServerHostKey(String hostname, int port, String serverHostKeyAlgorithm, byte[] serverHostKey) throws Exception {
    // known_hosts is read again on every check, so edits to it apply to the next new connection.
    File knownHosts = new File(System.getProperty("user.home"), ".ssh/known_hosts");
    return new KnownHosts(knownHosts).verifyHostkey(hostname, serverHostKeyAlgorithm, serverHostKey) == KnownHosts.HOSTKEY_IS_OK;
  }

  public String[] replyToChallenge(String name, String instruction, int numPrompts, String[] prompt, boolean[] echo) throws Exception {
    log.debug("replyToChallenge: start");
    // A string of asterisks as long as the password, so logs show its length but not its value.
    String asteriskPW = new String("");
    for (int j = 0; j < password.length(); j++) {
      asteriskPW = asteriskPW + "*";
    }
    String[] reply = new String[numPrompts];
    for (int i=0;i<numPrompts;i++) {
      log.debug("replyToChallenge: prompt[" + i + "]=" + prompt[i]);
      // Any prompt containing "password" in any case gets the password: "Password: " is answered,
      // while "Verification code:" gets an empty reply.
      String sPrompt = prompt[i].toLowerCase().trim();
      if (sPrompt.contains("password")) {
        log.debug("This prompt matches the password request: " + sPrompt);
        reply[i] = new String(password);
        log.debug("We put the following in the password field: " + asteriskPW + " len= " + password.length());
      } else {
        reply[i] = new String("");
      }
    }
    log.debug("replyToChallenge: instruction = " + instruction);
    log.debug("replyToChallenge: numPrompts = " + numPrompts);
    for (int i=0;i<prompt.length;i++) {
      log.debug("replyToChallenge: prompt[" + i + "] = " + prompt[i]);
    }
    for (int i=0;i<reply.length;i++) {
      String asteriskReply = new String("");
      for (int j = 0; j < reply[i].length(); j++) {
        asteriskReply = asteriskReply + "*";
      }
      log.debug("replyToChallenge: reply[" + i + "] = " + asteriskReply + " len=" + reply[i].length());
    }
    for (int i=0;i<echo.length;i++) {
      log.debug("replyToChallenge: echo[" + i + "] = " + echo[i]);
    }
    return reply;
  }

  /**
   * Activation and passivation do nothing, so a connection is handed out again in whatever state
   * it was returned.
   */
  public void activateObject(Object arg0) throws Exception {
    // No need
  }

  public void destroyObject(Object obj) throws Exception {
    ((Connection)obj).close();
  }

  /**
   * Called by the pool on borrow when no idle connection exists; an exception here propagates to
   * getConnection's borrow.
   */
  public Object makeObject() throws Exception {
    return createNewConnection();
  }

  public void passivateObject(Object arg0) throws Exception {
    // No need
  }

  /**
   * Runs on every borrow; false makes the pool destroy the connection instead of handing it out.
   */
  public boolean validateObject(Object conn) {
    return testConnection((Connection)conn);
  }

  public static boolean testConnection(Connection conn) {
    try {
      if (conn==null) {
        log.warn("The connection object could not be tested because it was null");
        return false;
      }
      // A round trip to the server; an IOException means the session is no longer usable.
      conn.ping();
      return true;
    } catch (IOException ioe) {
      log.warn("We failed to validate the SSH Connection!");
      return false;
    }
  }
}
