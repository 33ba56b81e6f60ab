package com.solrator.toolkit.tracing;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the trace logs of the toolkit, one per category and name.
 */
public final class TraceLogFactory {

  private static final TraceLogFactory instance = new TraceLogFactory();

  private final Map logs = new HashMap();

  private TraceLogFactory() {
  }

  public static TraceLogFactory getInstance() {
    return instance;
  }

  /**
   * Synchronized because HashMap is not thread-safe and two threads could otherwise each create a
   * log for one key.
   */
  public synchronized TraceLog getTraceLogInstance(String category, String name) {
    // The same category and name always yield the same shared TraceLog.
    String key = category + "/" + name;
    TraceLog log = (TraceLog) logs.get(key);
    if (log == null) {
      log = new TraceLog(category, name);
      logs.put(key, log);
    }
    return log;
  }
}
