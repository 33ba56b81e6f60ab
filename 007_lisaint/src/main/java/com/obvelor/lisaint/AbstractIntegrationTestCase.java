package com.obvelor.lisaint;

import org.custommonkey.xmlunit.XMLTestCase;
import org.custommonkey.xmlunit.XMLUnit;

/**
 * Base of the integration API's own tests: XML asserts on the harness output, some CPU work to
 * measure, and a clean thread after each test (a test that fails with a transaction open does not
 * leave it to the next one).
 */
public abstract class AbstractIntegrationTestCase extends XMLTestCase {

    protected void tearDown() throws Exception {
        // This loops until the harness reports nothing active, so a transaction left open by a
        // failed test is closed here and not inherited by the next test on this thread.
        while (TestHarness.isActive())
            TestHarness.closeOnCurrentThread();
        // This runs only after the harness state on this thread is cleared.
        super.tearDown();
    }

    /** The text parses as an XML document. */
    public void assertXMLisReasonable(String xml) throws Exception {
        assertNotNull("xml", xml);
        assertNotNull("parsed xml", XMLUnit.buildControlDocument(xml).getDocumentElement());
    }

    /** The xpath finds something in xml and its value is expected. */
    public void assertXpathExistsAndEvaluatesTo(String expected, String xpath, String xml) throws Exception {
        // Existence is checked first, so a missing node fails as missing and not as a value
        // mismatch against an empty string.
        assertXpathExists(xpath, xml);
        assertXpathEvaluatesTo(expected, xpath, xml);
    }

    /** Some tens of milliseconds of CPU work on this thread. */
    protected long doSomethingModeratelyExpensive() {
        long h = 0;
        // Each step depends on the last, and h is returned, so the loop's result is used and the
        // work still runs.
        for (int i = 0; i < 2000000; i++)
            h = h * 31 + (i ^ (h >>> 7));
        return h;
    }

    /** Ten times the moderately expensive work. */
    protected long doSomethingExpensive() {
        long h = 0;
        // The sum may overflow and wrap; only the CPU time matters, not the value.
        for (int i = 0; i < 10; i++)
            h += doSomethingModeratelyExpensive();
        return h;
    }
}
