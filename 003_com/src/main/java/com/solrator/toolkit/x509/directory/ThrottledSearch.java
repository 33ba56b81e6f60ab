package com.solrator.toolkit.x509.directory;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

/**
 * Runs one directory operation on its own thread and waits for it at most the search timeout
 * (milliseconds); the operation counts in JNDIDirectory.activeSearches while it runs.
 */
class ThrottledSearch implements Runnable {

  private final JNDIDirectory directory;
  private final DirContext context;
  private final int timeout;
  private final String url;

  /**
   * Set by search or getAttributes before the worker starts, so one instance serves a single
   * operation.
   */
  private String name;
  private String filter;
  private SearchControls controls;
  private String[] attributeIds;
  private Object result;
  private NamingException exception;
  private boolean done;

  ThrottledSearch(JNDIDirectory directory, DirContext context, int timeout, String url) {
    this.directory = directory;
    this.context = context;
    this.timeout = timeout;
    this.url = url;
  }

  NamingEnumeration search(String base, String filter, SearchControls controls)
      throws NamingException {
    this.name = base;
    this.filter = filter;
    this.controls = controls;
    return (NamingEnumeration) execute();
  }

  Attributes getAttributes(String name, String[] attributeIds) throws NamingException {
    this.name = name;
    this.attributeIds = attributeIds;
    return (Attributes) execute();
  }

  public void run() {
    Object value = null;
    NamingException failure = null;
    try {
      // A null filter selects getAttributes.
      value = filter != null ? (Object) context.search(name, filter, controls)
          : (Object) context.getAttributes(name, attributeIds);
    } catch (NamingException e) {
      failure = e;
    } catch (RuntimeException e) {
      // Provider runtime failures are reported as communication errors, like an unreachable
      // directory.
      failure = new CommunicationException(e.toString());
    }
    // Published under the lock so the waiting caller sees the result, and notifyAll wakes it.
    synchronized (this) {
      result = value;
      exception = failure;
      done = true;
      notifyAll();
    }
  }

  private Object execute() throws NamingException {
    // Counted under the class lock because the count spans every directory.
    synchronized (JNDIDirectory.class) {
      JNDIDirectory.activeSearches++;
    }
    try {
      Thread worker = new Thread(this, "ThrottledSearch " + url);
      // A daemon thread, so an operation that hangs does not keep the JVM alive; after a timeout
      // the worker is left running.
      worker.setDaemon(true);
      worker.start();
      // The deadline is fixed once, so wakeups do not extend the wait; a timeout of 30000 waits
      // about 30 s in all.
      long end = System.currentTimeMillis() + timeout;
      synchronized (this) {
        while (!done) {
          long left = end - System.currentTimeMillis();
          // A timeout of zero or less fails at once unless the worker has already finished.
          if (left <= 0)
            throw new TimeLimitExceededException("The directory operation on '" + name + "' at "
                + url + " did not complete within " + timeout + " ms");
          try {
            wait(left);
          } catch (InterruptedException e) {
            // An interrupt is reported as a time limit exception.
            throw new TimeLimitExceededException("The directory operation was interrupted");
          }
        }
        if (exception != null)
          throw exception;
        return result;
      }
    } finally {
      // Decremented in finally, also after a timeout, so the count covers waiting callers, not
      // workers still running.
      synchronized (JNDIDirectory.class) {
        JNDIDirectory.activeSearches--;
      }
    }
  }
}
