package com.solrator.toolkit;

import java.util.Observable;

/**
 * Reports PKCS#7 signing, verification, encryption and decryption to its observers, such as util.TransactionCounter (registered with
 * TransactionCounter.registerCounter), with the TransactionCounter transaction type as the
 * argument.
 */
public final class PKCS7Counter extends Observable {

  private static final PKCS7Counter instance = new PKCS7Counter();

  private PKCS7Counter() {
  }

  public static PKCS7Counter getInstance() {
    return instance;
  }

  /** Notifies the observers of one transaction of the given type. */
  public synchronized void trigger(int transactionType) {
    setChanged();
    notifyObservers(Integer.valueOf(transactionType));
  }
}
