package iaik.security.ssl;

import java.util.Arrays;

/**
 * The ID of an SSL session: up to 32 bytes, empty when no session is offered.
 */
public class SessionID {

  /** The ID bytes. */
  private final byte[] id;

  /**
   * Creates a session ID from the given bytes.
   * @param id the ID bytes; null gives an empty ID
   */
  public SessionID(byte[] id) {
    // The bytes are copied, so later changes to the caller's array do not change the ID or its
    // hash code.
    this.id = (id == null) ? new byte[0] : id.clone();
  }

  /** @return a copy of the ID bytes */
  public byte[] getID() {
    return id.clone();
  }

  /** @return true if this ID has no bytes */
  public boolean isEmpty() {
    return id.length == 0;
  }

  /** @return the ID in hex, or "(empty)" */
  public String toDisplayString() {
    if (id.length == 0) {
      return "(empty)";
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < id.length; i++) {
      // Two lowercase hex digits per byte; the mask removes the sign of negative bytes, so (byte)
      // 0xF3 gives "f3".
      sb.append(Character.forDigit((id[i] >> 4) & 15, 16)).append(Character.forDigit(id[i] & 15, 16));
    }
    return sb.toString();
  }

  public boolean equals(Object o) {
    // Equal by byte content, which matches hashCode, so IDs work as map keys.
    return (o instanceof SessionID) && Arrays.equals(id, ((SessionID) o).id);
  }

  public int hashCode() {
    return Arrays.hashCode(id);
  }

  public String toString() {
    return toDisplayString();
  }
}
