package com.solrator.toolkit.tracing;

import java.util.logging.Level;

/**
 * The detail levels of the toolkit's trace: BASIC (least detail) to FINEST.
 */
public final class TraceLevel {

  /**
   * BASIC maps to CONFIG, so basic trace shows whenever the category logger passes CONFIG or a
   * finer level.
   */
  public static final TraceLevel BASIC = new TraceLevel("BASIC", Level.CONFIG);
  public static final TraceLevel FINE = new TraceLevel("FINE", Level.FINE);
  public static final TraceLevel FINER = new TraceLevel("FINER", Level.FINER);
  public static final TraceLevel FINEST = new TraceLevel("FINEST", Level.FINEST);

  private final String name;
  private final Level level;

  /**
   * The constructor is private, so these four constants are the only levels.
   */
  private TraceLevel(String name, Level level) {
    this.name = name;
    this.level = level;
  }

  /** The java.util.logging level the trace is written at. */
  Level getLevel() {
    return level;
  }

  public String toString() {
    return name;
  }
}
