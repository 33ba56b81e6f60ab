package iaik.security.ssl;

/**
 * Counts SSL events (for example completed handshakes) by event number, for statistics.
 */
class SSLCounter {

  /** The single instance. */
  private static final SSLCounter instance = new SSLCounter();

  /** The counts, by event number. */
  private final long[] counts = new long[16];

  private SSLCounter() {
  }

  /** @return the counter of this process */
  static SSLCounter getInstance() {
    return instance;
  }

  /**
   * Counts one occurrence of the given event.
   * @param event the event number (0..15)
   */
  synchronized void trigger(int event) {
    counts[event]++;
  }

  /**
   * @param event the event number
   * @return how often the event has occurred
   */
  synchronized long getCount(int event) {
    return counts[event];
  }
}
