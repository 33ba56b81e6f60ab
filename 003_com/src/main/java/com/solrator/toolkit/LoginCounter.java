package com.solrator.toolkit;

import java.util.Observable;

/**
 * Reports logins to its observers, such as util.TransactionCounter (registered with
 * TransactionCounter.registerCounter), with the TransactionCounter transaction type as the
 * argument.
 */
public final class LoginCounter extends Observable {

  private static final LoginCounter instance = new LoginCounter();

  private LoginCounter() {
  }

  public static LoginCounter getInstance() {
    return instance;
  }

  /** Notifies the observers of one transaction of the given type. */
  public synchronized void trigger(int transactionType) {
    setChanged();
    notifyObservers(Integer.valueOf(transactionType));
  }
}
