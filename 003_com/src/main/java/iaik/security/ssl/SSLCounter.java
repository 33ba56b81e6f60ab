package iaik.security.ssl;

import java.util.Observable;

/**
 * Reports each completed SSL handshake to its observers, such as
 * com.solrator.toolkit.util.TransactionCounter (registered with TransactionCounter.registerCounter),
 * with the TransactionCounter transaction type as the argument.
 */
public final class SSLCounter extends Observable {

  /** The single instance. */
  private static final SSLCounter instance = new SSLCounter();

  /**
   * Private so that getInstance gives the only instance.
   */
  private SSLCounter() {
  }

  /** @return the counter of this process */
  public static SSLCounter getInstance() {
    return instance;
  }

  /**
   * Notifies the observers of one transaction.
   * @param transactionType the TransactionCounter transaction type
   */
  public synchronized void trigger(int transactionType) {
    // Observable.notifyObservers does nothing unless setChanged was called first.
    setChanged();
    // Observers run in the calling thread while the lock is held, so a slow observer delays the
    // handshake reporting it.
    notifyObservers(Integer.valueOf(transactionType));
  }
}
