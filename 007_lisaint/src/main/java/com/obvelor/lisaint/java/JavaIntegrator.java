package com.obvelor.lisaint.java;

import com.obvelor.lisaint.Integrator;

/** The integrator for plain Java code (TestHarness): it starts with one open transaction. */
public class JavaIntegrator extends Integrator {
    /** Whether LISA integration is switched on in this JVM; TestHarness reads it when it loads. */
    public static boolean lisaOn = true;

    public JavaIntegrator() {
        // Opens the single transaction, named "", as it is built.
        newTransaction("");
    }
}
