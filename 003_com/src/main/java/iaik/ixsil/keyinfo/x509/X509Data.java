package iaik.ixsil.keyinfo.x509;

import java.util.Vector;

/**
 * The hints of one X509Data element: certificates, CRLs, X509IssuerSerial, X509SKI and
 * X509SubjectName objects.
 */
public class X509Data {

  private final Vector hints = new Vector();

  /** Inserts a hint; returns it, or null if the index is out of range. */
  public Object insertHintAt(Object hint, int index) {
    if (hint == null || index < 0 || index > hints.size())
      return null;
    hints.insertElementAt(hint, index);
    return hint;
  }

  public Object getHintAt(int index) {
    return (index < 0 || index >= hints.size()) ? null : hints.elementAt(index);
  }

  public Object removeHintAt(int index) {
    if (index < 0 || index >= hints.size())
      return null;
    Object h = hints.elementAt(index);
    hints.removeElementAt(index);
    return h;
  }

  public int getHintNumber() {
    return hints.size();
  }
}
