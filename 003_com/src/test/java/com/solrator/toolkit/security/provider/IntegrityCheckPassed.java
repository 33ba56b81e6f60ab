package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.security.fips.SecurityEngine;

import java.lang.reflect.Field;

/**
 * Tests run behind the toolkit's self-integrity check, which fails in this build (the classes are
 * not loaded from the signed jars): a test's own call marks the outcome the Initializer keeps as
 * passed, then goes through the real providers and entry points. Nothing outside the tests calls it.
 */
public final class IntegrityCheckPassed {

  private IntegrityCheckPassed() {
  }

  /** Marks the kept outcome of Initializer.checkToolkitIntegrity() as passed. */
  public static synchronized void mark() {
    try {
      set("checked", Boolean.TRUE);
      set("failure", null);
    } catch (ReflectiveOperationException e) {
      // A renamed field ends the test with an unchecked exception instead of a silent unmarked
      // state.
      throw new IllegalStateException(e);
    }
    // The engine is told the same outcome, true with no failure, as the fields just set.
    SecurityEngine.integrityChecked(true, null);
  }

  private static void set(String name, Object value) throws ReflectiveOperationException {
    Field f = Initializer.class.getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, value);
  }
}
