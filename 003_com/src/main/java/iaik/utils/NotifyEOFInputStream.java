package iaik.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Tells its listeners, once, when the underlying stream reaches its end.
 */
public class NotifyEOFInputStream extends FilterInputStream {

  private final Vector listeners = new Vector();
  private boolean notified;

  public NotifyEOFInputStream(InputStream in) {
    super(in);
  }

  public void addEOFListener(EOFListener listener) {
    listeners.addElement(listener);
  }

  private int eof(int result) throws IOException {
    // The flag is set before the listeners run, so a later end or a read from a listener triggers
    // no second round.
    if (result < 0 && !notified) {
      notified = true;
      // Listeners run in the order they were added.
      for (int i = 0; i < listeners.size(); i++)
        ((EOFListener) listeners.elementAt(i)).notifyEOF();
    }
    return result;
  }

  public int read() throws IOException {
    return eof(in.read());
  }

  public int read(byte[] b, int off, int len) throws IOException {
    return eof(in.read(b, off, len));
  }
}
