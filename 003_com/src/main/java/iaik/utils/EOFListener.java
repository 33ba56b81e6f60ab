package iaik.utils;

import java.io.IOException;

/** Is told when a stream it listens to reaches its end. */
public interface EOFListener {

  /**
   * NotifyEOFInputStream calls this at most once per stream; an exception thrown here comes out of
   * that read call.
   */
  void notifyEOF() throws IOException;
}
