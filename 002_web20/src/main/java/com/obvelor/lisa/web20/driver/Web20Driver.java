package com.obvelor.lisa.web20.driver;

import com.obvelor.lisa.coordinator.Instance;
import com.obvelor.lisa.editor.TestCaseEditor;
import com.obvelor.lisa.editor.TestCaseInfo;
import com.obvelor.lisa.gui.LisaFrame;
import com.obvelor.lisa.gui.LisaGuiPanel;
import com.obvelor.lisa.jdbridge.JDInvoker;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.Environment;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestEvent;
import com.obvelor.lisa.test.TestEventListener;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.web20.types.EventBucket;
import com.obvelor.lisa.web20.types.IEventsList;
import com.obvelor.util.Utilities;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An abstraction of the recorder and player subprocess.
 */

public class Web20Driver {

	private static final Log s_logger = LogFactory.getLog("com.obvelor.lisa.web20.driver.Web20Driver");

	private static final String SEP = System.getProperty("file.separator");

	// dotnet versions
	private static final String DN2DIR = "Microsoft.NET" + SEP + "Framework" + SEP + "v2.0.50727";
	private static final String DN30DIR  = "Microsoft.NET"  + SEP + "Framework" + SEP + "v3.0";
	private static final String DN35DIR  = "Microsoft.NET"  + SEP + "Framework" + SEP + "v3.5";

	private static final String BROWSER_HOME_KEY = "BROWSER_HOME";
	private static final String BROWSER_HOME = "{{LISA_HOME}}bin\\browser";

	private static final String LISA_EVENT_RESPONSE = "event.response";
	private static final String LISA_EVENT_PREFIX = "event.lisa.";

	private static final String WEB_CLIENT_KEY = "lisa.browser.client.key";
	private static final String WEB_USER_PREFIX = "lisa.browser.client.user.";
	private static final String WEB_BASE_PORT_KEY = "lisa.browser.base.port";
	private static final String WEB_COMMON_CLIENT_KEY = "lisa.browser.client.common.key";
	private static final String WEB_SWING_CLIENT_KEY = "lisa.browser.client.swing.key";
	private static final String WEB_CLIENT_SINGLE_USER_KEY = "lisa.browser.client.user.single";
	private static final String WEB_SHARE_SUPBROCESS_STATE_KEY = "lisa.browser.share.subprocess.state";
	private static final String WEB_IS_SUBPROCESS_KEY = "lisa.browser.is.subprocess";

	private static int WEB_TIMEOUT			= Integer.parseInt(Environment.lisaProps.getProperty("lisa.browser.launch.timeout", "20000"));
	private static int MAX_INSTANCES		= Integer.parseInt(Environment.lisaProps.getProperty("lisa.browser.max.instances", "25"));
	private static int BASE_PORT			= Integer.parseInt(Environment.lisaProps.getProperty(WEB_BASE_PORT_KEY, "-1"));
	private static boolean SINGLE_USER_MODE	= Boolean.parseBoolean(Environment.lisaProps.getProperty(WEB_CLIENT_SINGLE_USER_KEY,"true"));

	private static boolean s_validEnvironment = false;
	private static Web20Client s_commonClient = null;
	private static TestCaseEditor s_currentEditor = null;
	private static int s_clientsCount = 0;
	private static final Set<String> s_webUsers = new HashSet<String>();

	/**
	 * Determine if the executing environment is valid for web 2.0 testing. For
	 * now, only Windows machines with Microsoft.NET 2.0 or newer installed are
	 * considered valid environments.
	 */
	static {
		if ( !Utilities.isWindows() )
			s_validEnvironment = false;

		String sysDir = System.getenv("windir");
		// Overrides the platform check above: on any OS this recomputes validity from the .NET
		// folders alone, so the result only depends on whether one of them exists under the windir
		// path. If windir is unset the path starts with "null" and no folder is found.
		s_validEnvironment = (new File(sysDir + SEP + DN2DIR)).exists()	|| 
		   					 (new File(sysDir + SEP + DN30DIR)).exists() ||
		   					 (new File(sysDir + SEP + DN35DIR)).exists();

		if ( s_validEnvironment ) {
			// Launch timeout is clamped to at least 1000 ms; e.g. a configured 200 becomes 1000,
			// while 20000 is kept.
			if ( WEB_TIMEOUT < 1000 )
				WEB_TIMEOUT = 1000;

			// Initialize user and password info
			for ( Object key : Environment.lisaProps.keySet() ) {
				String name = (String)key;
				if ( name.startsWith(WEB_USER_PREFIX) )
					s_webUsers.add(name.substring(WEB_USER_PREFIX.length()));
			}

			JDInvoker.startCLR();

			// Only ports above 1024 are passed on; the default -1 and any privileged port leave
			// the client default in place.
			if ( BASE_PORT > 1024 ) {
				Web20Client.setGlobal("-p", BASE_PORT);
			}

			// The common client serves both recording and interactive playback. Its callbacks act
			// only while an editor is attached, so events saved before showRecorder has run are
			// dropped.
			s_commonClient = new Web20Client(new Web20ClientEventAdapter() {
				public void onTestEvent(Web20Client source, int eventId, String shortDesc, String longDesc, String nextNode){}

				public void onSave(IEventsList events) {
					if ( s_currentEditor!=null ) {
						Web20Marshaller.migrate(events, s_currentEditor.getTestCaseInfo());

						s_currentEditor.postWeb20Recorder();
						s_commonClient.hideRecorder();
					}
				}

				public void onSetProp(String name, String value) {
					if ( s_currentEditor!=null )
						s_currentEditor.getTestCaseInfo().getTestExec().setStateValue(name,value);
				}
			});
		}
	}

	/**
	 * @return True if the current environment is valid for web 2.0 testing
	 */
    public static boolean isValidEnvironment() {
    	return s_validEnvironment;
    }

    /**
     * Show the recorder dialog for the given test case editor.
     * @param tce The test case editor that the recorder is connected to
     */
    public static void showRecorder( TestCaseEditor tce ) {
    	Web20Driver.showRecorder(tce, null);
    }

    /**
     * Show the recorder dialog for the given test case editor.
     * @param tce The test case editor that the recorder is connected to
     * @param url A url to navigate to initially
     */
    public static void showRecorder( TestCaseEditor tce, String url ) {
    	Web20Driver.showRecorder(tce, url, null);
    }

    /**
     * Show the recorder dialog for the given test case editor.
     * @param tce The test case editor that the recorder is connected to
     * @param url A url to navigate to initially
     * @param recAppType The application type to be initialized in the Recorder
     */
    public static void showRecorder( TestCaseEditor tce, String url, String recAppType ) {
		if ( !Web20Driver.isValidEnvironment() ) {
			LisaGuiPanel.errorMsg(
					null, "",
					Strings.get("editor.tced.recorderbadlaunch") + " " + "Windows and Microsoft.NET 2.0 or newer are required for web 2.0 testing",
					new UnsupportedOperationException("Windows and Microsoft.NET 2.0 or newer are required for web 2.0 testing")
				);
			return;
		}

		// Set before the recorder is shown so onSave and onSetProp route to this editor; a later
		// call for another editor redirects them.
		s_currentEditor = tce;

		// Check to see if the common recorder is already running
    	if ( s_commonClient.isRunning() ) {
    		s_commonClient.showRecorder();
    	} else {
			s_commonClient.launchRecorder();
			if ( !s_commonClient.waitForServer(WEB_TIMEOUT) ) {
				s_logger.error("Web 2.0 Timeout waiting for common recorder...");
			}
		}

    	// Load the current events into the recorder
    	TestCaseInfo tci = tce.getTestCaseInfo();
		// Events are loaded whether or not the launch above timed out; a timeout is only logged
		// here.
		IEventsList events = Web20Marshaller.unmigrate(tci);
		Map<String, Object> state = Web20Marshaller.getLaunchState(tci);
		s_commonClient.loadEvents(events, state);

		if ( url!=null )
			s_commonClient.navigateRecorder(url);
		
		if ( recAppType!=null )
			s_commonClient.setRecordingForAppType(recAppType);
    }

    /**
     * Execute one step of the playback process based on the current state of the given TestExec
     * and the given EventBucket.
     * A playback client will be created and launched if one is required, but one has not been
     * created and launched yet.
     * @param ts The exec for the playback
     * @param bucket Information about the desired action
     */
    public static void step(TestExec ts, EventBucket bucket ) {
    	// Swing steps skip the .NET environment check and keep their own client per exec, created
    	// on first use.
    	if ( bucket.isSwing() ) {
    		Web20SwingClient sclient = (Web20SwingClient)ts.getStateValue(WEB_SWING_CLIENT_KEY);
    		if ( sclient==null ) {
    			sclient = new Web20SwingClient();
    			ts.setStateValue(WEB_SWING_CLIENT_KEY, sclient, false);
    			ts.setStateValue(BROWSER_HOME_KEY, BROWSER_HOME);
    		}
    		sclient.step(ts, bucket);
    		return;
    	}

		if ( !Web20Driver.isValidEnvironment() ) {
			if ( LisaFrame.getMe()!=null ) {
				LisaGuiPanel.errorMsg(
						null, "",
						Strings.get("editor.tced.recorderbadlaunch") + " " + "Windows and Microsoft.NET 2.0 or newer are required for web 2.0 testing",
						new UnsupportedOperationException("Windows and Microsoft.NET 2.0 or newer are required for web 2.0 testing")
				);
			}

			s_logger.error(bucket.toString() + ": " + "Windows and Microsoft.NET 2.0 or newer are required for web 2.0 testing");
			ts.raiseEvent(20, bucket.toString(), "Windows and Microsoft.NET 2.0 or newer are required for web 2.0 testing");
			ts.setNextNode(TestCase.FAIL_NODE);
			return;
		}

		if ( ts.isPassedFromParentTest() )
			ts.setStateValue(WEB_IS_SUBPROCESS_KEY, true);

		// The ITR thread property selects the single shared playback engine; otherwise each exec
		// gets its own browser process.
		Boolean itrProp = (Boolean)Environment.getThreadProperty("ITR");
		if ( itrProp!=null && itrProp ) {
			if ( s_commonClient.isRunning() ) {
				s_commonClient.showPlayback();
			} else {
				s_commonClient.launchLocal();

				if ( !s_commonClient.waitForServer(WEB_TIMEOUT) ) {
					String msg = "Web 2.0 Timeout waiting for common playback engine...";
					s_logger.error(msg);
					ts.raiseEvent(20, msg, "Waited " + WEB_TIMEOUT + " ms");
					ts.setNextNode(TestCase.FAIL_NODE);
					return;
				}
			}

			// Load the current events into the common playback engine if the engine has none
			// or the current TestExec does not have its events loaded into the engine
			if ( ts.getStateValue(WEB_COMMON_CLIENT_KEY) == null || !ts.getUniqueId().equals(s_commonClient.getTestCaseID()) ) {
				try {
					TestCaseInfo tci = new TestCaseInfo();

					tci.initFromTestCase(ts.getTestCase());
					IEventsList events = Web20Marshaller.unmigrate(tci);
					Map<String, Object> state = Web20Marshaller.getLaunchState(tci);
					s_commonClient.loadEvents(events, state);

					ts.setStateValue(WEB_COMMON_CLIENT_KEY, s_commonClient, false);
					s_commonClient.setTestCaseID(ts.getUniqueId());
				} catch ( TestDefException e ) {
					s_logger.error("step " + bucket.getShortDesc(), e);
				}
			}

			Map<String, Object> newState = s_commonClient.step(bucket.getGuid(), testExecToBrowser(ts));
			browserToTestExec(ts, newState);
		} else {
			// The registered count is only checked once it goes past the maximum, and the real
			// process count is then fetched; a step fails only when both counts exceed it.
			// Reaching exactly MAX_INSTANCES is still allowed.
			if ( s_clientsCount > MAX_INSTANCES ) {
				// The registered count may drift from reality, so do a direct count of running
				// processes before deciding whether the allowed maximum has been exceeded.
				Web20Client counter = new Web20Client(null);
				int actualCount = counter.getRunningInstances();
				counter.exit();

				if ( s_clientsCount != actualCount ) {
					s_logger.debug("Discrepancy between actual browser instances count and registered browser isntances count... resetting.");
					s_clientsCount = actualCount;
				}

				if ( s_clientsCount > MAX_INSTANCES ) {
					String msg = "Web 2.0 Max Instances exceeded";
					s_logger.error(msg + ". A maximum of " + MAX_INSTANCES + " concurrent users is allowed");
					ts.raiseEvent(20, msg, "A maximum of " + MAX_INSTANCES + " concurrent users is allowed");
					ts.setNextNode(TestCase.FAIL_NODE);
					return;
				}
			}

			Web20Client client = (Web20Client)ts.getStateValue(WEB_CLIENT_KEY);
			if ( client==null ) {
				// Sharing is on unless the state key is false; a subprocess then reuses the
				// browser its parent stored on the thread instead of launching a second one.
				boolean shareState = ts.getStateBoolean(WEB_SHARE_SUPBROCESS_STATE_KEY, true);
				if ( shareState ) {
					// Check for a current browser client so that the same client can be used by this subprocess
					client = (Web20Client)Environment.getThreadProperty(WEB_CLIENT_KEY);
					if ( client!=null )
						ts.setStateValue(WEB_CLIENT_KEY, client);
				}

				if ( client==null ) {
					client = new Web20Client(null);

					String username = "";
					String password = "";

					// In pool mode each launch takes one user out of the set so no two clients run
					// as the same user. An empty pool launches with empty username and password.
					if ( SINGLE_USER_MODE ) {
						username = System.getProperty("user.name");
					} else {
						// Locking is required here for those times when many tests start running simultaneously.
						synchronized ( s_webUsers ) {
							if ( s_webUsers.size() > 0 ) {
								username = s_webUsers.iterator().next();
								password = Environment.lisaProps.getProperty(WEB_USER_PREFIX + username);
								s_webUsers.remove(username);
							}
						}
					}

					client.launch(username, password);

					// On timeout the process is exited and not counted, and a pooled user taken
					// above is not put back in the set.
					if ( !client.waitForServer(WEB_TIMEOUT) ) {
						String msg = "Web 2.0 Timeout waiting for playback engine " + client.getName() + "...";
						s_logger.error(msg);
						ts.raiseEvent(20, "Web 2.0 Timeout waiting for playback engine...", "Waited " + WEB_TIMEOUT + " ms");
						ts.setNextNode(TestCase.FAIL_NODE);
						client.exit();
						return;
					} else {
						// The count, state entry and thread property are only recorded after the
						// server answers, so destroy and the end-of-test listener see only fully
						// launched clients.
						s_clientsCount++;
						ts.setStateValue(WEB_CLIENT_KEY, client, false);
						if ( shareState ) {
							Environment.setThreadProperty(WEB_CLIENT_KEY, client);
						}
					}

					registerForTestEvents(ts);
				}

				// Events are loaded for reused shared clients as well as new ones, each time this
				// exec has no client stored yet.
				try {
					TestCaseInfo tci = new TestCaseInfo();
					tci.initFromTestCase(ts.getTestCase());
					IEventsList events = Web20Marshaller.unmigrate(tci);
					client.loadEvents(events, null);
				} catch ( TestDefException e ) {
					s_logger.error("step " + bucket.getShortDesc(), e);
				}
			}

			// Lock the exec so that a shared client is not destroyed while a step is using it.
			synchronized ( ts ) {
				// The client may have been removed by destroy or the end-of-test listener while
				// waiting for the lock; the step is then skipped silently.
				if(ts.getStateValue(WEB_CLIENT_KEY)!=null){
					try {
						Map<String, Object> newState = client.step(bucket.getGuid(), testExecToBrowser(ts));
						browserToTestExec(ts, newState);
					} catch(RuntimeException e){
						// On socket failures a screenshot is requested before the exception is
						// passed on.
						if(e.getMessage()!=null && e.getMessage().indexOf("SocketException")!=-1){
							client.screenshot("");
						}
						throw e;
					}
				}
			}
		}
    }

    /**
     * If this is the last step called in the given TestExec, then call this method to destroy a browser client that
     * was created in this TestExec.
     * @param ts The TestExec in which the client being destroyed was created
     * @param bucket A bucket holding information about the final step request
     */
    public static void destroy(TestExec ts, EventBucket bucket ) {
    	// Lock the exec so that a shared client is not destroyed while a step is using it.
		synchronized ( ts ) {
			boolean shareState = ts.getStateBoolean(WEB_SHARE_SUPBROCESS_STATE_KEY, true);
			boolean isSubProcess = ts.getStateBoolean(WEB_IS_SUBPROCESS_KEY, false);

			// If we are destroying the common recorder, the current reference to the instance by the launching
			// TestExec will be stale. We need to clear the ID.
			Boolean itrProp = (Boolean)Environment.getThreadProperty("ITR");
			if ( itrProp!=null && itrProp ) {
				// The common engine is reset only for a top-level exec or one that does not share
				// state, so a subprocess ending does not clear its parent's loaded test. Clearing
				// the ID always forces the next exec to reload.
				if ( (!isSubProcess || !shareState) && !bucket.isSwing() && s_commonClient.isRunning() )
					s_commonClient.reset();

				if ( !bucket.isSwing() )
					s_commonClient.setTestCaseID(null);
			}

			Web20Client client = (Web20Client)ts.getStateValue(WEB_CLIENT_KEY);
			// Shared clients are left running here; they are closed by the listener when the main
			// test completes.
			if ( client!=null && !shareState ) {
				client.exit();
				try {
					Thread.sleep(100); // give it time to exit
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				client.kill(); // just in case it is needed

				ts.removeState(WEB_CLIENT_KEY);
				Environment.removeThreadProperty(WEB_CLIENT_KEY);

				// Return the user back to the user map for reuse if we are in shared user mode and
				// the client is not launched under a dynamic user.
				if ( !SINGLE_USER_MODE && !(client.isDynamicUser()) ) {
					synchronized ( s_webUsers ) {
						s_webUsers.add(client.getName());
					}
				}

				s_clientsCount--;
			}

			Web20SwingClient sclient = (Web20SwingClient)ts.getStateValue(WEB_SWING_CLIENT_KEY);
			if ( sclient!=null && !shareState ) {
				sclient.exit(ts);
				ts.removeState(WEB_SWING_CLIENT_KEY);
			}
		}
    }

    private static Map<String, Object> testExecToBrowser(TestExec ts) {
		Map<String, Object> state = new HashMap<String, Object>();

		for ( Map.Entry<String, Object> e : ts.getAllState().entrySet() ) {
			String key = e.getKey();
			Object value = e.getValue();

			// The persistent header is always sent, as text, although it is not a plain value and
			// starts with "lisa.".
			if(key.equals("lisa.http.persistentHeader"))
				state.put(key, value.toString());
			
			// Only plain String, Number and Boolean values outside the lisa., event. and instance.
			// namespaces go to the browser, so internal and object state is not serialized.
			if ( (!key.startsWith("lisa.") &&
					!key.startsWith("event.") && !key.startsWith("instance.") && !key.equals("event.pathfinder") &&
					(value instanceof String || value instanceof Number || value instanceof Boolean)) ) {
				state.put(key, value);
			}
		}

		return state;
    }

    private static void browserToTestExec(TestExec ts, Map<String, Object> state) {
		for ( Map.Entry<String, Object> e : state.entrySet() ) {
			if ( e.getKey().startsWith(LISA_EVENT_PREFIX) ) {
				// Keys look like event.lisa.<id>; a non-numeric suffix throws
				// NumberFormatException. The value is "short:::long:::inState", with missing parts
				// defaulting to empty text and no goto.
				int evtId = Integer.parseInt(e.getKey().substring(LISA_EVENT_PREFIX.length()));
				String[] evtTokens = e.getValue().toString().split(":::");
				String shortDesc = evtTokens.length > 0 ? evtTokens[0] : "";
				String longDesc = evtTokens.length > 1 ? evtTokens[1] : "";
				String gotoNode = evtTokens.length > 2 ? evtTokens[2] : null;
				ts.raiseEvent(evtId, shortDesc, longDesc);

    			if ( gotoNode!=null ) {
    				// GotoNode is actually the inState of the node being requested, but we need a node name here
    				// So look through the nodes of the test case and pick the first node name that has the requested inState
    				for ( String tnodeName : ts.getTestCase().getNodes().keySet() ) {
    					if ( ts.parseInState(tnodeName).equals(gotoNode) ) {
    						gotoNode = tnodeName;
    						break;
    					}
    				}

    				ts.setNextNode(gotoNode);
    			}
			} else if(!e.getKey().equals("lisa.http.persistentHeader")){		
				ts.setStateValue(e.getKey(), e.getValue(), false);
			}
		}

		// The response is whatever event.response holds after the merge, which may be a value left
		// from an earlier step.
		ts.setLastResponse(ts.getStateValue(LISA_EVENT_RESPONSE));
    }

    private static void registerForTestEvents(final TestExec ts) {
    	final Web20Client client = (Web20Client)ts.getStateValue(WEB_CLIENT_KEY);
    	final TestExec pts = Instance.getThisThreadsTestExec();
    	// Without a thread-level parent exec no listener is added, and the client is cleaned up
    	// only by destroy.
    	if ( pts == null ) return;
    	pts.getTestEventMgr().addListener(
			new TestEventListener() {
				public void testEvent(TestEvent e) throws Exception {
					// Close the web browser if it is still open when the main test completes
					if ( e.getEventId()==24 && e.getTestName().equals(pts.getTestCase().getName()) ) {
						// Lock the exec so that a shared client is not destroyed while a step is using it.
				    	synchronized ( ts ) {
				    		// The state check makes this a no-op when destroy already removed the
				    		// client, so the count and user pool are not adjusted twice.
				    		if ( ts.getStateValue(WEB_CLIENT_KEY)!=null ) {
					    		client.exit();

					    		try {
									Thread.sleep(100); // give it time to exit
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}

								client.kill(); // just in case it is needed

								ts.removeState(WEB_CLIENT_KEY);
								Environment.removeThreadProperty(WEB_CLIENT_KEY);

								// Return the user back to the user map for reuse if we are in shared user mode and
								// the client is not launched under a dynamic user.
								if ( !SINGLE_USER_MODE && !(client.isDynamicUser()) ) {
									synchronized ( s_webUsers ) {
										s_webUsers.add(client.getName());
									}
								}

								s_clientsCount--;
							}
				    	}
					}
				}
			},
			TestEvent.terseFilter
    	);
    }
}
