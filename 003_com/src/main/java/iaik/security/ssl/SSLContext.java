package iaik.security.ssl;

import java.io.OutputStream;
import java.io.PrintStream;
import java.security.SecureRandom;

/**
 * The settings SSL connections are made with: enabled cipher suites and protocol versions,
 * the verifier of the peer, the session manager, the random source and the debug stream.
 * The JDK's JSSE runs the connections with these settings.
 */
public class SSLContext implements Cloneable {

  /** SSL 2.0 */
  public static final int VERSION_SSL20 = 2;
  /** SSL 3.0 */
  public static final int VERSION_SSL30 = 0x300;
  /** TLS 1.0 */
  public static final int VERSION_TLS10 = 0x301;

  /** The random source. */
  private SecureRandom random;

  /** The enabled cipher suites. */
  private CipherSuiteList enabledCipherSuites = new CipherSuiteList(CipherSuiteList.L_DEFAULT);

  /** The allowed protocol versions. */
  private int minVersion = VERSION_SSL30;
  /**
   * TLS 1.0 as maximum also lets later TLS versions through; see isAllowedProtocolVersion.
   */
  private int maxVersion = VERSION_TLS10;

  /** The verifier of peer chains, used when no trust decider is set. */
  private ChainVerifier chainVerifier = new ChainVerifier();

  /** The trust decider; takes the place of the chain verifier. */
  private ClientTrustDecider trustDecider;

  /** The session manager; null for no session reuse. */
  private SessionManager sessionManager = SessionManager.getDefault();

  /** Where debug output goes; null for none. */
  private PrintStream debugStream;

  /** Creates a context with the default settings. */
  public SSLContext() {
    // A null random source is made on first use by getRandomGenerator.
    this((SecureRandom) null);
  }

  /**
   * Creates a context with the default settings and the given random source.
   * @param random the random source; null for the default one
   */
  public SSLContext(SecureRandom random) {
    this.random = random;
  }

  /**
   * Creates a context with the settings of the given one.
   * @param context the context to copy
   */
  protected SSLContext(SSLContext context) {
    random = context.random;
    // Only the suite list is copied; the verifier, trust decider, session manager and debug stream
    // are shared with the original.
    enabledCipherSuites = (CipherSuiteList) context.enabledCipherSuites.clone();
    minVersion = context.minVersion;
    maxVersion = context.maxVersion;
    chainVerifier = context.chainVerifier;
    trustDecider = context.trustDecider;
    sessionManager = context.sessionManager;
    debugStream = context.debugStream;
  }

  /** @return the random source; a default one is made on first use */
  public synchronized SecureRandom getRandomGenerator() {
    // Synchronized, so concurrent first callers get the same generator.
    if (random == null) {
      random = new SecureRandom();
    }
    return random;
  }

  public synchronized void setRandomGenerator(SecureRandom random) {
    this.random = random;
  }

  /** @param suites the cipher suites to enable, in order of preference */
  public void setEnabledCipherSuites(CipherSuite[] suites) {
    enabledCipherSuites = new CipherSuiteList(suites);
  }

  /** @return the enabled cipher suites */
  public CipherSuite[] getEnabledCipherSuites() {
    return enabledCipherSuites.toArray();
  }

  /** @param suites the cipher suites to enable; null enables none */
  public void setEnabledCipherSuiteList(CipherSuiteList suites) {
    // The given list is kept, not copied; later changes to it change this context.
    enabledCipherSuites = (suites == null) ? new CipherSuiteList() : suites;
  }

  /** @return the list of enabled cipher suites */
  public CipherSuiteList getEnabledCipherSuiteList() {
    // The live list; updateCipherSuites in subclasses removes suites from it.
    return enabledCipherSuites;
  }

  /** Brings the enabled cipher suites in line with the other settings; see the subclasses. */
  public void updateCipherSuites() {
  }

  /** @return the compression methods enabled; only the null compression */
  public CompressionMethod[] getEnabledCompressionMethods() {
    // A new array on each call.
    return new CompressionMethod[] { new NullCompression() };
  }

  /**
   * Sets the range of allowed protocol versions (2 SSL 2.0, 0x300 SSL 3.0, 0x301 TLS 1.0).
   * TLS 1.0 as the highest version also allows the later TLS versions.
   */
  public void setAllowedProtocolVersions(int minVersion, int maxVersion) {
    // No check that min is at most max; if it is not, isAllowedProtocolVersion rejects every
    // version.
    this.minVersion = minVersion;
    this.maxVersion = maxVersion;
  }

  public int getMinimumAllowedProtocolVersion() {
    return minVersion;
  }

  public int getMaximumAllowedProtocolVersion() {
    return maxVersion;
  }

  /** @return true if the version is within the allowed range */
  public boolean isAllowedProtocolVersion(int version) {
    // A maximum of 0x301 widens to 0x3ff, so 0x302 and 0x303 pass; SSL 2.0 (2) passes only if the
    // minimum is 2.
    int max = (maxVersion == VERSION_TLS10) ? 0x3ff : maxVersion;
    return version >= minVersion && version <= max;
  }

  /** @param chainVerifier the verifier of peer chains; null accepts every chain */
  public void setChainVerifier(ChainVerifier chainVerifier) {
    this.chainVerifier = chainVerifier;
  }

  public ChainVerifier getChainVerifier() {
    return chainVerifier;
  }

  /** @param trustDecider the trust decider; null to use the chain verifier */
  public void setTrustDecider(ClientTrustDecider trustDecider) {
    this.trustDecider = trustDecider;
  }

  public ClientTrustDecider getTrustDecider() {
    return trustDecider;
  }

  /** @param sessionManager the session manager; null for no session reuse */
  public void setSessionManager(SessionManager sessionManager) {
    this.sessionManager = sessionManager;
  }

  public SessionManager getSessionManager() {
    return sessionManager;
  }

  /** @param out where debug output goes; null for none */
  public void setDebugStream(OutputStream out) {
    // Other streams are wrapped in an autoflushing PrintStream so debug lines appear at once; null
    // turns debug output off.
    debugStream = (out == null || out instanceof PrintStream) ? (PrintStream) out : new PrintStream(out, true);
  }

  public PrintStream getDebugStream() {
    return debugStream;
  }

  /** @return a copy of this context */
  public Object clone() {
    // Subclasses override clone with their own copy constructors so the clone keeps their type.
    return new SSLContext(this);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(getClass().getName());
    sb.append(": versions ").append(Utils.versionToString(minVersion)).append(" to ")
      .append(Utils.versionToString(maxVersion)).append('\n');
    sb.append("enabled cipher suites:\n").append(enabledCipherSuites);
    sb.append("chain verifier: ").append(chainVerifier).append('\n');
    sb.append("trust decider: ").append(trustDecider).append('\n');
    sb.append("session manager: ").append(sessionManager).append('\n');
    return sb.toString();
  }
}
