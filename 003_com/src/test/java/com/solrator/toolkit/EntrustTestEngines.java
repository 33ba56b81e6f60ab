package com.solrator.toolkit;

import java.security.Provider;
import java.security.Security;

/**
 * The Entrust provider refuses to start when the toolkit's self-integrity check fails, as it does
 * for classes not loaded from the signed toolkit jars. Tests of code that asks that provider for
 * an engine run behind the check: the engine class the provider registers is put under the same
 * name in a provider of the same name.
 */
public final class EntrustTestEngines {

  private EntrustTestEngines() {
  }

  public static synchronized void put(String service, String className) {
    if (Security.getProvider("Entrust") == null)
      Security.addProvider(new Provider("Entrust", 1.0, "toolkit engines behind the integrity check (tests)") {
      });
    Security.getProvider("Entrust").put(service, className);
  }
}
