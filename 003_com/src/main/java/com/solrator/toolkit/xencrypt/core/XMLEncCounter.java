package com.solrator.toolkit.xencrypt.core;

import java.util.Observable;

/**
 * Reports XML encryption and decryption to its observers, such as util.TransactionCounter (registered with
 * TransactionCounter.registerCounter), with the TransactionCounter transaction type as the
 * argument.
 */
public final class XMLEncCounter extends Observable {

  private static final XMLEncCounter instance = new XMLEncCounter();

  private XMLEncCounter() {
  }

  public static XMLEncCounter getInstance() {
    return instance;
  }

  /** Notifies the observers of one transaction of the given type. */
  public synchronized void trigger(int transactionType) {
    // setChanged must come first, or notifyObservers sends nothing. The method is synchronized so
    // each call notifies the change it marked.
    setChanged();
    notifyObservers(Integer.valueOf(transactionType));
  }
}
