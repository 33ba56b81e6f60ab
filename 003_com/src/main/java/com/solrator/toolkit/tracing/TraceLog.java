package com.solrator.toolkit.tracing;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A trace of one toolkit component, written to the java.util.logging logger of its category.
 * Messages without a level are traced at BASIC.
 */
public class TraceLog {

  private final Logger logger;
  private final String name;

  TraceLog(String category, String name) {
    this.logger = Logger.getLogger(category);
    this.name = name;
  }

  public void trace(String message) {
    trace(message, TraceLevel.BASIC);
  }

  public void trace(String message, TraceLevel level) {
    // The level test comes first so that no record is built for a disabled category. logp records
    // the component name as the source class, with no method name.
    if (logger.isLoggable(level.getLevel()))
      logger.logp(level.getLevel(), name, null, message);
  }

  public void trace(String message, Throwable cause) {
    trace(message, cause, TraceLevel.BASIC);
  }

  public void trace(String message, Throwable cause, TraceLevel level) {
    if (logger.isLoggable(level.getLevel()))
      logger.logp(level.getLevel(), name, null, message, cause);
  }

  public boolean isBasicTraceEnabled() {
    // BASIC is CONFIG, so this check goes through the constant rather than a Level.FINE-style
    // literal.
    return logger.isLoggable(TraceLevel.BASIC.getLevel());
  }

  public boolean isFineTraceEnabled() {
    return logger.isLoggable(Level.FINE);
  }

  public boolean isFinerTraceEnabled() {
    return logger.isLoggable(Level.FINER);
  }

  public boolean isFinestTraceEnabled() {
    return logger.isLoggable(Level.FINEST);
  }
}
