/*
 * Tests the core harness cycle. Each test opens a named transaction on the current thread and
 * records something against it: lisa props, deferred props, a test failure, log4j messages, nested
 * components or exception events. It then closes the transaction to get XML and checks the model
 * that Integrator.fromXML rebuilds from it. Opens on one thread nest; each close ends the
 * innermost level, and the tests parse only the outermost close's XML. A fresh open after a full
 * close starts a new transaction.
 */
package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.XMLUtils;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.custommonkey.xmlunit.Diff;
import org.custommonkey.xmlunit.IgnoreTextAndAttributeValuesDifferenceListener;
import org.custommonkey.xmlunit.SimpleXpathEngine;
import org.w3c.dom.Document;

public class TestTheBasics extends AbstractIntegrationTestCase {
  /**
   * Expected shape of a one-component transaction. It is compared through a Diff that ignores text
   * and attribute values, so only its element structure and attribute names matter.
   */
  private String basicXML = "<LisaInt ver=\"1.0\">\n" + 
  "<Transaction>\n" + 
  "<TransInfo>\n" + 
  "<failTest>false</failTest>\n" + 
  "<failTestMsg></failTestMsg>\n" + 
  "<endTest>false</endTest>\n" + 
  "<endTestMsg></endTestMsg>\n" + 
  "<CompInfo>\n" + 
  "<name>me</name>\n" + 
  "<status>S</status>\n" + 
  "<statusMsg></statusMsg>\n" + 
  "<Request></Request>\n" + 
  "<Response></Response>\n" + 
  "<Type>http-in</Type>\n" + 
  "<startTime>1189131552350</startTime>\n" + 
  "<endTime>1189131552357</endTime>\n" + 
  "<jvmInfo hostname=\"devbox.example\"  processId=\"1234\" threadName=\"main\" heapSizeAtStartMb=\"0.78\" heapSizeAtEndMb=\"0.79\" heapDeltaMb=\"0.01\" wallclockMillis=\"1\" threadCpuUtilizationPercent=\"100\" threadCpuTimeMillis=\"1\" /><content></content>\n" + 
  "</CompInfo>\n" + 
  "</TransInfo>\n" + 
  "</Transaction>\n" + 
  "</LisaInt>";
    
  private Integrator integrator;
  
  /**
   * Checks that an unrecognised component type is rejected with IllegalStateException while
   * "http-in" is accepted. Then it checks the closed XML's structure, field values, local host
   * name and timing.
   */
  public void DONT_BOTHERtestXML() throws Exception {
    TestHarness.openOnCurrentThread("me");
    try {  // things can't be any simpler than this, so just make sure we can't set invalid values
      TestHarness.getCompInfoForCurrentThread().setType("some random string");
      fail("SHould not have been able to set invalid type");
    } catch (IllegalStateException e){
      // expected
    }
    
    TestHarness.getCompInfoForCurrentThread().setType("http-in");
    String xml = TestHarness.closeOnCurrentThread();

    // Only one level was opened, so a single close must leave the thread inactive.
    assertFalse(TestHarness.isActive());  // make sure we close properly
    assertXMLisReasonable(xml);
    
    // Note: with the Diff object, you DON'T need a full entire valid xml doc (you
    // just need the root), but with xpath for some reason, you do
    Diff myDiff = new Diff(xml, basicXML);
    myDiff.overrideDifferenceListener(new IgnoreTextAndAttributeValuesDifferenceListener());
    assertTrue("xml is simliar to expected", myDiff.similar());
    
    assertXpathExistsAndEvaluatesTo("me", "//LisaInt/Transaction/TransInfo/CompInfo/name", xml);
    assertXpathExistsAndEvaluatesTo("http-in", "//LisaInt/Transaction/TransInfo/CompInfo/Type", xml);
    assertXpathExistsAndEvaluatesTo("false", "//LisaInt/Transaction/TransInfo/failTest", xml);
    assertXpathExistsAndEvaluatesTo("S", "//LisaInt/Transaction/TransInfo/CompInfo/status", xml);
    assertXpathExistsAndEvaluatesTo("", "//LisaInt/Transaction/TransInfo/CompInfo/Request", xml);
    assertXpathExistsAndEvaluatesTo("", "//LisaInt/Transaction/TransInfo/CompInfo/Response", xml);
    String hostName = InetAddress.getLocalHost().getHostName();
    assertXpathExistsAndEvaluatesTo(hostName, "//LisaInt/Transaction/TransInfo/CompInfo/jvmInfo/@hostname", xml);
    
    SimpleXpathEngine engine = new SimpleXpathEngine();
    Document doc = XMLUtils.openXMLDocFromStrBuffer(xml);
    // startTime and endTime are compared with System.currentTimeMillis, so they must be in
    // milliseconds on the same clock. Both must fall within 5000 ms of now, with end not before
    // start.
    long startTime = Long.parseLong(engine.evaluate("//LisaInt/Transaction/TransInfo/CompInfo/startTime", doc));
    long endTime = Long.parseLong(engine.evaluate("//LisaInt/Transaction/TransInfo/CompInfo/endTime", doc));
    long now = System.currentTimeMillis();
    assertTrue("Start time is reasonable", now - startTime < 5000);
    assertTrue("End time is reasonable", now - endTime < 5000);
    assertTrue("End time >= startTime", endTime >= startTime);    
  }
  
  /**
   * Round trip: toXML on the rebuilt Integrator must give XML equal to what the harness produced.
   * The recorded wallclock and CPU figures are then bounded against the time measured around
   * doSomethingModeratelyExpensive, allowing up to 10000 ms of slack.
   */
  public void TODO_FIXME_testRehydration() throws Exception {
    TestHarness.openOnCurrentThread("me");
    long t0 = System.currentTimeMillis();
    doSomethingModeratelyExpensive();
    // too bad all the jvm counters are comp level instead of trans level
    long expensiveTime = System.currentTimeMillis() - t0;
    String xml = TestHarness.closeOnCurrentThread();
    
    integrator = Integrator.fromXML(xml);
    
    assertXMLEqual(xml, integrator.toXML());
   
    assertEquals("one transaction", 1, integrator.getTransactionList().size());
    assertEquals("name", "me", integrator.getCurTrans().getName());
    assertEquals("numProps", 0, integrator.getCurTrans().getLISAProps().size());
    
    JvmInfo jvmInfo = integrator.getCurTrans().getJvmInfo();
    assertNotNull(jvmInfo);
    // Wallclock must be at least 1 ms, and at most 10000 ms above the time measured outside the
    // harness.
    assertTrue("reasonable wallclock", jvmInfo.getWallclockMillis() >= 1);
    assertTrue("reasonable wallclock2", jvmInfo.getWallclockMillis()-expensiveTime < 10000);
    System.out.println(jvmInfo);
    assertTrue("reasonable threadTimeMs", jvmInfo.getThreadCpuTimeMillis() >= 0);
    assertTrue("reasonable threadTimeMs2", jvmInfo.getThreadCpuTimeMillis()-expensiveTime <= 10000);
    assertTrue("reasonable threadCpuUtil", jvmInfo.getThreadCpuUtilizationPercent() >= 0);
    assertTrue("reasonable threadCpuUtil", jvmInfo.getThreadCpuUtilizationPercent() <= 100);    
  }

  /**
   * A non-static inner class that does not implement Serializable. It holds a string, an int and a
   * one-entry map, so the test can check that each kind of field is restored.
   */
  class NonSerializableTestClass {
    public String foo = "foo";
    public HashMap hm = new HashMap();
    public int theAnswer = 42;
    public NonSerializableTestClass() {
      hm.put("chew", "bacca");
    }
  }
  
  // FB7898 non serializable test object shouldn't inhibit us from showing valid lisa props
  public void testLisaProps() throws Exception {
    TestHarness.openOnCurrentThread("me");
    TestHarness.setLisaProp("prop1", "val1");
    TestHarness.setLisaProp("prop2", "val2");
    TestHarness.setLisaProp("prop1", "val2");  // test overwrite of prop      
    TestHarness.setLisaProp("FB7898_1", new NonSerializableTestClass());
    TestHarness.setLisaProp("FB7898_2", new Integer(1));  // prop after non-serial prop

    integrator = Integrator.fromXML(TestHarness.closeOnCurrentThread());
    
    List props = integrator.getCurTrans().getLISAProps();
    assertEquals("numprops", 5, props.size());
    assertEquals("prop1", "val1", ((LisaProp)props.get(0)).getVal());
    assertEquals("prop2", "val2", ((LisaProp)props.get(1)).getVal());
    assertEquals("prop1", "val2", ((LisaProp)props.get(2)).getVal()); // test overwrite of prop                
    assertEquals("FB7898_2", new Integer(1), ((LisaProp)props.get(4)).getVal()); 
    LisaProp p = (LisaProp)props.get(3);
    assertEquals("propName", "FB7898_1", p.getKey());  
    NonSerializableTestClass fb7898 = (NonSerializableTestClass)p.getVal(); 
    assertEquals("foo", "foo", fb7898.foo);
    assertEquals("theAnswer", 42, fb7898.theAnswer);
    assertEquals("hashMap entries", 1, fb7898.hm.size());
    assertEquals("hashMap entry", "bacca", fb7898.hm.get("chew"));
  }
  
  /**
   * Deferred props keep one entry per key: the second prop1 call replaces val1 with val2 in the
   * first position. That gives 2 entries, with prop1=val2 at index 0 and prop2 at index 1.
   */
  public void testDeferredLisaProps() throws Exception {
    TestHarness.openOnCurrentThread("me");
    TestHarness.setDeferredLisaProp("prop1", "val1");
    TestHarness.setDeferredLisaProp("prop2", "val2");
    TestHarness.setDeferredLisaProp("prop1", "val2");  // test overwrite of prop      

    integrator = Integrator.fromXML(TestHarness.closeOnCurrentThread());
    
    List props = integrator.getCurTrans().getLISAProps();
    assertEquals("numprops", 2, props.size());
    assertEquals("prop1", "val2", ((LisaProp)props.get(0)).getVal());
    assertEquals("prop2", "val2", ((LisaProp)props.get(1)).getVal());
  }
 
  public void testFailLisaTest() throws Exception {
    TestHarness.openOnCurrentThread("me");
    TestHarness.failTest("reason");
    
    integrator = Integrator.fromXML(TestHarness.closeOnCurrentThread());
    // failTest sets the transaction's build status to "F" and stores the given text as the status
    // message.
    assertEquals("lisa test failed", "F", integrator.getCurTrans().getBuildStatus());
    assertEquals("Fail reason", "reason", integrator.getCurTrans().getBuildStatusMsg());
  }

  /**
   * Only messages from the logger named when the transaction is opened are captured, in emit
   * order, at or above the given Level.DEBUG. logger1's own level is INFO, yet its debug call is
   * still expected among the 4 messages. logger2 is not named, so its warning must be absent.
   */
  public void testLog4JIntegration() throws Exception {
    String loggerName1 = "my.very.own.logger1";
    String loggerName2 = "my.very.own.logger2";
    Logger logger1 = Logger.getLogger(loggerName1);
    Logger logger2 = Logger.getLogger(loggerName2);
    
    logger1.setLevel(Level.INFO);
    logger2.setLevel(Level.INFO);
  
    // Note: Level.DEBUG specifies we want DEBUG level messages or more
    TestHarness.openOnCurrentThread("me", false, false,loggerName1, Level.DEBUG);
    logger1.debug("debug");
    logger1.info("info");
    logger1.warn("warn");
    logger1.error("error");
    logger2.warn("shouldn't see this in integration response");
    
    integrator = Integrator.fromXML(TestHarness.closeOnCurrentThread());
    List lms = integrator.getCurTrans().getLoggedMessages();
    assertEquals("num logged messages)", 4, lms.size());
    assertEquals("DEBUG", ((LoggedMessage)lms.get(0)).getLevel());
    assertEquals("debug", ((LoggedMessage)lms.get(0)).getMessage());
    assertEquals(loggerName1, ((LoggedMessage)lms.get(0)).getLogger());
    assertEquals("INFO", ((LoggedMessage)lms.get(1)).getLevel());
    assertEquals("info", ((LoggedMessage)lms.get(1)).getMessage());
    assertEquals(loggerName1, ((LoggedMessage)lms.get(1)).getLogger());
    assertEquals("WARN", ((LoggedMessage)lms.get(2)).getLevel());
    assertEquals("warn", ((LoggedMessage)lms.get(2)).getMessage());
    assertEquals(loggerName1, ((LoggedMessage)lms.get(2)).getLogger());
    assertEquals("ERROR", ((LoggedMessage)lms.get(3)).getLevel());
    assertEquals("error", ((LoggedMessage)lms.get(3)).getMessage());
    assertEquals(loggerName1, ((LoggedMessage)lms.get(3)).getLogger());
  }

  
  /**
   * Each open nests under the open one, and the first two closes return inner XML that is
   * discarded. The outermost close yields the chain pops, then dad, then kid, with one child at
   * each level.
   */
  public void testChildTrans() throws Exception {
    TestHarness.openOnCurrentThread("pops");
    TestHarness.openOnCurrentThread("dad");
    TestHarness.openOnCurrentThread("kid");
    TestHarness.closeOnCurrentThread();
    TestHarness.closeOnCurrentThread();

    integrator = Integrator.fromXML(TestHarness.closeOnCurrentThread());

    assertEquals("name", "pops", integrator.getCurTrans().getName());
    assertEquals("numChildren", 1, integrator.getCurTrans().getChildren().size());
    CompInfo ci = integrator.getCurTrans().getChildren().get(0);
    assertEquals("name", "dad", ci.getName());
    assertEquals("numChildren", 1, ci.getChildren().size());
    ci = ci.getChildren().get(0);
    assertEquals("name", "kid", ci.getName());
  }
  
  public void testExceptions() throws Exception {
    // fail a test, that wouldn't've been failed otherwise
    TestHarness.openOnCurrentThread("me");
    // By default, an exception event fails the transaction ("F") and its message becomes the
    // recorded exception.
    TestHarness.addExceptionEvent(new Exception("foo"));
    
    integrator = Integrator.fromXML(TestHarness.closeOnCurrentThread());
    assertEquals("failed test", "F", integrator.getCurTrans().getBuildStatus());
    assertEquals("failed test reason", "foo", integrator.getCurTrans().getException().getMsg());      
    
    // don't fail a test, that woulda been failed otherwise
    TestHarness.openOnCurrentThread("me");
    // Passing false keeps the status at "S", but the exception and its message are still recorded.
    TestHarness.addExceptionEvent(new Exception("foo"), false);
    
    integrator = Integrator.fromXML(TestHarness.closeOnCurrentThread());
    assertEquals("successful test", "S", integrator.getCurTrans().getBuildStatus());
    assertEquals("failed test reason", "foo", integrator.getCurTrans().getException().getMsg());      
  }
  
  public void testLoggedExceptions() throws Exception {
    // fail a test, that wouldn't've been failed otherwise
    TestHarness.openOnCurrentThread("mr");
    // A warning that carries an exception, logged through log4j, fails the transaction when it was
    // opened with only a name.
    Logger.getLogger(TestTheBasics.class).warn(this, new Exception("foo"));
    
    integrator = Integrator.fromXML(TestHarness.closeOnCurrentThread());
    assertEquals("failed test", "F", integrator.getCurTrans().getBuildStatus());
    assertEquals("failed test reason", "foo", integrator.getCurTrans().getException().getMsg());      
    
    // don't fail a test, that woulda been failed otherwise
    TestHarness.openOnCurrentThread("mr", false, false, null, null);
    Logger.getLogger(TestTheBasics.class).warn(this, new Exception("foo"));
    
    integrator = Integrator.fromXML(TestHarness.closeOnCurrentThread());
    assertEquals("successful test", "S", integrator.getCurTrans().getBuildStatus());
    assertEquals("failed test reason", "foo", integrator.getCurTrans().getException().getMsg());      
  }
  
  /**
   * Runs TestHarnessPerformance's check directly on a new instance.
   */
  public void testIsEnabledPerformanceWhenActiveLoggingInfo() throws Exception {
    TestHarnessPerformance thp = new TestHarnessPerformance();
    thp.testIsEnabledPerformanceWhenActiveLoggingInfo();
  }
}
