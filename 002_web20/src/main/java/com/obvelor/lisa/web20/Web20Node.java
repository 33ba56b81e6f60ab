/*
 * Represents a test step that holds a bucket of recorded web events and hands it to Web20Driver to
 * play back. initialize rebuilds the bucket from the first WebEvents element of the step's XML,
 * and execute passes the bucket with the test state to the driver. destroy passes the bucket to
 * the driver again at teardown. A failure during playback is logged, raised as an event and sends
 * the run to the fail node; SETTINGS is a static map of default option values.
 */
package com.obvelor.lisa.web20;

import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestNode;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.lisa.web20.driver.Web20Driver;
import com.obvelor.lisa.web20.types.EventBucket;
import com.obvelor.util.XMLUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Web 2.0 event step.
 *
 * Plays back its bucket of recorded web events through the Web20Driver.
 */
public class Web20Node extends TestNode
{
    /**
     * One public mutable map shared by every instance and thread; all values are stored as
     * strings, so readers must parse the numeric and boolean ones themselves.
     */
    public final static Map<String, String> SETTINGS = new HashMap<String, String>();

    static {
        SETTINGS.put( "DISABLE_POPUPS", "false" );
        SETTINGS.put( "SUPPRESS_DIALOGS", "false" );
        SETTINGS.put( "DOM_LOAD_TIMEOUT", "10000" );
        SETTINGS.put( "DOM_LOOKUP_TIMEOUT", "1000" );
        SETTINGS.put( "APPLET_LOAD_TIMEOUT", "10000" );
        SETTINGS.put( "APPLET_LOOKUP_TIMEOUT", "3000" );
        SETTINGS.put( "ACTIVEX_LOAD_TIMEOUT", "10000" );
        SETTINGS.put( "ACTIVEX_LOOKUP_TIMEOUT", "3000" );
        SETTINGS.put( "SYNC_AJAX", "false" );
        SETTINGS.put( "FAIL_MISSING", "false" );
        SETTINGS.put( "USE_HARDWARE", "false" );
        SETTINGS.put( "SEND_RESPONSES", "false" );
        SETTINGS.put( "PATHFINDER", "false" );
        SETTINGS.put( "SCREENSHOT_DIRECTORY", "" );
        // playback speed
        SETTINGS.put( "PLAYBACK_SPEED", "0" );
        SETTINGS.put( "MIN_BACKTRACK", "1" );
    }
    
    private static final Log s_logger = LogFactory.getLog("com.obvelor.lisa.web20.Web20Node");
    
    // need a default constructor
    public Web20Node() {
        // Delegates so that both constructors set the bucket the same way.
        this(new EventBucket());
    }

    public Web20Node(EventBucket bucket) {
        m_eventBucket = bucket;
    }
    
    /**
     * The initializer runs before either constructor body, so a bucket passed to the constructor
     * replaces this one, and initialize replaces it again.
     */
    private EventBucket m_eventBucket = new EventBucket();

    public void initialize(TestCase test, Element testNode) throws TestDefException {
        try {
            // getElementsByTagName searches all descendants; only the first WebEvents element is
            // used and any later ones are ignored.
            NodeList evtNodesList = testNode.getElementsByTagName("WebEvents");
            Element evtNodes = (Element) evtNodesList.item(0);
            String evtNodesAsXml = XMLUtils.toXML(evtNodes);
            // The element is serialized back to XML text and parsed into a fresh bucket.
            m_eventBucket = new EventBucket().fromXML(evtNodesAsXml);
        } catch (IOException ex) {
            // Only IOException is caught here: it is logged and the step keeps its previous
            // bucket, while other exceptions propagate.
            s_logger.error("This test step couldn't be loaded from XML.", ex);
        }
    }

    protected void execute(TestExec ts) throws TestRunException {
        try {
            Web20Driver.step(ts, m_eventBucket);
        } catch(Exception e) {
            s_logger.error("execute", e);
            // Raises event 25 with the step name and the exception text, then routes the run to
            // the fail node instead of rethrowing.
            ts.raiseEvent(25, getName(), e.toString());
            ts.setNextNode(TestCase.FAIL_NODE);
        }
    }

    public void destroy(TestExec ts) {
        // destroy the driver if it should be destroyed
        Web20Driver.destroy(ts, m_eventBucket);
    }

    public String getTypeName() throws Exception {
        return "Web 2.0 Event Step";
    }

    public EventBucket getEventBucket() {
        return m_eventBucket;
    }

    @Override
    public String getName() {
        // Joins the bucket's unique index and its logical event's short description; for example,
        // index 3 and "Click" give "3) Click".
        return getEventBucket().getUniqueIndex() + ") " + getEventBucket().getLogicalEvent().getShortDesc();
    }

    public String getSuperName() {
        // Returns the inherited name field, because getName is overridden to build a label from
        // the bucket.
        return name;
    }

    public boolean isRestrictedForCreateAndCopyPasteInLISA() {
        return true;
    }
}
