package com.obvelor.lisaint;

import com.obvelor.lisaint.java.JavaIntegrator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.jms.Message;
import javax.jms.MessageNotWriteableException;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/** This class provides integration hooks into LISA from running code. Often we want to embed this technology into an existing process or technology (JMS, MQ, SOA etc). */
@SuppressWarnings("ALL")
public class TestHarness {

    /**
     * Holds the LisaTransactionHolder for this thread. A non-null value means a LISA transaction
     * is open on the thread, and every static accessor below reads it. Nothing here is shared
     * across threads except the log4j loggers themselves.
     */
    private static final ThreadLocal threadLocalForLisa = new ThreadLocal();

    // We need a ref to the Log4JLisaAppender we use for a given TestHarness. This is because we
    // might be working with nested, child TestHarness instances. Each TestHarness instance tampers
    // with the log4j config in a different way (and then undoes it).
    //
    private static final ThreadLocal<Log4JLisaAppender> threadLocalForLisaAppender = new ThreadLocal<Log4JLisaAppender>();

    /**
     * This is per-thread and independent of the LISA context. It is never cleared by
     * closeOnCurrentThread, so a value set here stays on a pooled thread until it is overwritten.
     */
    private static final ThreadLocal msgContextRef  = new ThreadLocal();

    private static boolean lisaIntegrationEnabled;

    static {
        // Read once at class load. If JavaIntegrator.lisaOn changes later, it has no effect here,
        // so isEnabled() and the constructor check both see the value from load time.
        lisaIntegrationEnabled = JavaIntegrator.lisaOn;
    }

    public static final String LISAINTTAG = "LISAINT";

    public static final String LISAINTTAG2 = "LISAINT2";

    /**
     * Guards the changes to the log4j loggers. The parent logger and the saved levels are kept by
     * each root transaction in its holder, so roots open on different threads keep their own.
     */
    private static final Object loggingLock = new Object();

    private static Logger LOGGER = Logger.getLogger(TestHarness.class);

    /** Are we hooked up and running in LISA mode? */
    public static boolean isEnabled() {
        return lisaIntegrationEnabled;
    }

    /** this returns true if we are currently running in an integrated LISA context. We usually call this to see if we should bother adding child components etc. */
    public static boolean isActive() {
        return threadLocalForLisa.get() != null;
    }

    private class LisaTransactionHolder {

        private CompInfo compInfo;
        private JavaIntegrator javaintegrator;
        private int exceptionCount;
        private Map lazyProps = new Hashtable();
        private ArrayList resultSets = new ArrayList();
        private int callDepth;
        private boolean forceGC;
        private boolean failOnLoggedException = true;

        private Level logLevel;
        private String loggerName;

        private Logger parentLogger;
        private Map mapOfLoggersToLevels = new HashMap();

        protected int getExceptionCount() {
            return exceptionCount;
        }

        protected void setExceptionCount(int exceptionCount) {
            this.exceptionCount = exceptionCount;
        }

        protected void incrementExceptionCount() {
            this.exceptionCount++;
        }

        protected JavaIntegrator getJavaintegrator() {
            return javaintegrator;
        }

        protected void setJavaintegrator(JavaIntegrator javaintegrator) {
            this.javaintegrator = javaintegrator;
        }

        protected CompInfo getCompInfo() {
            return compInfo;
        }

        protected void setCompInfo(CompInfo compInfo) {
            // The child's JVM timing starts when it becomes current, not when it is created.
            // compInfo must therefore be non-null here.
            compInfo.getJvmInfo().start();
            this.compInfo = compInfo;
        }

        protected void setLazyProp(String name, Object value) {
            lazyProps.put(name, value);
        }

        protected void setForceGC(boolean forceGC) {
            this.forceGC = forceGC;
        }

        protected void setFailOnLoggedException(boolean failOnLoggedException) {
            this.failOnLoggedException = failOnLoggedException;
        }

        /**
         * Runs only when the root closes, so a deferred prop set more than once keeps its last
         * value. Props set in nested children still land on whatever component is current at root
         * close.
         */
        protected void commitLazyPropsToLisaProps() {
            for (Iterator i = lazyProps.keySet().iterator();i.hasNext();) {
                String name = (String)i.next();
                this.compInfo.setLISAProp(name, lazyProps.get(name));
            }
        }

        protected void addResultSet(String xml) {
            resultSets.add(xml);
        }

        public String toString() {
            return "LisaTransactionHolder{" +
               "compInfo=" + compInfo +
               ", javaintegrator=" + javaintegrator +
               ", exceptionCount=" + exceptionCount +
               ", lazyProps=" + lazyProps +
               ", callDepth=" + callDepth +
               ", forceGC=" + forceGC +
               ", failOnLoggedException=" + failOnLoggedException +
               '}';
        }
    }

    /** For someone who is testing some 'encapsulated' transaction and they want to add a nested child component. @param transactionName name of the transaction @return the TestHarness instance */
    public static TestHarness openOnCurrentThread(String transactionName) {
        return openOnCurrentThread(transactionName, false, true, null, Level.INFO);
    }

    /** For someone who is testing some 'encapsulated' transaction and they want to add a nested child component. @param jmsMsg JMS message whose correlation ID names the transaction @return the TestHarness instance */
    public static TestHarness openOnCurrentThread(javax.jms.Message jmsMsg) throws javax.jms.JMSException {
        return openOnCurrentThread(jmsMsg.getJMSCorrelationID());
    }

    public static TestHarness openOnCurrentThread(String transactionName, boolean forceGC, boolean failOnLoggedException,
                                                  String parentLogger, Level logLevel) {
        return new TestHarness(transactionName, forceGC, failOnLoggedException, parentLogger, logLevel);
    }

    private TestHarness(String transactionName, boolean forceGC, boolean failOnLoggedException, String parentLoggerName, Level parentLogLevel) {

        // Creating a harness while integration is off throws. Callers are expected to check
        // isEnabled() first.
        if (!lisaIntegrationEnabled) {
            throw new IllegalStateException("LISA integration is not enabled");
        }

        // A null name becomes "" so the component always has a non-null name.
        if (transactionName == null) {
            transactionName = "";
        }

        LisaTransactionHolder lth = (LisaTransactionHolder)threadLocalForLisa.get();
        // A holder already on the thread means this is a nested open. Only a new child component
        // is pushed, and the forceGC, failOnLoggedException and logging arguments are ignored in
        // favour of the root's settings.
        if (lth != null) {
            // its a subtransaction
            LOGGER.debug("Subtransaction for thread ("+Thread.currentThread().getName()+")");
            CompInfo current = getCompInfoForCurrentThread();
            CompInfo child = current.newChildComp(transactionName);
            lth.setCompInfo(child);
        } else {
            // it's the top level
            JavaIntegrator javaIntegrator = new JavaIntegrator();
            javaIntegrator.getCurTrans().setName(transactionName);
            lth = new LisaTransactionHolder();
            lth.setCompInfo(javaIntegrator.getCurTrans());
            lth.setJavaintegrator(javaIntegrator);
            lth.setForceGC(forceGC);
            lth.setFailOnLoggedException(failOnLoggedException);
            lth.loggerName = parentLoggerName;
            lth.logLevel = parentLogLevel == null ? Level.INFO : parentLogLevel;
            threadLocalForLisa.set(lth);

            // enable appender for this callDepth.
            if (threadLocalForLisaAppender.get() == null) {
                // The appender is created only if absent. It is cleared at root close, so each new
                // root transaction starts with a fresh appender.
                threadLocalForLisaAppender.set(new Log4JLisaAppender(Level.INFO));
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Set a new LISA context on thread ("+Thread.currentThread().getName()+") " + Thread.currentThread()+" lth: " + lth + " classloader: " + TestHarness.class.getClassLoader());
            }
            if (parentLoggerName == null) {
              parentLoggerName="";
            }
            if (parentLogLevel == null) {
              parentLogLevel=Level.INFO;
            }
            // The holder keeps the raw logger name, which may be null, while logging gets the
            // defaulted one. The holder's level is defaulted to INFO like the logging level.
            setupLogging(parentLoggerName, parentLogLevel);
            if (forceGC)
                forceGC();
        }

        // Counts opens, both root and nested. The matching closeOnCurrentThread decrements it, and
        // the root closes when it reaches 0. For example, open, open, close, close closes the
        // child and then the root.
        lth.callDepth++;
    }

    /** For someone who is testing some 'encapsulated' transaction and they want to close a nested child component. @return xml version of the closed component, or of the JavaIntegrator when the root is closed. */
    public static String closeOnCurrentThread() {
        String xml;


        // An unbalanced close, with no open context, only logs a warning. It returns the warning
        // text in place of XML rather than throwing.
        if (getCompInfoForCurrentThread() == null) {
            // we didnt know about this guy...
            String warn = "Internal LISA transaction info object has not been set on this thread";
            LOGGER.warn(warn);
            return warn;
        }


        LisaTransactionHolder lth = (LisaTransactionHolder)threadLocalForLisa.get();
        lth.callDepth--;

        // Logging must be restored before the holder is removed from the thread, because
        // closeRootComponent nulls the appender ThreadLocal that teardownLogging reads.
        if (lth.callDepth == 0) {
            teardownLogging();
            xml = closeRootComponent(lth);
        } else {
            xml = closeChildComponent(lth);
        }

        return xml;
    }

    /** For someone who is testing some 'encapsulated' transaction and they want to close a nested child component. The compressed, base64 encoded xml is stored in the message's LISAINT2 property. */
    public static void closeOnCurrentThread(javax.jms.Message jmsMsg) throws javax.jms.JMSException {
        String lisaInt = closeOnCurrentThread();
        // The value is zlib-compressed and then base64-encoded, so it fits in a JMS string
        // property.
        String lisaGoop = base64EncodedLisaTag(lisaInt);
        try {
            jmsMsg.setStringProperty(LISAINTTAG2, lisaGoop);
        } catch (MessageNotWriteableException jme) {
            // Received messages have read-only properties. The properties are cleared and restored
            // so the set can be retried once; a second failure propagates.
            makeMessagePropsWritable(jmsMsg);
            jmsMsg.setStringProperty(LISAINTTAG2, lisaGoop);
        }

    }

    /** Accessor for retrieving the current thread's component object. */
    public static CompInfo getCompInfoForCurrentThread() {
        LisaTransactionHolder lth = (LisaTransactionHolder)threadLocalForLisa.get();
        return lth == null ? null : lth.getCompInfo();
    }

    /** Accessor for retrieving the current thread's java integrator object. */
    public static JavaIntegrator getJavaIntegratorForCurrentThread() {
        LisaTransactionHolder lth = (LisaTransactionHolder)threadLocalForLisa.get();
        return lth == null ? null : lth.getJavaintegrator();
    }

    public static void setLisaProp(String name, Serializable value) {
        setLisaProp(name, (Object)value);
    }

    public static void setLisaProp(String name, Object value) {
        if (getCompInfoForCurrentThread() == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("No lisa context on thread ("+Thread.currentThread().getName()+") " + Thread.currentThread());
            }
            return;
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Setting lisa prop '"+name+"' to '"+value+"'");
        }
        getCompInfoForCurrentThread().setLISAProp(name, value);
    }

    /** Set a property, but only commit it to the internal LISA structure when closing out the TestHarness transaction. (Additional calls the to open/closeOnCurrentThread() won't automatically
     * push the prop onto the internal LISA structure) */
    public static void setDeferredLisaProp(String name, Object value) {
        LisaTransactionHolder lth = (LisaTransactionHolder)threadLocalForLisa.get();
        if (lth != null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Setting deferred lisa prop '"+name+"' to '"+value+"'");
            }
            lth.setLazyProp(name, value);
        }
    }

    /** Add a log message to the current component. */
    public static void log(String event) {
        if (getCompInfoForCurrentThread() == null) {
            throw new java.lang.IllegalStateException("Internal LISA transaction info object has not been set on this thread");
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("logging lisa message '"+event+"'");
        }
        getCompInfoForCurrentThread().log(event);
    }

    /** Fail the current test. */
    public static void failTest(String failureReason) {
        LOGGER.debug("FAILING THE LISA TEST!");
        // Throws NullPointerException when no context is open on the thread.
        getCompInfoForCurrentThread().assertFailTrans(false,failureReason);
    }

    /** Attach an exception Record to this. */
    public static void addExceptionEvent(Throwable xthrow) {
        LisaTransactionHolder lth = (LisaTransactionHolder)threadLocalForLisa.get();
        if (lth == null) {
            throw new java.lang.IllegalStateException("There is no LISA context on the current thread");
        }
        addExceptionEvent(xthrow, lth.failOnLoggedException);
    }

    /** Attach an exception Record to this and optionally flag the test as failed. */
    public static void addExceptionEvent(Throwable xthrow, boolean fail) {
        LisaTransactionHolder lth = (LisaTransactionHolder)threadLocalForLisa.get();
        if (lth == null) {
            throw new java.lang.IllegalStateException("There is no LISA context on the current thread");
        }

        String message = xthrow.getMessage();
        // A null or blank message falls back to the exception class name, so the failure reason is
        // never empty.
        if (message == null || message.trim().length() == 0)
            message = xthrow.getClass().getName();

        lth.incrementExceptionCount();
        getCompInfoForCurrentThread().setException(xthrow);
        // When fail is true, setException is called again and the test is then failed with the
        // message.
        if (fail) {
            getCompInfoForCurrentThread().setException(xthrow);
            failTest(message);
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("addExceptionEvent: "+message+" failTest: "+fail);
        }
    }

    public static String base64EncodedLisaTag(String input) {
        String val = new String(org.apache.commons.codec.binary.Base64.encodeBase64(com.obvelor.lisaint.utils.StrUtil.compressZlib(input)));
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("encoded xml/compressedBase64 size " + input.length()+"/"+val.length());
        }
        return val;
    }

    public static String getIntegrationLogLevel() {
      LisaTransactionHolder lth = (LisaTransactionHolder)threadLocalForLisa.get();
      // Returns null with no context.
      return lth == null ? null : lth.logLevel.toString();
    }

    public static String getParentLoggerName() {
      LisaTransactionHolder lth = (LisaTransactionHolder)threadLocalForLisa.get();
      return lth == null ? null : lth.loggerName;
    }

    public static boolean getForceGC() {
      LisaTransactionHolder lth = (LisaTransactionHolder)threadLocalForLisa.get();
      return lth == null ? false : lth.forceGC;
    }

    public static boolean getFailOnLoggedException() {
      LisaTransactionHolder lth = (LisaTransactionHolder)threadLocalForLisa.get();
      return lth == null ? false :   lth.failOnLoggedException;
    }

    public static void setFailOnLoggedException(boolean value) {
      LisaTransactionHolder lth = (LisaTransactionHolder)threadLocalForLisa.get();
      if (lth != null) {

        lth.setFailOnLoggedException(value);
      }
    }


  public static Object getJaxWsMessageContext() {
    return msgContextRef.get();
  }

  public static void setJaxWsMessageContext(Object messageContext) {
    msgContextRef.set(messageContext);
  }


    // ------------------------------------------------------------------------
    // PRIVATE
    // ------------------------------------------------------------------------

    private static String closeChildComponent(LisaTransactionHolder lth) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("closing child component "+lth);
        }
        CompInfo currentComp = lth.getCompInfo();
        currentComp.finished();
        lth.setCompInfo(currentComp.getParent());
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("closed child component "+lth);
        }
        return currentComp.toXML();
    }

    private static String closeRootComponent(LisaTransactionHolder lth) {
        String xml;
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("closing root component " + lth);
        }
        // GC runs before finished(), presumably so JVM figures recorded at close reflect the
        // collection.
        if (lth.forceGC)
            forceGC();
        // Deferred props are applied while the root component is still open, before finished().
        lth.commitLazyPropsToLisaProps();
        lth.getCompInfo().finished();
        JavaIntegrator javaintegrator = lth.getJavaintegrator();
        xml = javaintegrator != null ? javaintegrator.toXML() : null;
        // Clearing both ThreadLocals lets pooled threads start the next transaction as a fresh
        // root.
        threadLocalForLisa.set(null);
        threadLocalForLisaAppender.set(null);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("closed root component " + lth);
            // Since we're debugging, we check if the LISA version is valid XML
            try {
                // Only in debug mode, the output is parsed as XML to surface malformed output as a
                // warning. It does not affect the returned value.
                LOGGER.debug(com.obvelor.lisaint.utils.XMLUtils.docToFormattedXML(com.obvelor.lisaint.utils.XMLUtils.openXMLDocFromStrBuffer(xml)));
            } catch(Exception xy) {
                LOGGER.warn("Possible invalid XML in internal representation:"+xml);
            }
        }
        return xml;
    }

    private static void forceGC() {
        LOGGER.debug("Forcing GC");
        System.gc();
        System.gc();
        System.gc();
        LOGGER.debug("Forced GC");
    }

    /**
     * True only when the logger has an explicit level strictly less verbose than the target. For
     * example, with a target of INFO, WARN gives true, while INFO, DEBUG or an inherited null
     * level give false.
     */
    private static boolean shouldGooseLogger(Logger l, Level targetLevel) {
      return
      (l.getLevel() != null && l.getLevel().isGreaterOrEqual(targetLevel) && !l.getLevel().equals(targetLevel));
    }

    /**
     * The principle here is that we hijack the log4j configuration so that it (completely temporarily) is more verbose. Note that we take the level parameter as a target -- i.e. if a Logger is at DEBUG we
     * leave it alone, and if it's at WARN, we crank it up a notch (INFO), (assuming that targetLevel==INFO) But if a Logger is set at INFO, we leave it alone (its equal).
     */
    static private void setupLogging(String parentLoggerName, Level targetLevel) {
      synchronized (loggingLock) {

        Enumeration allLoggers = LogManager.getCurrentLoggers();

        LOGGER.debug("Processing logging integrations for parent logger:" + parentLoggerName);
        LisaTransactionHolder lth = (LisaTransactionHolder) threadLocalForLisa.get();


        Log4JLisaAppender appender = threadLocalForLisaAppender.get();
        // The appender only passes events at or above the target level.
        appender.setThreshold(targetLevel);

        if (parentLoggerName == null || parentLoggerName.trim().length() == 0) {
          // we gotta go through the list of all loggers and set their level (but only if it currently exceeds our requested targetLevel)

          while (allLoggers.hasMoreElements()) {
            Logger l = (Logger) allLoggers.nextElement();
            if (shouldGooseLogger(l, targetLevel)) {
              LOGGER.debug("Setting logger " + l.getName() + " now at + " + l.getLevel() + " to " + targetLevel);
              lth.mapOfLoggersToLevels.put(l, l.getLevel());
              l.setLevel(targetLevel);
            }
          }

          // now, lets add our appender to the root logger so it picks up everything...
          LOGGER.debug("Adding lisaAppender to root logger and setting log level of root to " + targetLevel);
          Logger root = LogManager.getRootLogger();
          // The root's old level is saved so teardown can restore it. The appender on the root
          // captures events from all loggers that inherit additivity.
          lth.mapOfLoggersToLevels.put(root, root.getLevel());
          root.setLevel(targetLevel);
          root.addAppender(appender);
        } else {
          // lets find a logger that matches the constraint...
          LOGGER.debug("Looking for a parent logger called " + parentLoggerName);
          while (allLoggers.hasMoreElements()) {
            Logger l = (Logger) allLoggers.nextElement();
            // An exact name match is forced to the target level even if it is already more
            // verbose, unlike the child loggers, which only get more verbose.
            if (l.getName().equals(parentLoggerName)) {
              // this is it!
              LOGGER.debug("Found the parent logger");
              lth.mapOfLoggersToLevels.put(l, l.getLevel());
              l.setLevel(targetLevel);
              lth.parentLogger = l;
              l.addAppender(appender);
            } else {
              // check to see if it has a matching parent
              if (l.getName().startsWith(parentLoggerName)) {
                if (shouldGooseLogger(l, targetLevel)) {
                  LOGGER.debug("Found a child logger " + l.getName() + ". Temporarily switching its level");
                  lth.mapOfLoggersToLevels.put(l, l.getLevel());
                  l.setLevel(targetLevel);
                }
              }
            }
          }
          if (lth.parentLogger == null) {
            // it wasn't found - we must supply it (so that a hierachy gets built)
            // (which in turn causes the child loggers to gear up to it's new level and appender)
            LOGGER.debug("we need to create a new 'parent' logger, set its level and then remove it later on..");
            // A logger created here has no entry in the saved map. Teardown resets it through
            // parentLogger by setting its level to null.
            lth.parentLogger = LogManager.getLogger(parentLoggerName);
            lth.parentLogger.setLevel(targetLevel);
            lth.parentLogger.addAppender(appender);
          }
        }
      }
    }

    static private void teardownLogging() {
      // lets reset all the loggers
      synchronized (loggingLock) {
        LisaTransactionHolder lth = (LisaTransactionHolder) threadLocalForLisa.get();
        Log4JLisaAppender appender = threadLocalForLisaAppender.get();

        // Restores every saved level, including null for inherited levels, and detaches the
        // appender from each logger.
        Iterator i = lth.mapOfLoggersToLevels.keySet().iterator();
        while (i.hasNext()) {
          Logger l = (Logger) i.next();
          Level level = (Level) lth.mapOfLoggersToLevels.get(l);
          LOGGER.debug("Setting logger " + l.getName() + " now at + " + l.getLevel() + " back to " + level);
          l.setLevel(level);
          l.removeAppender(appender);
        }
        if (lth.parentLogger != null) {
          // A parent logger made by setupLogging is set to null so it inherits again; one that
          // existed before got its saved level back above.
          if (!lth.mapOfLoggersToLevels.containsKey(lth.parentLogger))
            lth.parentLogger.setLevel(null);
          lth.parentLogger.removeAppender(appender);
        }
        lth.mapOfLoggersToLevels.clear();

        // to be safe...
        LogManager.getRootLogger().removeAppender(appender);
      }
    }


    // Properties of a received message are read-only; clearing them makes them writable,
    // so we save them, clear them and set them again.
    static private void makeMessagePropsWritable(Message jmsMsg) throws javax.jms.JMSException {
      Map saveProps = new HashMap();
      Enumeration e = jmsMsg.getPropertyNames();
      while (e.hasMoreElements()) {
        String key = (String) e.nextElement();
        // Values are kept as objects so their types survive the clear-and-restore.
        saveProps.put(key, jmsMsg.getObjectProperty(key));
      }
      jmsMsg.clearProperties();

      // JBoss-MQ sets the JMSX props on received messages
      // but you can't set them to anything else. So we don't resubmit
      // them (they'll be restamped anyway and would err if resubmitted)

      for (Iterator i = saveProps.keySet().iterator(); i.hasNext();) {
        String key = (String) i.next();
        // Skips JMSX properties only for messages whose class comes from org.jboss.mq. On other
        // providers every saved property is set back.
        if (key.startsWith("JMSX") && (jmsMsg.getClass().getName().startsWith("org.jboss.mq"))) {
          continue;
        }
        jmsMsg.setObjectProperty(key, saveProps.get(key));
      }

    }


}
