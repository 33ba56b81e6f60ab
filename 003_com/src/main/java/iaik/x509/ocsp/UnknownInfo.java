package iaik.x509.ocsp;

/** The (empty) information of the "unknown" certificate status. */
public class UnknownInfo {

  /**
   * Fixed text, matching what CertStatus.toString() prints for this status.
   */
  public String toString() {
    return "unknown";
  }
}
