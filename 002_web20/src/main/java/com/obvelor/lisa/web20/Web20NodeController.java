/*
 * Editor-side controller for a Web 2.0 test step that wraps a Web20Node and fits it into the
 * generic step handling of TestNodeInfo. The wrapped node is set through migrate(Object) or
 * setWebNode. Its event bucket supplies the tree icon, the GUID and the XML written under the
 * step. Static helpers supply the final, continue and error steps a test case needs. The rename,
 * migrate and delete hooks point users to the LISA browser instead, and a static flag limits the
 * delete dialog to once across all instances.
 */
package com.obvelor.lisa.web20;

import com.obvelor.lisa.editor.AssertControllerBase;
import com.obvelor.lisa.editor.FilterController;
import com.obvelor.lisa.editor.TestCaseInfo;
import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.gui.LisaFrame;
import com.obvelor.lisa.gui.LisaGuiPanel;
import com.obvelor.lisa.resources.ResourceLoader;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.NoTransNode;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestNode;
import com.obvelor.lisa.web20.types.IActiveXEvent;
import com.obvelor.lisa.web20.types.IAppletEvent;
import com.obvelor.lisa.web20.types.IDOMEvent;
import com.obvelor.lisa.web20.types.IFlexEvent;
import com.obvelor.lisa.web20.types.INativeEvent;
import com.obvelor.lisa.web20.types.IWebEvent;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.swing.Icon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Web20NodeController extends TestNodeInfo {

    private static final Log s_logger = LogFactory.getLog("com.obvelor.lisa.web20.Web20NodeController");
    
	/**
	 * MISSING_ICON is used for events of no recognised kind. Every other icon is looked up by a
	 * resource key, and each falls back to doc.gif when its key has no entry.
	 */
	private static Icon MISSING_ICON = ResourceLoader.loadIcon("doc.gif");
	/**
	 * DEFAULT_ICON and EVENT_ICON use the same key, as do NAVIGATE_ICON and DOCLOAD_ICON, so each
	 * pair resolves to the same image.
	 */
	private static Icon DEFAULT_ICON = ResourceLoader.loadIcon(Strings.get("icon.web20.node", "doc.gif"));
	private static Icon EVENT_ICON = ResourceLoader.loadIcon(Strings.get("icon.web20.node", "doc.gif"));
	private static Icon CHANGE_ICON = ResourceLoader.loadIcon(Strings.get("icon.web20.change", "doc.gif"));
	private static Icon OPEN_ICON = ResourceLoader.loadIcon(Strings.get("icon.web20.open", "doc.gif"));
	private static Icon CLOSE_ICON = ResourceLoader.loadIcon(Strings.get("icon.web20.close", "doc.gif"));
	private static Icon NAVIGATE_ICON = ResourceLoader.loadIcon(Strings.get("icon.web20.internet", "doc.gif"));
	private static Icon DOCLOAD_ICON = ResourceLoader.loadIcon(Strings.get("icon.web20.internet", "doc.gif"));
	private static Icon APPLET_ICON = ResourceLoader.loadIcon(Strings.get("icon.web20.swing", "doc.gif"));
	private static Icon NATIVE_ICON = ResourceLoader.loadIcon(Strings.get("icon.web20.native", "doc.gif"));
	private static Icon ACTIVEX_ICON = ResourceLoader.loadIcon(Strings.get("icon.web20.activex", "doc.gif"));
	private static Icon FLASH_ICON = ResourceLoader.loadIcon(Strings.get("icon.web20.flash", "doc.gif"));

	/**
	 * Static, so the delete dialog appears only for the first refused delete among all controllers
	 * while the class is loaded. The log warning is still written every time.
	 */
	private static boolean s_firstWarning = true;

	/**
	 * Stays null until migrate(Object) or setWebNode runs. getSmallIcon, confirmDelete and getGuid
	 * check for null; writeSubXML does not.
	 */
	private Web20Node m_webNode;

	public static TestNodeInfo makeFinalNode(TestCaseInfo tc) {
		return TestNodeInfo.makeFinalNode(tc);
	}

	/**
	 * Returns the test case's existing continue step of the requested kind if there is one.
	 * Otherwise it creates a NoTransNode and migrates it into tc under the quiet or normal
	 * continue name. For example, quiet=true with no CONTINUE_NODE_QUIET yet builds a new step
	 * with that name and zero think time.
	 */
	public static TestNodeInfo makeContinueNode(TestCaseInfo tc, boolean quiet) {
		if (quiet && tc.findNode(TestCase.CONTINUE_NODE_QUIET) != null) {
			return tc.findNode(TestCase.CONTINUE_NODE_QUIET);
		}
		if (!quiet && tc.findNode(TestCase.CONTINUE_NODE) != null) {
			return tc.findNode(TestCase.CONTINUE_NODE);
		}
		TestNodeInfo dummy = TestNodeInfo.factory(NoTransNode.class);
		dummy.migrate(tc, quiet ? TestCase.CONTINUE_NODE_QUIET : TestCase.CONTINUE_NODE);
		dummy.setType(NoTransNode.class.getName());
		// setThinkTime is looked up by reflection, first with int and then with long parameters,
		// so whichever signature TestNodeInfo declares gets called. A lookup or call that fails
		// throws and is swallowed, leaving the default think time.
		try {
			Method thinkTimeMethod = TestNodeInfo.class.getMethod("setThinkTime", new Class[] { int.class, int.class });
			thinkTimeMethod.invoke(dummy, new Object[] { 0, 0 });
		} catch (Exception e) {
		}
		try {
			Method thinkTimeMethod = TestNodeInfo.class.getMethod("setThinkTime", new Class[] { long.class, long.class });
			thinkTimeMethod.invoke(dummy, new Object[] { 0, 0 });
		} catch (Exception e) {
		}
		return dummy;
	}

	public static TestNodeInfo makeErrorNode(TestCaseInfo tc) {
		return TestNodeInfo.makeErrorNode(tc);
	}

	public void writeSubXML(PrintWriter pw) {
		// Needs a wrapped node. The event bucket serialises itself, and a platform line separator
		// ends the entry.
		pw.write(m_webNode.getEventBucket().toXML());
		pw.write(System.getProperty("line.separator"));
	}

	/**
	 * Chooses the tree icon from the bucket's logical event. DOM events are matched by their type
	 * string, and unknown DOM types get EVENT_ICON. Applet, native, ActiveX and Flex events are
	 * matched by interface. An ActiveX event whose progId is IShockwaveFlash gets the same Flash
	 * icon as a Flex event.
	 */
	public Icon getSmallIcon() {
		if (m_webNode == null) {
			return DEFAULT_ICON;
		}
		IWebEvent evt = m_webNode.getEventBucket().getLogicalEvent();
		if (evt instanceof IDOMEvent) {
			if ("change".equals(evt.getType())) {
				return CHANGE_ICON;
			} else if ("open".equals(evt.getType())) {
				return OPEN_ICON;
			} else if ("close".equals(evt.getType())) {
				return CLOSE_ICON;
			} else if ("navigate".equals(evt.getType())) {
				return NAVIGATE_ICON;
			} else if ("docload".equals(evt.getType())) {
				return DOCLOAD_ICON;
			} else {
				return EVENT_ICON;				
			}
		} else if ( evt instanceof IAppletEvent) {
			return APPLET_ICON;
		} else if (evt instanceof INativeEvent) {
			return NATIVE_ICON;
		} else if (evt instanceof IActiveXEvent) {
			if ("IShockwaveFlash".equals(((IActiveXEvent)evt).getProgId())) {
				return FLASH_ICON;
			} else {
				return ACTIVEX_ICON;
			}
		} else if (evt instanceof IFlexEvent) {
			return FLASH_ICON;
		} else {
			return MISSING_ICON;
		}
	}

	public String loadSmallIcon() {
		return Strings.get("icon.web20.node", "doc.gif");
	}

	public String loadLargeIcon() {
		return Strings.get("icon.web20.node.lg", "doc.gif");
	}

	public String getHelpString() {
		return "This test step enables you to playback an event and invoke methods in a browser.";
	}

	public Collection getFavoriteFilters() {
		return FilterController.web20Favorites;
	}

	public Collection getFavoriteCheckResults() {
		return AssertControllerBase.web20Favorites;
	}

	public String getEditorName() {
		return "Web 2.0 Step Editor";
	}

	public boolean isRenamingAllowed() {
		return false;
	}

	/**
	 * Shows an error dialog sending the user to the browser, then still carries out the migration.
	 */
	public void migrate(TestCaseInfo tc, String name) {
		LisaGuiPanel.errorMsg(LisaFrame.getMe(), getEditorName(), "Please create web 2.0 steps from the LISA browser instead.");		
		super.migrate(tc, name);
	}

	public void migrate(TestNode tn, TestCaseInfo tc) throws TestDefException {
		if (tn instanceof Web20Node) {
			// A super name starting with "Copy of" marks a pasted copy. The user is warned, but
			// the migration still goes ahead.
			if (((Web20Node)tn).getSuperName().startsWith("Copy of")) {
				LisaGuiPanel.errorMsg(LisaFrame.getMe(), getEditorName(), "Please copy/paste web 2.0 steps from the LISA browser instead.");
			}
		}
		super.migrate(tn, tc);
	}

	public void migrate(Object testCaseObj) {
		// The cast throws ClassCastException for any object that is not a Web20Node.
		setWebNode((Web20Node)testCaseObj);
	}

	/**
	 * A step with no wrapped node may be deleted. A step with one is refused: a warning is logged
	 * each time, but the dialog is shown only the first time.
	 */
	public boolean confirmDelete() {
		if (m_webNode == null) {
			return true;
		} else {
		    s_logger.warn("Please delete web 2.0 steps from the LISA browser.");
			if (s_firstWarning) {
				LisaGuiPanel.errorMsg(LisaFrame.getMe(), getEditorName(), "Please delete web 2.0 steps from the LISA browser.");
				s_firstWarning = false;
			}
			return false; //don't delete me
		}
	}

	public void initNewOne() {

	}

	public Web20Node getWebNode() {
		return m_webNode;
	}

	public void setWebNode(Web20Node webNode) {
		m_webNode = webNode;
	}

	/**
	 * Returns an empty string when no node is wrapped, otherwise the event bucket's GUID.
	 */
	public String getGuid() {
		return m_webNode != null ? m_webNode.getEventBucket().getGuid() : "";
	}

}
