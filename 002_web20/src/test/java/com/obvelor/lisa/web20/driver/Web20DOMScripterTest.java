package com.obvelor.lisa.web20.driver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvelor.lisa.editor.TestCaseEditor;
import com.obvelor.lisa.editor.TestCaseInfo;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestExec;

import org.junit.Test;

/** The browser (Windows/.NET) side: off Windows it refuses as the code says. */
public class Web20DOMScripterTest {

    @Test
    public void theScripterAndTheRecorderNeedWindowsAndDotNet() {
        try {
            // The class fails in its static initializer; ExceptionInInitializerError comes only on
            // first use in a JVM, later uses give NoClassDefFoundError.
            Web20DOMScripter.get(new TestExec(new TestCase("dom")));
            fail("the scripter started");
        } catch (ExceptionInInitializerError e) {
            assertTrue(e.getCause() instanceof UnsupportedOperationException);
        }
        // The test expects to run off Windows.
        assertFalse(Web20Driver.isValidEnvironment());
        // without the .NET browser the recorder reports the missing platform and opens nothing
        Web20Driver.showRecorder(new TestCaseEditor(new TestCaseInfo()), "http://localhost/");
    }
}
