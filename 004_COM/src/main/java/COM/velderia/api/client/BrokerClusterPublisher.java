/*
 * Spreads publish and deliver requests over every broker of one territory, holding one client and
 * one BrokerCPThread per broker. Each publish, deliver or localPublish call wraps its events in a
 * BrokerCPJob; submitJob picks a broker through validBrokers, assigns the job to that broker's
 * thread and queues it in pendingJobs, and the caller then waits on the job until it is notified.
 * A ClusterMonitor daemon keeps one monitor client subscribed to territory change events, queues
 * joining brokers on retryBrokers and rebuilds itself on another broker when its connection drops.
 * markBrokerAvailable and markBrokerUnavailable add and remove broker threads and move their
 * pending jobs elsewhere. Every construction path must call initDescriptor before initClient, and
 * the shared stop_thread flag ends both background loops.
 */
package COM.velderia.api.client;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class BrokerClusterPublisher {
    /**
     * Job kinds handed to BrokerCPJob to tell a broker thread which operation to run; the public
     * methods pick the single or multi form by whether one event or an array was passed, and the
     * LOCAL kinds by whether localPublish was called.
     */
    static final int	SINGLE_PUBLISH = 1;
    static final int	MULTI_PUBLISH = 2;
    static final int	SINGLE_PUBLISH_AND_WAIT = 3;
    static final int	SINGLE_DELIVER = 4;
    static final int	MULTI_DELIVER = 5;
    static final int	SINGLE_DELIVER_AND_WAIT = 6;
    static final int	SINGLE_PUBLISH_LOCAL = 7;
    static final int	MULTI_PUBLISH_LOCAL = 8;
    static final int	SINGLE_PUBLISH_LOCAL_AND_WAIT = 9;

    /**
     * Bit flags tested against the changeFlags field of a territory change event; run tests
     * BROKER_JOINED first, so an event with both bits set is handled only as a join.
     */
    static final int	BROKER_JOINED = 1;
    static final int	BROKER_LEFT = 2;
    static final int	BROKER_LOCAL = 4;

    /**
     * Modes for initClient: CREATE_NEW builds a new client on every broker, RECONNECT requires an
     * existing client with the same id on each, and NEW_OR_RECONNECT tries a reconnect first and
     * creates the client when the id is unknown.
     */
    static final int    CREATE_NEW = 1;
    static final int    NEW_OR_RECONNECT = 2;
    static final int    RECONNECT = 3;

    /**
     * MAX_NEVENTS caps each getEvents batch in the request-and-wait methods; MAX_RETRY_COUNT
     * bounds the broker lookups in resubmitJob.
     */
    static final int	MAX_NEVENTS = 300;
    static final int	MAX_RETRY_COUNT = 3;
    static final int	MAX_NRETRY = 5;
    static final int	MAX_NTIMEOUT = 3;

    /**
     * Event type the monitor client subscribes to; run reads its territoryName, brokerName,
     * hostName and changeFlags fields.
     */
    static final String  terrChange = 
                                        "Broker::Activity::TerritoryChange";
    /**
     * Client group used for every monitor client, both the first one and those rebuilt by
     * createNewMonitor.
     */
    static final String  monClientGroup = "eventLog";

    /**
     * host_name and broker name the broker the first monitor attaches to; terr_name is taken from
     * that monitor, and markBrokerAvailable rejects any broker reporting a different territory.
     */
    private String host_name;
    private String terr_name;
    private String broker;
    /**
     * id, group and app are reused for every per-broker client, so each broker in the territory
     * holds a client under the same id.
     */
    private String id;
    private String group;
    private String app;
    private int conn_mode;

    /**
     * Set true only at the end of a successful initClient and cleared by cleanup, disconnect and
     * destroy; nearly every public operation throws BrokerInvalidClientException while it is
     * false.
     */
    boolean connected = false;

    /**
     * Set to this in initClient and passed twice into each BrokerCPThread it creates.
     */
    private BrokerClusterPublisher thisClient = null;
    private ClusterMonitor monitor = null;
    /**
     * Written by the ClusterMonitor constructor, by its background loop and by the shutdown and
     * switch paths, so it can change under any thread that reads it.
     */
    private BrokerClient monitorClient = null;

    /**
     * descriptor is used for per-broker clients and mdescriptor for the monitor client;
     * initDescriptor sets both before initClient runs.
     */
    private BrokerConnectionDescriptor descriptor = null;
    private BrokerConnectionDescriptor mdescriptor = null;

    /**
     * validBrokers holds the brokers that jobs can be sent to, looked up by keys of the form
     * name@host:port; retryBrokers receives brokers through add_for_retry and clean_and_add.
     */
    BrokerCPValidBrokers validBrokers;
    private BrokerCPRetryBrokers retryBrokers;
    /**
     * jobLock is notified when a job is added, when jobs are reassigned and every 2 seconds by
     * PendingJobs.run; pendingJobs starts its daemon thread as soon as this object is built,
     * before initClient.
     */
    Object jobLock = new Object();
    PendingJobs pendingJobs = new PendingJobs();
    /**
     * stop_thread ends both the PendingJobs loop and the monitor loop; stop_monitor_thread ends
     * only the monitor loop.
     */
    boolean stop_thread = false;
    private boolean stop_monitor_thread = false;

    /**
     * Callbacks and their client data; registration swaps them under synchronized(this), and
     * setConnectStateInternal reads a snapshot of the connection callback.
     */
    private BrokerCPConnectionCallback conn_cb_obj = null;
    private Object conn_cb_data = null;
    BrokerCPSelectionCallback sel_cb_obj = null;
    Object sel_cb_data = null;

    /**
     * Maps a bare broker name to the key it was excluded under; run skips joining brokers whose
     * name is present, and includeBroker requires an entry.
     */
    private HashMap  excludeBrokers = new HashMap();

    /**
     * createTime is set when initClient succeeds; the publish, deliver and receive counters and
     * times change only when a request-and-wait call returns replies.
     */
    long	createTime = 0;

    int		numClients = 0;
    int		numExcludedBrokers = 0;

    int		numEventsPublished = 0;
    long	lastEventPublishTime = 0;
    int		numEventsDelivered = 0;
    long	lastEventDeliverTime = 0;
    int		numEventsReceived = 0;
    long	lastEventReceiveTime = 0;
    String	lastActivityOn = null;
    String      lastUsed = "";

    private String cname = "BCC";
    private int last_exid_used = 9702;

    /**
     * Keeps one client attached to a broker of the territory, subscribed to territory change
     * events, and runs a daemon loop that moves the monitor to another valid broker whenever the
     * connection is lost.
     */
    private class ClusterMonitor extends Thread {
        private String cname = "BCM";
        /**
         * True only while monitorClient exists and holds its territory change subscription; run
         * rebuilds the monitor whenever it is false.
         */
        private boolean isAnchored = false;
        private String monitor_host = null;
	private String monitor_broker = null;
	private String monitor_terr = null;
        private BrokerConnectionDescriptor descriptor = null;
        /**
         * Set just before getEvent is interrupted, so run can tell a deliberate shutdown or switch
         * from any other interrupt.
         */
        private boolean shut_or_switch = false;

    	/**
    	 * Last broker list read from the territory; replaced at start-up, on BROKER_LEFT and after
    	 * each successful rebuild in createNewMonitor.
    	 */
    	private BrokerInfo[] bi = null;

        /**
         * Attaches the first monitor client with the id CPM- plus the client id through
         * newOrReconnect, checks the broker version and territory, then subscribes; the daemon
         * loop starts only when all of that worked.
         */
        public ClusterMonitor(String brokerHost, String brokerName,
                                BrokerConnectionDescriptor desc) 
                                		throws BrokerException {
            try {
		monitorClient = BrokerClient.newOrReconnect(brokerHost,
					brokerName, "CPM-" + id, 
					monClientGroup, 
					"ClusterPublisher Monitor",
					desc);
		monitor_host = brokerHost;
		monitor_broker = brokerName;
		descriptor = desc;
		// Brokers older than version 3 are refused; the BrokerClusterPublisherException clause
		// below destroys the half-made client and rethrows.
		if (monitorClient.getBrokerVersionNumber() < 3) {
		    throw new BrokerClusterPublisherException(9713,
					BrokerException.MINOR_CP_NOT_SUPPORTED);
		}
		monitor_terr = monitorClient.getTerritoryName();
		// A broker outside any territory leaves the monitor unanchored with no thread; initClient
		// then sees a null territory name and fails with BrokerNotInTerritoryException.
		if (monitor_terr == null) {
		    BrokerCPUtil.printDebug(cname, 
			" - monitorClient on wrong broker or not in territory");
		    isAnchored = false;
		    monitorClient.destroy();
		    monitorClient = null;
		} else {
		    bi = monitorClient.getTerritoryBrokers();
		}
	    } catch (BrokerClusterPublisherException ex) {
		BrokerCPUtil.printDebug(cname, 
			" - create monitorClient failed " , ex);
		if (monitorClient != null) {
		    try {
			monitorClient.destroy();
		    } catch (BrokerException e) {}
		}
		monitorClient = null;
		throw ex;
	    } catch (BrokerClientContentionException ex) {
		BrokerCPUtil.printDebug(cname, 
			" - create monitorClient failed (client exists)", ex);
		throw ex;
	    } catch (BrokerException ex) {
		BrokerCPUtil.printDebug(cname, 
			" - create monitorClient failed " , ex);
		if (monitorClient != null) {
		    try {
			monitorClient.destroy(); 
		    } catch (BrokerException ex1) {}
		}
		monitorClient = null;
	    }

            // The subscription is a separate step: if it fails the client is destroyed and
            // isAnchored stays false, so no loop thread starts.
            try {
		if (monitorClient != null) {
		    BrokerCPUtil.printDebug(cname, 
			" - created " + monitor_broker + "@" + monitor_host);
		    monitorClient.newSubscription(terrChange,
                                                         "{hint: LocalOnly = true}");
		    BrokerCPUtil.printDebug(cname, 
			" - subscriptions for terrChange created" +
					    getMonitorName());	
		    isAnchored = true;
		}
	    } catch (BrokerException ex) {
		BrokerCPUtil.printDebug(cname, 
			" - create monitorClient failed " , ex);
		try {
		    monitorClient.destroy(); 
		} catch (BrokerException ex1) {}
		monitorClient = null;
	    }
	    // The loop runs on a new daemon thread named CM that wraps this object; the ClusterMonitor
	    // instance itself is never started.
	    if (isAnchored) {
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.setName("CM");
		t.start();
		BrokerCPUtil.printDebug(cname, 
			" - Cluster monitor is anchored!!");
	    } else {
		BrokerCPUtil.printDebug(cname,
		    " - Cluster monitor is not anchored!!");
	    }
	}

	/**
	 * Returns null while unanchored; initClient checks the territory name first, which is null in
	 * that same state.
	 */
	public BrokerInfo[] getBrokersInTerritory() {
	    if (!isAnchored) {
	        BrokerCPUtil.printDebug(cname,
                    " - Cluster monitor is not anchored!!");
		return null;
	    } else {
	        return bi;
	    }
	}

	public String getTerritoryName() {
	    if (!isAnchored) {
	        BrokerCPUtil.printDebug(cname,
                    " - Cluster monitor is not anchored!!");
		return null;
	    } else {
		return monitor_terr;
	    }
	}
		
        /**
         * Each pass either rebuilds the monitor, sleeping 5 seconds after each failed attempt, or
         * waits up to 10 seconds for one territory change event. The loop rechecks both stop flags
         * on every pass, so a stop takes effect within one wait.
         */
        public void run() {
            BrokerEvent te = null;
            while ((!stop_thread) && (!stop_monitor_thread) ) {
	        if (!isAnchored) {
		    BrokerCPUtil.printDebug(cname, 
			" - creating new monitorClient");
		    monitorClient = createNewMonitor();
		    if (monitorClient == null) {
		        isAnchored = false; 
			try {
			    Thread.sleep(5000);
		        } catch (InterruptedException iex) { }
		        BrokerCPUtil.printDebug(cname, 
			    " - new monitor creation failed.. retrying");
		        continue;
		    } else {
		        BrokerCPUtil.printDebug(cname,
			    " - new monitor started on " +
					     getMonitorName());
			isAnchored = true;
		    }
                }

	  	try {
		    BrokerCPUtil.printDebug(cname, " - Requesting for TerritoryChanges");
		    // A 10-second wait with no event raises BrokerTimeoutException, which the catch below
		    // turns into another pass of the loop.
		    te = monitorClient.getEvent(10000);


                                String terrName = te.getStringField("territoryName");
                                String brokerName = te.getStringField("brokerName");
                                String hostName = te.getStringField("hostName");
                                int changeFlags = te.getIntegerField("changeFlags");

		    BrokerCPUtil.printDebug(cname, " - TerritoryChange detected:" +
                                             "\n\tTerritory Name: " + terrName +
                                             "\n\tBroker Name: " + brokerName +
                                             "\n\tHost Name: " + hostName +
                                             "\n\tChange: " + changeFlags);
	                         // On a join, the broker is queued for retry unless its bare name is
	                         // in excludeBrokers; the host gets the default port when none is
	                         // given, so hostA becomes hostA:6849 while hostA:7000 is kept.
	                         if ((changeFlags & BROKER_JOINED) != 0) {
                        String key = brokerName + "@" + hostName;
                        if (key.indexOf(":") < 0) {
                            key = key + ":6849";
                        }
                        if (excludeBrokers.get(brokerName) == null) {
                        retryBrokers.add_for_retry(brokerName, hostName + (
                                hostName.indexOf(":") < 0 ? ":6849" : ""));
                        }
                    }

                    else if ((changeFlags & BROKER_LEFT) != 0) {
                            // A departure only refreshes bi here; validBrokers is not changed by
                            // this branch.
                            bi = monitorClient.getTerritoryBrokers();
                    }
                } catch (BrokerException ex) {
		    // Connection-level failures clear isAnchored so the next pass calls createNewMonitor,
		    // which moves the monitor to another valid broker.
		    if (ex instanceof BrokerTimeoutException) {
			continue;
		    } else if ((ex instanceof BrokerInvalidClientException) ||
                        (ex instanceof BrokerFailureException) ||
			(ex instanceof BrokerProtocolException) ||
                        (ex instanceof BrokerCommFailureException) ||
			(ex instanceof BrokerConnectionClosedException)) {
			BrokerCPUtil.printDebug(cname,
				" - Monitor " + getMonitorName() + 
					" connection lost!!", ex); 
			isAnchored = false; 
			BrokerCPUtil.printDebug(cname,
				" - isAnchored = false");
		    } else if (ex instanceof BrokerTimeoutException) {
                        BrokerCPUtil.printDebug(cname,
                                " - Monitor " + getMonitorName() + 
                                        " connection timed out");
                    } else if (ex instanceof BrokerInterruptedException) {
			// Either destroy or switchMonitor is called
			if (shut_or_switch) {
                    	    // An interrupt from shutdownClusterMonitor or
                    	    // pingAndSwitchClusterMonitor drops the anchor, while an interrupt
                    	    // without the flag keeps the current client; the flag is reset either
                    	    // way so each interrupt is counted once.
                    	    isAnchored = false;
			    BrokerCPUtil.printDebug(cname,
				" - isAnchored = false");
			}
			shut_or_switch = false;
			BrokerCPUtil.printDebug(cname,
				" - ClusterMonitor getEvents() on " +
				    getMonitorName() + " interrupted");
		    } else {
			BrokerCPUtil.printDebug(cname,
				" - Monitor client error on " + 
				    getMonitorName(), ex);
		    }
		}
	    }
	    // Logs which flag ended the loop; stop_thread is tested first, so it is the one reported
	    // when both are set.
	    if (stop_thread) {
        	BrokerCPUtil.printDebug(cname, 
                    " - Hmm.. stop_thread issued on ClusterMonitor");
	    } else {
        	BrokerCPUtil.printDebug(cname, 
		   " - Hmm.. stop_monitor_thread on ClusterMonitor");
	    }
	}

	/**
	 * Destroys any current monitor client, connects to the broker chosen by findNextValidBroker,
	 * reconciles validBrokers with that broker's view of the territory and subscribes. Any failure
	 * returns null, and run sleeps 5 seconds before trying again.
	 */
	private BrokerClient createNewMonitor() {
	    if (monitorClient != null) {
		// this is to clean up the existing monitor
		BrokerCPUtil.printDebug(cname, 
			" - destroy current monitorClient");
		try {
		    monitorClient.destroy();
		} catch (BrokerException ex) { }
		isAnchored = false;
		BrokerCPUtil.printDebug(cname, 
			" - isAnchored = false");
	    }
	    String key = null;
	    try {
	        // The catch below handles an exception. A null result from findNextValidBroker
	        // is handled right after it.
	        key = validBrokers.findNextValidBroker();
	    } catch (BrokerException ex) {
		BrokerCPUtil.printDebug(cname, 
			" - no broker available for Cluster Monitor");
		return null;
	    }
	    if (key == null) {
		BrokerCPUtil.printDebug(cname, 
			" - no broker available for Cluster Monitor");
		return null;
	    }
            // The key came from validBrokers, so the element is looked up by that same key.
            BrokerCPElement _be = validBrokers.get(key);
	    BrokerClient client = null;
	    try {
		BrokerCPUtil.printDebug(cname, 
			" - trying monitor on " + _be.getDisplayName());
		// Replacement monitors use the id CCMonitor- plus the client id and the monitor's own
		// descriptor, connecting at host:port from the chosen element.
		client = BrokerClient.newOrReconnect(_be.brokerHost +
					":" + _be.brokerPort,
					    _be.brokerName, 
			"CCMonitor-" + id, monClientGroup,
					    "ClusterPublisher Monitor",
					    descriptor);
		// First pass: every territory broker missing from validBrokers is queued for retry, after
		// its key is given the default port, e.g. b2@hostB becomes b2@hostB:6849.
		BrokerInfo[] _bi = client.getTerritoryBrokers();
        
		// Test for the integrity of the territory
		BrokerCPUtil.printDebug(cname, " - checking terr integrity!");
		key = null;
		boolean found = false;
		for (int i = 0; i < _bi.length; i++) {
		    key = _bi[i].broker_name + "@" + _bi[i].broker_host;
		    if (key.indexOf(":") < 0) {
                        key = key + ":6849";
                    }
		    if (validBrokers.get(key) == null) {
			// Not found need to add to retryBroker list
			    retryBrokers.add_for_retry(_bi[i].broker_name, _bi[i].broker_host);
			    BrokerCPUtil.printDebug(cname, " - adding BRL; new broker available " +
					    key);
		    } 
		}
		// Second pass: every valid broker that the territory no longer lists is removed through
		// markBrokerUnavailable with retry off, so it is not queued again.
		BrokerCPElement[] be = 
			 validBrokers.getAll(); 
		for (int i = 0; i < be.length; i++) {
		   found = false;
		   for (int j = 0; j < _bi.length; j++) {
		       key = _bi[j].broker_name + "@" + _bi[j].broker_host;
		       if (key.indexOf(":") < 0) {
			   key = key + ":6849";
		       }
		       // The match relies on getBrokerName() giving the same name@host:port form that is
		       // built from the territory list here.
		       if (key.equals(be[i].getBrokerName())) {
			   found = true;
		       }
		   }
		   if (!found) {
		       // Need to be removed and marked as unavailable
		       markBrokerUnavailable(be[i].brokerName,
				    be[i].brokerHost + ":" + 
				    be[i].brokerPort, false);
		       BrokerCPUtil.printDebug(cname, 
			   " - removing from BL; broker unavailable " +
					    key);
		   }
		}
		// bi is replaced only after both passes finish without an exception.
		bi = _bi;
	    } catch (BrokerException ex) {
		BrokerCPUtil.printDebug(cname, " - Monitor client recreation on " +
				_be.getDisplayName() + " failed!!", ex);
	    }	

	    // monitor_host and monitor_broker change only after the subscription succeeds, so until
	    // then getMonitorName still names the previous monitor.
	    try {
		if (client != null) {
		    client.newSubscription(terrChange, "{hint: LocalOnly = true}");

		    BrokerCPUtil.printDebug(cname, 
			" - subscriptions for terrChange created" +
					_be.getDisplayName());	

		    monitor_host = _be.brokerHost +
					":" + _be.brokerPort;
		    monitor_broker = _be.brokerName;
	        }
	    } catch (BrokerException ex) {
		if (client != null) {
		    try {
			client.destroy();
		    } catch (BrokerException ex1) {}
		}
		BrokerCPUtil.printDebug(cname, " - Monitor client recreation on " +
					_be.getDisplayName() + " failed!!", ex);
		client = null;
            }
	    return client;
        }

 
        /**
         * Sets stop_monitor_thread before interrupting, so when the interrupted getEvent returns,
         * the loop exits instead of rebuilding the monitor.
         */
        private void shutdownClusterMonitor() {
	    try {
	        stop_monitor_thread = true;
		BrokerCPUtil.printDebug(cname, 
		    " - Cluster monitor shutdown on " +
			getMonitorName());
		if (monitorClient != null) {
		    shut_or_switch = true;
		    monitorClient.interruptGetEvents();
		    monitorClient.destroy();
		}
	    } catch (BrokerException ex) {}
        }

        /**
         * Called when the broker being removed is also the monitor's broker. It asks the client
         * for its territory; a mismatch or an error drops the anchor, and the client is then
         * interrupted and destroyed so run rebuilds the monitor elsewhere on its next pass. Errors
         * from the interrupt or destroy are ignored.
         */
        private void pingAndSwitchClusterMonitor() {
	    try {
		if (monitorClient != null) {
		    BrokerCPUtil.printDebug(cname, 
			" - Cluster monitor pinged");
		    try {
			String tname = monitorClient.getTerritoryName();
			if (tname != null && tname.equals(monitor_terr)) {
			    isAnchored = true;
			} else {
                            isAnchored = false;
                            BrokerCPUtil.printDebug(cname,
                                    " - isAnchored = false");
			}
		    } catch (BrokerException ex) {
			isAnchored = false;
			BrokerCPUtil.printDebug(cname,
				" - isAnchored = false");
		    }
		}
		if (!isAnchored) {
		    BrokerCPUtil.printDebug(cname, 
			" - Cluster monitor switch initiated");
		    if (monitorClient != null) {
			shut_or_switch = true;
			monitorClient.interruptGetEvents();
			monitorClient.destroy();
		    }
		} else {
			BrokerCPUtil.printDebug(cname, 
				" - Cluster monitor not switched");
		}
	    } catch (BrokerException ex) {
		
	    }
        }

	/**
	 * Gives broker@host; before any successful attachment both parts are null, so this gives
	 * null@null.
	 */
	public String getMonitorName() {
	    return monitor_broker + "@" + monitor_host;
	}
    }

    /**
     * Shared list of queued jobs, each carrying the BrokerCPThread it is assigned to. The list is
     * guarded by lock; add and resubmitJobs take jobLock while holding lock, and remove takes the
     * job's monitor while holding lock.
     */
    class PendingJobs extends Thread {
	private String cname = "BPJ";
	private Vector  jobs;
	private Object  lock = new Object();

	public PendingJobs() {
	    jobs = new Vector();
	    // As with ClusterMonitor, a wrapping daemon thread named PJ runs this object's run method.
	    Thread t = new Thread(this);
	    t.setDaemon(true);
	    t.setName("PJ");
	    t.start();
	}
	
	/**
	 * Indexes into the live list; an index taken from an earlier size() call can be out of date by
	 * the time get runs.
	 */
	public Object get(int index) {
	    synchronized (lock) {
	        return jobs.get(index);
	    }
	}

	public int size() {
	    synchronized (lock) {
	        return jobs.size();
	    }
	}

	public void remove(Object job) {
	    synchronized (lock) {
		synchronized (job) {
        	    BrokerCPUtil.printDebug(cname, 
		        " - removing job " + job.hashCode());
            	    jobs.removeElement(job);
		}
	    }
	}

	public void add(Object job) {
	    synchronized (lock) {
	            jobs.add(job);
		    BrokerCPUtil.printDebug(cname, 
			" - adding job " + job.hashCode());
		    synchronized (jobLock) {
	                jobLock.notifyAll();
		    }
	    }
	}

	/**
	 * Heartbeat: wakes every waiter on jobLock about every 2 seconds, so anything waiting there
	 * rechecks its work even when no add happens.
	 */
	public void run() {
	    while (!stop_thread) {
		synchronized (jobLock) {
	            BrokerCPUtil.printDebug(cname,
			" - waking up threads to pickup job");
		    jobLock.notifyAll();
		}
		try {
		    Thread.sleep(2000);
		} catch (InterruptedException ex) {}
	    }
	    // A final wake-up after stop_thread so no waiter on jobLock is left blocked once the loop
	    // ends.
	    synchronized (jobLock) {
		jobLock.notifyAll();
	    }
            BrokerCPUtil.printDebug(cname, 
                " - Hmm.. stop_thread issued on PendingJobs");
	}

	// Returns the first pending job assigned to the given BrokerCPThread.
	public BrokerCPJob getFirstJob(BrokerCPThread bt) {
	    // Matches by identity against each job's assigned thread in insertion order; the job stays
	    // in the list until remove is called, so repeated calls return the same job.
	    synchronized (lock) {
        	BrokerCPUtil.printDebug(cname, 
	    	    " - searching for job thread " + bt.getName() + 
			"(" + bt.getDisplayName() + ")");
		for (int i = 0; i < jobs.size(); i++) {
	            BrokerCPJob _job = (BrokerCPJob) jobs.get(i);
        	    BrokerCPUtil.printDebug(cname,
	    		" - job " + _job.hashCode() + " assigned to " + 
			     _job.getCPThread().getName() + "(" +
				_job.getCPThread().getDisplayName() + ")");
		    if (_job.getCPThread() == bt) {
        	        BrokerCPUtil.printDebug(cname,
		    	    " - pending job " + _job.hashCode() + " for " +
			     _job.getCPThread().getName() + "(" +
					bt.getDisplayName() + ")");
		        return _job;
		    }
		}
        	BrokerCPUtil.printDebug(cname,
	                " - NO pending job found " + bt.getName() +
			    "(" + bt.getDisplayName() + ")");
		return null;
	    }
	}

	/**
	 * Moves every job assigned to bt onto the thread of the broker chosen by findNextValidBroker,
	 * chosen afresh for each job. It returns false at the first job with no broker, leaving
	 * earlier jobs moved and later ones still on bt. markBrokerUnavailable clears bt.isAvailable
	 * before calling this.
	 */
	public boolean resubmitJobs(BrokerCPThread bt) throws BrokerException {
	    synchronized (lock) {
		BrokerCPUtil.printDebug(cname, 
			" - searching job(s) assigned to " +
			     bt.getName() + "(" + bt.getDisplayName() + ")");
		int count = 0;
		for (int i = 0; i < jobs.size(); i++) {
		    BrokerCPJob _job = (BrokerCPJob) jobs.get(i);
		    if (_job.getCPThread() == bt) {
		        String key = validBrokers.findNextValidBroker();
		        if (key == null) {
		            BrokerCPUtil.printDebug(cname, 
		        	" - resubmitJobs failed to locate a valid " + 
					"broker! DISASTER");
		    	    return false;
		        }
            		BrokerCPElement be = 
				validBrokers.get(key);
			_job.setCPThread(be.thread);
			count++;
			// The idle flag only changes the log text; the job is reassigned either way.
			if (!be.idle) {
	        	    BrokerCPUtil.printDebug(cname,
	    			" - reassigning job " + _job.hashCode()  +
				    " to " + be.thread.getName() + "(" +
					be.thread.getDisplayName() + ")");
			} else {
	        	    BrokerCPUtil.printDebug(cname,
	    			" - reassigning job " + _job.hashCode()  +
				    " to (later) " + be.thread.getName() + "(" +
					be.thread.getDisplayName() + ")");
			}
		    }
		}
		// Waiters are woken only when at least one job moved.
		if (count > 0) {
	            synchronized (jobLock) {
	                jobLock.notifyAll();
		    }
		}
		BrokerCPUtil.printDebug(cname, 
			" - " + count + " job(s) of " + 
			    bt.getName() + "(" + bt.getDisplayName() + 
				") reassigned");
		return true;
	    }
	}
    }

    /**
     * Picks a broker for this job with findFirstValidBroker, assigns its thread and queues the
     * job, which also notifies jobLock. Callers hold the job's monitor across this call and the
     * following wait(), so a notify on the job cannot slip in between queuing and waiting. Returns
     * false without queuing when no broker is found.
     */
    private boolean submitJob(BrokerCPJob job) throws BrokerException {
        String key = validBrokers.findFirstValidBroker(job);
        if (key == null) {
            BrokerCPUtil.printDebug(cname, " - issueJob failed to locate a valid broker");
 	    return false;
        }
        BrokerCPElement be = validBrokers.get(key);
	job.setCPThread(be.thread);

	pendingJobs.add(job);
	if (be.idle) {
            BrokerCPUtil.printDebug(cname, 
        	" - submitJob " + job.hashCode() + " to " + be.getDisplayName());
	} else {
            BrokerCPUtil.printDebug(cname, 
        	" - submitJob " + job.hashCode()  + " to " + 
		     be.getDisplayName() + " [later]");
	}
        return true;
    }

    /**
     * Like submitJob, but it retries the broker lookup up to MAX_RETRY_COUNT times with a 1-second
     * sleep after each miss, so it gives up after about 3 seconds. It returns at the first broker
     * found.
     */
    private boolean resubmitJob(BrokerCPJob job) throws BrokerException {
	int	retry_count = 0;

	while (retry_count < MAX_RETRY_COUNT) {
            String key = validBrokers.findFirstValidBroker(job);
            if (key == null) {
		retry_count++;
            	BrokerCPUtil.printDebug(cname, " - resubmitJob failed; " +
				"attempt " + retry_count);
		try {
            	    Thread.sleep(1000);
		} catch(InterruptedException ex) {}
            } else {
            	BrokerCPElement be = validBrokers.get(key);
	    	job.setCPThread(be.thread);

	    	pendingJobs.add(job);
	    	if (be.idle) {
            	    BrokerCPUtil.printDebug(cname, " - resubmitJob " + 
			job.hashCode() + " to thread " +
					   be.thread.getName() + 
						"(" + 
					be.thread.getDisplayName() +
						")");
	    	} else {
            	    BrokerCPUtil.printDebug(cname, " - reassignSingleJob " + 
				job.hashCode() + " to thread (later) " +
						be.thread.getName() + 
							"(" + 
						be.thread.getDisplayName() +
							")");
	    	}
            	return true;
	    }
	}
        return false;
    }

    /**
     * Connects a broker that joined or was re-included and starts its thread. The key is name@host
     * exactly as passed, port included if the caller gave one. It refuses a broker already in
     * validBrokers, one older than version 3 (which goes on the ignore list) and one from another
     * territory; each refusal returns false after destroying the new client.
     */
    synchronized boolean markBrokerAvailable(String brokerName, String hostName) throws BrokerException {

	String key = brokerName + "@" + hostName;

        BrokerCPUtil.printDebug(cname, " - new broker " + key +
						" became available");
	BrokerCPElement be = validBrokers.get(key);
	if (be != null) {
BrokerCPUtil.printDebug(cname, " - joining broker " + be.getDisplayName() + " is found on brokers list! DISASTER");
	    return false;
        }

	try {

	    BrokerClient bc = null;
	    try {
	        // Creates a client under the shared id, or reconnects when a client with that id
	        // already exists on the broker.
	        bc = new BrokerClient(hostName, brokerName,
				    id, group, app, descriptor);
	    } catch (BrokerClientExistsException _ex) {
	        bc = BrokerClient.reconnect(hostName, brokerName, id, descriptor);
	    }
	    if (bc.getBrokerVersionNumber() < 3) {
		retryBrokers.add_to_ignore_list(key);
	        try {
	    	    bc.destroy();
	    	    return false;
	        } catch (BrokerException ex) {
		    return false;
	        }
	    }
	    BrokerCPElement e = new BrokerCPElement(new 
			BrokerCPThread(thisClient, bc, thisClient));
	    String tname = bc.getTerritoryName();
	    if (tname == null || !tname.equals(terr_name)) {
        	BrokerCPUtil.printDebug(cname, " - broker " + key + 
				" does not belong to terr: " + terr_name);
	        try {
	    	    bc.destroy();
	        } catch (BrokerException ex) {
	        }
		// The bare name is the part before '@' of getBrokerName(), e.g. b1@hostA:6849 gives b1,
		// matching how excludeBrokers is keyed.
		excludeBrokers.remove(e.getBrokerName().substring(0,
					e.getBrokerName().indexOf("@")));
		e = null;
		return false;
	    }
	    // The broker is listed before its thread starts and before the connection callback fires
	    // with state 2.
	    validBrokers.add(e);
        BrokerCPUtil.printDebug(cname, " - " + e.getDisplayName() + " adding to BL");
	    e.idle = true;
	    e.thread.setName(BrokerCPUtil.nextThreadName());
	    e.thread.start();
	    setConnectState(key, 2);
	    excludeBrokers.remove(e.getBrokerName().substring(0,
					e.getBrokerName().indexOf("@")));
	} catch (BrokerException ex) {
        BrokerCPUtil.printDebug(cname, " - unable to contact joining broker " + key, ex);
	    throw ex;
	}
	return true;
    }

    /**
     * Removes a broker that went down or left. It acts only when the listed thread's own host:port
     * and name equal the arguments exactly, so callers must pass the host with its port. In order:
     * the thread is marked unavailable, its jobs are moved, it leaves validBrokers, it is queued
     * for retry when retry is true, and the monitor is switched if it sat on the same broker.
     */
    synchronized void markBrokerUnavailable(String brokerName,
					String hostName, boolean retry)  {

	String key = brokerName + "@" + hostName;

        BrokerCPUtil.printDebug(cname, " - broker " + key + " down or left the terr");
	BrokerCPElement be = validBrokers.get(key);
	if (be != null) {
	    BrokerCPThread bt = be.thread;
	    String _hostName = bt.brokerHost + ":" + bt.brokerPort;
	    if (!(hostName.equals(_hostName) &&
		    brokerName.equals(bt.brokerName)) ) {
	    } else {
		if (!bt.isAvailable) {
        	    BrokerCPUtil.printDebug(cname, " - " + bt.getDisplayName() +
					    " is already marked unavailable! DISASTER");
		} else {
        	    BrokerCPUtil.printDebug(cname, " - " + bt.getDisplayName() +
					    " marked unavailable!");
		    bt.isAvailable = false;
		}
		try {
		   // Jobs are moved before the broker leaves validBrokers; a false result means at least
		   // one job is still assigned to this thread.
		   if (pendingJobs.resubmitJobs(be.thread)) {
        		BrokerCPUtil.printDebug(cname, " - job(s) resubmit success for " +
					be.thread.getName() + "(" +
					    be.thread.getDisplayName() + ")");
		   } else {
        		BrokerCPUtil.printDebug(cname, " - job(s) resubmit failed for " +
					be.thread.getName() + "(" +
					    be.thread.getDisplayName() + ") DISASTER");
		   }
		} catch (BrokerException ex) {
        	    BrokerCPUtil.printDebug(cname, " - Error in resubmitJobs", ex);
		}
		validBrokers.remove(bt.getBrokerName());
        	BrokerCPUtil.printDebug(cname, " - removed from BL " + bt.getName()
				     + "(" + bt.getDisplayName() + ")");
		if (retry) {
        	    retryBrokers.clean_and_add(be);
        	    BrokerCPUtil.printDebug(cname, 
				" - added to BRL " + bt.getName()
				+ "(" + bt.getDisplayName() + ")");

		}
		// The thread's host is cut at its first dot before comparing with the monitor's host, e.g.
		// hostA.net1 on port 6849 becomes hostA:6849.
		String __hostName = bt.brokerHost.indexOf('.') > 0 ?
					bt.brokerHost.substring(0, bt.brokerHost.indexOf('.')) :
					bt.brokerHost;
		__hostName = __hostName + ":" + bt.brokerPort;
		if (monitor.monitor_host.equals(__hostName) &&
			monitor.monitor_broker.equals(bt.brokerName)) {
        	    BrokerCPUtil.printDebug(cname, " - " + bt.getDisplayName() +
				" also the monitor, initiating switch");
		    monitor.pingAndSwitchClusterMonitor();
		}
	    }
	} else {
	    BrokerCPUtil.printDebug(cname, " - leaving broker is NOT present in the broker list! DISASTER");
	}
    }

	/**
	 * Rejects a null array or any null element before anything is queued; an empty array returns
	 * without doing anything.
	 */
	public void localPublish(BrokerEvent[] events) throws BrokerException {
	if (!connected) {
	    throw new BrokerInvalidClientException(9714, 
				BrokerException.MINOR_INVALID_CLIENT);
	}
	if (events == null) {
	    throw new BrokerNullParameterException(6158, 
				BrokerException.MINOR_NULL_PARAM, "events");
	}
	if (events.length == 0) {
	    return;
        }
        int i = 0;
        for (i = 0; i < events.length; i++) {
	    if (events[i] == null) {
	        throw new BrokerNullParameterException(6159, 
				BrokerException.MINOR_NULL_PARAM, "events[?]");
	    }
	}

	try {
	    // The reply flag is false, so this call waits only for the publish to complete and not for
	    // replies.
	    BrokerCPJob job = new BrokerCPJob(MULTI_PUBLISH_LOCAL, 
						false, events);
	    localPublishInternal(job);
	} catch (BrokerException ex) {
	    throw ex;
	}
    }

	public void localPublish(BrokerEvent event) throws BrokerException {
	if (!connected) {
	    throw new BrokerInvalidClientException(9715, 
				BrokerException.MINOR_INVALID_CLIENT);
	}
	if (event == null) {
	    throw new BrokerNullParameterException(9716, 
		  	BrokerException.MINOR_NULL_PARAM, "event");
	}
	try {
	    BrokerCPJob job = new BrokerCPJob(SINGLE_PUBLISH_LOCAL, 
						false, event);

	    localPublishInternal(job);
	} catch (BrokerException ex) {
	    throw ex;
	}
    }

	/**
	 * Sends the job once and waits; on success it returns at once. The listed error types are
	 * thrown without a retry. Any other failure, or no broker at the first attempt, enters a loop
	 * that resubmits and waits until done, throwing MINOR_NO_BROKER_AVAILABLE once resubmitJob
	 * gives up. After the first attempt the error is not looked at again. An interrupt during a
	 * wait ends the call without an exception.
	 */
	private void localPublishInternal(BrokerCPJob job) throws BrokerException {
	try {
            synchronized (job) {
                if (submitJob(job)) {
        	    BrokerCPUtil.printDebug(cname, " - job submitted wait(" +
            		job.hashCode() + ")");
            	    job.wait();
		    BrokerCPUtil.printDebug(cname, " - job completed wait(" + 
			    job.hashCode() + ")" +
			    " with done = " + job.done);
                }
            }
	    if (job.done)  {
		// the job succeeded on the first attempt
		return;
	    }
	    if (job.error instanceof BrokerInvalidEventException ||
			job.error instanceof BrokerNoPermissionException
			|| job.error instanceof BrokerNullParameterException
			|| job.error instanceof BrokerFailureException
			|| job.error instanceof BrokerCommFailureException
			|| job.error instanceof BrokerProtocolException
			|| job.error instanceof BrokerUnknownEventTypeException
			|| job.error instanceof BrokerInvalidClientIdException) {
			throw job.error;
	    }
	    while (!job.done) {
		BrokerCPUtil.printDebug(cname, " - job failed! reissuing job request");
		// The job's monitor is held across resubmitJob and wait() for the same reason as in the
		// first attempt.
		synchronized (job) {
		    if (!resubmitJob(job)) {
			throw new BrokerClusterPublisherException(9717, 
				BrokerException.MINOR_NO_BROKER_AVAILABLE);
		    }
		    BrokerCPUtil.printDebug(cname, 
			" - job request resubmitted successfully");
		    job.wait(); 	
		}
		BrokerCPUtil.printDebug(cname, " - job completed wait(" +
	    			job.hashCode() + ")" +
                                " with done = " + job.done);
	    }
	} catch (InterruptedException ex) {
	} catch (BrokerClusterPublisherException ex) {
	    throw ex;
	}
    }

	/**
	 * Publishes locally with the reply flag set, then reads replies on the same client that
	 * published, keeping only events whose tag equals job.tag, until one is flagged as the last
	 * reply or the time runs out. With msecs 5000 and a first batch returning after 1200 ms
	 * without the last reply, the next getEvents waits 3800 ms.
	 */
	public BrokerEvent[] localPublishRequestAndWait(BrokerEvent event, int msecs) throws BrokerException {
	if (!connected) {
	    throw new BrokerInvalidClientException(9718, 
				BrokerException.MINOR_INVALID_CLIENT);
	}
	if (event == null) {
	    throw new BrokerNullParameterException(9719, 
		 	BrokerException.MINOR_NULL_PARAM, "event");
	}

	int tag = -1;
	Vector events = new Vector();
	long start_time = 0;
	int time_diff = 0;
	boolean done = false;

	BrokerCPJob job = new BrokerCPJob(
		SINGLE_PUBLISH_LOCAL, true, event);

	try {
	    localPublishInternal(job);
	} catch (BrokerException ex) {
	    throw ex;
	}

	// A job that returned from localPublishInternal without done, for example after an interrupted
	// wait, is reported as a failed operation here.
	if (!job.done) {
	    // illegal state
	    throw new BrokerClusterPublisherException(9720, 
				BrokerException.MINOR_OPERATION_FAILED);
	}

	// This is the winner
	BrokerCPThread bt = job.getCPThread();

	BrokerCPUtil.printDebug(cname, " - published event on " +
					bt.getDisplayName());
        if (msecs > 0) {
           start_time = System.currentTimeMillis();
        }

	time_diff = 0; 
	BrokerEvent[] e = null;
	while (!done) {
	    BrokerCPUtil.printDebug(cname, 
		" - calling getEvents with t(" + (msecs - time_diff) + ") "+
					"on " + bt.getDisplayName());
	    try {
	        // Replies are read from the winning thread's own client, since that is the connection
	        // the request went out on.
	        e = bt.bc.getEvents(MAX_NEVENTS, msecs - time_diff);
	        for (int i = 0; i < e.length; i++) {
		    e[i].toString();
		    if (e[i].getTag() == job.tag) {
		        events.add(e[i]);
		        if (e[i].isLastReply()) {
        	    	    BrokerCPUtil.printDebug(cname, 
				" - got the last reply");
			    done = true;
			    break;
		        }
		    }
	        }
	    } catch (BrokerTimeoutException ex) {
		break;
	    }
	    // With a negative msecs the elapsed-time check is skipped, and the loop ends only on the
	    // last reply or a getEvents timeout.
	    if (msecs >=0) {
	        time_diff  = (int) (System.currentTimeMillis() - start_time);
	        if (time_diff >= msecs) { // timed out 
		    // When the deadline passes, any replies gathered count as success; one publish and
		    // replies.length received events are added to the statistics.
		    if (events.size() > 0) {
	    	        BrokerEvent[] replies = new BrokerEvent[events.size()];
	    	        events.copyInto(replies);
	    	        BrokerCPUtil.printDebug(cname, " - got " +
				replies.length + " replies");

		        lastEventPublishTime = System.currentTimeMillis();
		        numEventsPublished++;
		        lastEventReceiveTime = 
				System.currentTimeMillis();
		        numEventsReceived += replies.length;

		        return replies;
		    } else {
	    	    	BrokerCPUtil.printDebug(cname, " - got timed-out");
		    	throw new BrokerTimeoutException(9721, 
					BrokerException.MINOR_TIMEOUT);
		    }
	        }
	    } 
	}

	if (events.size() > 0) {
	    BrokerEvent[] replies = new BrokerEvent[events.size()];
	    events.copyInto(replies);
	    BrokerCPUtil.printDebug(cname, " - got " + replies.length + " replies");

	    lastEventPublishTime = System.currentTimeMillis();
	    numEventsPublished++;
	    lastEventReceiveTime = System.currentTimeMillis();
	    numEventsReceived += replies.length;

	    return replies;
	}
	throw new BrokerTimeoutException(9722, BrokerException.MINOR_TIMEOUT);
    }

    /**
     * Same checks and flow as the array form of localPublish, but the job kind lets the chosen
     * broker forward the events beyond itself.
     */
    public void publish(BrokerEvent[] events) throws BrokerException {
	if (!connected) {
	    throw new BrokerInvalidClientException(9723, 
				BrokerException.MINOR_INVALID_CLIENT);
	}
	if (events == null) {
	    throw new BrokerNullParameterException(6154, 
				BrokerException.MINOR_NULL_PARAM, "events");
	}
	if (events.length == 0) {
	    return;
	}
	for (int i = 0; i < events.length; i++) {
	    if (events[i] == null) {
		throw new BrokerNullParameterException(6155, 
				BrokerException.MINOR_NULL_PARAM, "events[?]");
	    }
	}

	try {
	    BrokerCPJob job = new BrokerCPJob(MULTI_PUBLISH, 
						false, events);
	    publishInternal(job);
        } catch (BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * Single-event form; the event must be non-null.
     */
    public void publish(BrokerEvent event) throws BrokerException {
	if (!connected) {
	    throw new BrokerInvalidClientException(9724, 
				BrokerException.MINOR_INVALID_CLIENT);
	}
	if (event == null) {
	    throw new BrokerNullParameterException(9725, 
				BrokerException.MINOR_NULL_PARAM, "event");
	}
	try {
	    BrokerCPJob job = new BrokerCPJob(SINGLE_PUBLISH, 
						false, event);
	    publishInternal(job);
        } catch (BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * Same submit, wait, error-filter and resubmit steps as localPublishInternal, used by both
     * publish forms and publishRequestAndWait.
     */
    private void publishInternal(BrokerCPJob job) throws BrokerException {
	try {
            synchronized (job) {
                if (submitJob(job)) {
        	    BrokerCPUtil.printDebug(cname, 
				" - job submitted wait(" +
            			job.hashCode() + ")");
            	    job.wait();
		    BrokerCPUtil.printDebug(cname, 
			" - job completed wait(" +
			    job.hashCode() + ")" +
                                " with done = " + job.done);
                }
            }
	    if (job.done)  {
		// the job succeeded on the first attempt
		return;
	    }
	    if (job.error instanceof BrokerInvalidEventException ||
			job.error instanceof BrokerNoPermissionException
			|| job.error instanceof BrokerNullParameterException
			|| job.error instanceof BrokerFailureException
			|| job.error instanceof BrokerCommFailureException
			|| job.error instanceof BrokerProtocolException
			|| job.error instanceof BrokerUnknownEventTypeException
			|| job.error instanceof BrokerInvalidClientIdException) {
			throw job.error;
	    }
	    while (!job.done) {
		BrokerCPUtil.printDebug(cname, 
			" - job failed! reissuing job request");
		synchronized (job) {
		    if (!resubmitJob(job)) {
			throw new BrokerClusterPublisherException(9726, 
				BrokerException.MINOR_NO_BROKER_AVAILABLE);
		    }
		    BrokerCPUtil.printDebug(cname, 
			" - job request resubmitted successfully");
		    job.wait(); 	
		}
		BrokerCPUtil.printDebug(cname, " - job completed wait(" +
	    			job.hashCode() + ")" +
                                 " with done = " + job.done);
	    }
	} catch (InterruptedException ex) {
	} catch (BrokerClusterPublisherException ex) {
	    throw ex;
	}
    }

    /**
     * Same reply collection as localPublishRequestAndWait: replies are matched by job.tag on the
     * publishing thread's client and counted into the publish and receive statistics.
     */
    public BrokerEvent[] publishRequestAndWait(BrokerEvent event, int msecs) throws BrokerException {
	if (!connected) {
	    throw new BrokerInvalidClientException(9727, 
				BrokerException.MINOR_INVALID_CLIENT);
	}
	if (event == null) {
	    throw new BrokerNullParameterException(9728, 
		 	BrokerException.MINOR_NULL_PARAM, "event");
	}

	int tag = -1;
	Vector events = new Vector();
	long start_time = 0;
	int time_diff = 0;
	boolean done = false;

	BrokerCPJob job = new BrokerCPJob(
		SINGLE_PUBLISH, true, event);

	try {
	    publishInternal(job);
	} catch (BrokerException ex) {
	    throw ex;
	}

	if (!job.done) {
	    // illegal state
	    throw new BrokerClusterPublisherException(9729, 
				BrokerException.MINOR_OPERATION_FAILED);
	}

	// This is the winner
	BrokerCPThread bt = job.getCPThread();

	BrokerCPUtil.printDebug(cname, " - published event on " +
					bt.getDisplayName());
        if (msecs > 0) {
           start_time = System.currentTimeMillis();
        }

	time_diff = 0; 
	BrokerEvent[] e = null;
	while (!done) {
	    BrokerCPUtil.printDebug(cname, 
		" - calling getEvents with t(" + (msecs - time_diff) + ") "+
					"on " + bt.getDisplayName());
	    try {
	        e = bt.bc.getEvents(MAX_NEVENTS, msecs - time_diff);
	        for (int i = 0; i < e.length; i++) {
		    e[i].toString();
		    if (e[i].getTag() == job.tag) {
			events.add(e[i]);
		        if (e[i].isLastReply()) {
        	    	    BrokerCPUtil.printDebug(cname, 
				" - got the last reply");
			    done = true;
			    break;
		        }
		    }
	        }
	    } catch (BrokerTimeoutException ex) {
		break;
	    }
	    // The same deadline arithmetic as in localPublishRequestAndWait applies: the time already
	    // used is subtracted from msecs before the next getEvents.
	    if (msecs >= 0) {
	        time_diff  = (int) (System.currentTimeMillis() - start_time);
	        if (time_diff >= msecs) { // timed out 
		    if (events.size() > 0) {
	                BrokerEvent[] replies = new BrokerEvent[events.size()];
	                events.copyInto(replies);
		        BrokerCPUtil.printDebug(cname, 
				" - got " + replies.length +
				" replies in " + time_diff + " secs");

		        lastEventPublishTime = System.currentTimeMillis();
		        numEventsPublished++;
		        lastEventReceiveTime = System.currentTimeMillis();
		        numEventsReceived += replies.length;

		        return replies;
		    } else {
	    	    	BrokerCPUtil.printDebug(cname, " - got timed-out");
		        throw new BrokerTimeoutException(9730, 
				BrokerException.MINOR_TIMEOUT);
		    }
	        }
	    } 
	}

	if (events.size() > 0) {
	    BrokerEvent[] replies = new BrokerEvent[events.size()];
	    events.copyInto(replies);
	    BrokerCPUtil.printDebug(cname, " - got " + replies.length + " replies");

	    lastEventPublishTime = System.currentTimeMillis();
	    numEventsPublished++;
	    lastEventReceiveTime = System.currentTimeMillis();
	    numEventsReceived += replies.length;

	    return replies;
	}
	throw new BrokerTimeoutException(9731, BrokerException.MINOR_TIMEOUT);
    }

    /**
     * dest_id may be null; a non-null id must pass BrokerPacked.isPrintable. Null or empty event
     * arrays are handled as in publish.
     */
    public void deliver(String dest_id, BrokerEvent[] events) throws BrokerException {
	if (!connected) {
	    throw new BrokerInvalidClientException(9732, 
				BrokerException.MINOR_INVALID_CLIENT);
	}
	if (dest_id != null && !(BrokerPacked.isPrintable(dest_id))) {
	    throw new BrokerInvalidClientIdException(9733, 
				BrokerException.MINOR_INVALID_CLIENT_ID);
	}
	if (events == null) {
	    throw new BrokerNullParameterException(6156, 
				BrokerException.MINOR_NULL_PARAM, "events");
	}
	if (events.length == 0) {
	    return;
	}
	for (int i = 0; i < events.length; i++) {
	    if (events[i] == null) {
		throw new BrokerNullParameterException(6157, 
				BrokerException.MINOR_NULL_PARAM, "events[?]");
	    }
	}

	BrokerCPJob  job = new BrokerCPJob(MULTI_DELIVER, 
				dest_id, false, events);
	try {
	    deliverInternal(job);
        } catch (BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * Single-event delivery with the same dest_id and null checks.
     */
    public void deliver(String dest_id, BrokerEvent event) throws BrokerException {

	if (!connected) {
	    throw new BrokerInvalidClientException(9734, 
				BrokerException.MINOR_INVALID_CLIENT);
	}
	if (dest_id != null && !(BrokerPacked.isPrintable(dest_id))) {
	    throw new BrokerInvalidClientIdException(9735, 
				BrokerException.MINOR_INVALID_CLIENT_ID);
	}
	if (event == null) {
	    throw new BrokerNullParameterException(9736, 
				BrokerException.MINOR_NULL_PARAM, "event");
	}
	try {
	    BrokerCPJob job = new BrokerCPJob(SINGLE_DELIVER, 
				dest_id, false, event);
	    deliverInternal(job);
        } catch (BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * Same steps as publishInternal, except a BrokerClusterPublisherException is tagged with
     * BrokerClusterPublisher.deliver before it is rethrown.
     */
    private void deliverInternal(BrokerCPJob job) throws BrokerException {
	try {
            synchronized (job) {
                if (submitJob(job)) {
        	    BrokerCPUtil.printDebug(cname, 
				" - job submitted wait(" +
            			job.hashCode() + ")");
            	    job.wait();
		    BrokerCPUtil.printDebug(cname, 
			" - job completed wait(" +
			    job.hashCode() + ")" +
                                " with done = " + job.done);
                }
            }
	    if (job.done)  {
		// the job succeeded on the first attempt
		return;
	    }
	    if (job.error instanceof BrokerInvalidEventException ||
			job.error instanceof BrokerNoPermissionException
			|| job.error instanceof BrokerNullParameterException
			|| job.error instanceof BrokerFailureException
			|| job.error instanceof BrokerCommFailureException
			|| job.error instanceof BrokerProtocolException
			|| job.error instanceof BrokerUnknownEventTypeException
			|| job.error instanceof BrokerInvalidClientIdException) {
			throw job.error;
	    }
	    while (!job.done) {
		BrokerCPUtil.printDebug(cname, 
			" - job failed! reissuing job request");
		synchronized (job) {
		    if (!resubmitJob(job)) {
			throw new BrokerClusterPublisherException(9737, 
				BrokerException.MINOR_NO_BROKER_AVAILABLE);
		    }
		    BrokerCPUtil.printDebug(cname, 
			" - job request resubmitted successfully");
            	    job.wait();
		}
		BrokerCPUtil.printDebug(cname, " - job completed wait(" +
	    			job.hashCode() + ")" +
                                 " with done = " + job.done);
	    }
	} catch (InterruptedException ex) {
	} catch (BrokerClusterPublisherException ex) {
	    ex.tag("BrokerClusterPublisher.deliver");
	    throw ex;
	}
    }

    /**
     * Delivers with the reply flag set and collects the tagged replies like publishRequestAndWait,
     * but counts the result in the delivery statistics instead of the publish ones.
     */
    public BrokerEvent[] deliverRequestAndWait(String dest_id, BrokerEvent event, int msecs) throws BrokerException {

	if (!connected) {
	    throw new BrokerInvalidClientException(9738, 
				BrokerException.MINOR_INVALID_CLIENT);
	}
	if (dest_id != null && !(BrokerPacked.isPrintable(dest_id))) {
	    throw new BrokerInvalidClientIdException(9739, 
				BrokerException.MINOR_INVALID_CLIENT_ID);
	}
	if (event == null) {
	    throw new BrokerNullParameterException(9740, 
		 	BrokerException.MINOR_NULL_PARAM, "event");
	}

	int tag = -1;
	Vector events = new Vector();
	long start_time = 0;
	int time_diff = 0;
	boolean done = false;

	BrokerCPJob job = new BrokerCPJob(
		SINGLE_DELIVER, dest_id, true, event);

	try {
	    deliverInternal(job);
	} catch (BrokerException ex) {
	    throw ex;
	}

	if (!job.done) {
	    // illegal state
	    throw new BrokerClusterPublisherException(9741, 
				BrokerException.MINOR_OPERATION_FAILED);
	}

	// This is the winner
	BrokerCPThread bt = job.getCPThread();

	BrokerCPUtil.printDebug(cname, " - published event on " +
					bt.getDisplayName());
        if (msecs > 0) {
           start_time = System.currentTimeMillis();
        }

	time_diff = 0; 
	BrokerEvent[] e = null;
	while (!done) {
	    BrokerCPUtil.printDebug(cname, 
		" - calling getEvents with t(" + (msecs - time_diff) + ") "+
					"on " + bt.getDisplayName());
	    try {
	        e = bt.bc.getEvents(MAX_NEVENTS, msecs - time_diff);
	        for (int i = 0; i < e.length; i++) {
		    e[i].toString();
		    if (e[i].getTag() == job.tag) {
			events.add(e[i]);
		        if (e[i].isLastReply()) {
        	    	    BrokerCPUtil.printDebug(cname, 
				" - got the last reply");
			    done = true;
			    break;
		        }
		    }
	        }
	    } catch (BrokerTimeoutException ex) {
		break;
	    }
	    if (msecs >= 0) {
	        time_diff  = (int) (System.currentTimeMillis() - start_time);
	        if (time_diff >= msecs) { // timed out 
		    if (events.size() > 0) {
	                BrokerEvent[] replies = new BrokerEvent[events.size()];
	                events.copyInto(replies);
		        BrokerCPUtil.printDebug(cname, 
				" - got " + replies.length +
				" replies in " + time_diff + " secs");

		        lastEventDeliverTime = System.currentTimeMillis();
		        numEventsDelivered++;
		        lastEventReceiveTime = System.currentTimeMillis();
		        numEventsReceived += replies.length;

		        return replies;
		    } else {
	    	    	BrokerCPUtil.printDebug(cname, " - got timed-out");
		        throw new BrokerTimeoutException(9742, 
				BrokerException.MINOR_TIMEOUT);
		    }
	        }
	    } 
	}

	if (events.size() > 0) {
	    BrokerEvent[] replies = new BrokerEvent[events.size()];
	    events.copyInto(replies);
	    BrokerCPUtil.printDebug(cname, " - got " + replies.length + " replies");

	    lastEventDeliverTime = System.currentTimeMillis();
	    numEventsDelivered++;
	    lastEventReceiveTime = System.currentTimeMillis();
	    numEventsReceived += replies.length;

	    return replies;
	}
	throw new BrokerTimeoutException(9743, BrokerException.MINOR_TIMEOUT);
    }

    /**
     * Used by newOrReconnect and reconnect, which fill the fields directly; the PendingJobs thread
     * is already running once this returns.
     */
    BrokerClusterPublisher() { }

    /**
     * Checks the required arguments, stores them, builds the descriptors and connects to every
     * broker with CREATE_NEW; any BrokerException is tagged BrokerClient and rethrown.
     */
    public BrokerClusterPublisher(String broker_host, 
				      String broker_name, 
				  String client_id, 
				  String client_group, 
			      String app_name,
                              BrokerConnectionDescriptor desc,
			          BrokerConnectionDescriptor mon_desc)
			              throws BrokerException {
        try {
            if (broker_host == null) {
                throw new BrokerNullParameterException(9744, 
					BrokerException.MINOR_NULL_PARAM, 
						    "broker_host");
            }
            if (client_group == null) {
                throw new BrokerNullParameterException(9745, 
					BrokerException.MINOR_NULL_PARAM, 
						    "client_group");
            }
            if (app_name == null) {
                throw new BrokerNullParameterException(9746, 
					BrokerException.MINOR_NULL_PARAM, 
						    "app_name");
            }
            // An empty client id is rejected the same way as a null one.
            if ((client_id == null) || (client_id.length() < 1)) {
                throw new BrokerNullParameterException(9747, 
					BrokerException.MINOR_NULL_PARAM, 
						    "client_id");
            }
            
	    host_name = broker_host;
	    broker = broker_name;
	    id = client_id;
	    group = client_group;
	    app = app_name;

	    initDescriptor(desc, mon_desc);
            initClient(CREATE_NEW);
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient");
	    throw ex;
	}
    }

    /**
     * Same checks as the constructor, but it uses NEW_OR_RECONNECT so existing clients with this
     * id are reused where a broker still has them.
     */
    public static BrokerClusterPublisher newOrReconnect(String broker_host, String broker_name, String client_id, String client_group, String app_name, BrokerConnectionDescriptor desc, BrokerConnectionDescriptor mon_desc) throws BrokerException {

	try {
	    if (broker_host == null) {
		throw new BrokerNullParameterException(9748, 
					BrokerException.MINOR_NULL_PARAM, 
						"broker_host");
	    }
	    if (client_group == null) {
		throw new BrokerNullParameterException(9749, 
					BrokerException.MINOR_NULL_PARAM, 
						"client_group");
	    }
	    if (app_name == null) {
		throw new BrokerNullParameterException(9750, 
					BrokerException.MINOR_NULL_PARAM, 
						"app_name");
	    }
	    if ((client_id == null) || (client_id.length() < 1)) {
		throw new BrokerNullParameterException(9751, 
					BrokerException.MINOR_NULL_PARAM, 
						"client_id");
	    }

	    BrokerClusterPublisher bcp = new BrokerClusterPublisher();
            bcp.host_name = broker_host;
            bcp.broker = broker_name;
            bcp.id = client_id;
            bcp.group = client_group;
            bcp.app = app_name;

            bcp.initDescriptor(desc, mon_desc);
            bcp.initClient(NEW_OR_RECONNECT);
	    return bcp;
	} catch (BrokerException ex) {
	    ex.tag("BrokerClusterPublisher.newOrReconnect");
	    throw ex;
	}


    }

    /**
     * Same checks, but RECONNECT makes initClient fail unless every broker in the territory still
     * holds a client with this id.
     */
    public static BrokerClusterPublisher reconnect(String broker_host, String broker_name, String client_id, String client_group, String app_name, BrokerConnectionDescriptor desc, BrokerConnectionDescriptor mon_desc) throws BrokerException {

	try {
	    if (broker_host == null) {
		throw new BrokerNullParameterException(9752, 
					BrokerException.MINOR_NULL_PARAM, 
						"broker_host");
	    }
	    if (client_group == null) {
		throw new BrokerNullParameterException(9753, 
					BrokerException.MINOR_NULL_PARAM, 
						"client_group");
	    }
	    if (app_name == null) {
		throw new BrokerNullParameterException(9754, 
					BrokerException.MINOR_NULL_PARAM, 
						"app_name");
	    }
	    if ((client_id == null) || (client_id.length() < 1)) {
		throw new BrokerNullParameterException(9755, 
					BrokerException.MINOR_NULL_PARAM, 
						"client_id");
	    }

	    BrokerClusterPublisher bcp = new BrokerClusterPublisher();
            bcp.host_name = broker_host;
            bcp.broker = broker_name;
            bcp.id = client_id;
            bcp.group = client_group;
            bcp.app = app_name;

            bcp.initDescriptor(desc, mon_desc);
            bcp.initClient(RECONNECT);

	    return bcp;
	} catch (BrokerException ex) {
	    ex.tag("BrokerClusterPublisher.reconnect");
	    throw ex;
	}
    }

    /**
     * Builds new descriptors from the given ones, or defaults when null, and turns off automatic
     * reconnect and connection sharing on both, plus state sharing on the monitor's. With
     * automatic reconnect off, a lost broker comes back as an exception that the job and monitor
     * paths react to.
     */
    private void initDescriptor(BrokerConnectionDescriptor desc, BrokerConnectionDescriptor mon_desc)
							 throws BrokerException {

        if (desc != null) {
            descriptor = new BrokerConnectionDescriptor(desc);
        } else {
            descriptor = new BrokerConnectionDescriptor();
        }
        descriptor.setAutomaticReconnect(false);
        descriptor.setConnectionShare(false);

        if (mon_desc != null) {
            mdescriptor  = new BrokerConnectionDescriptor(mon_desc);
        } else {
            mdescriptor = new BrokerConnectionDescriptor();
        }
        mdescriptor.setAutomaticReconnect(false);
        mdescriptor.setStateShare(false);
        mdescriptor.setConnectionShare(false);

    }

    /**
     * validBrokers and retryBrokers must exist before the ClusterMonitor is built, because its
     * loop thread may call createNewMonitor at once. The territory's brokers come from the
     * monitor; one client per broker is made according to connect_mode. The second loop starts the
     * threads only after every client exists, so a failure part way leaves no thread started and
     * cleanup destroys what was made.
     */
    private void initClient(int connect_mode) throws BrokerException {
	try {
		
	    thisClient = this;
	    conn_mode = connect_mode;

	    validBrokers = new BrokerCPValidBrokers(this);
	    retryBrokers = new BrokerCPRetryBrokers(this);
	    monitor = new ClusterMonitor(host_name, broker, mdescriptor);
	    terr_name = monitor.getTerritoryName();
	    if (terr_name == null) { // Could not get territory
		throw new BrokerNotInTerritoryException(9756, 
				BrokerException.MINOR_NOT_IN_TERRITORY);
	    }

	    BrokerInfo[] bi = monitor.getBrokersInTerritory();
	    int result_mode = 0;

	    for (int i = 0; i < bi.length; i++) {
		BrokerClient bc = null;
		// NEW_OR_RECONNECT tries a reconnect first and creates the client only on
		// BrokerInvalidClientIdException; other errors end initClient.
		if (connect_mode ==  NEW_OR_RECONNECT) {
		    try {
	        	bc = BrokerClient.reconnect(bi[i].broker_host,
				    bi[i].broker_name, id, descriptor);
			result_mode = RECONNECT;
		    } catch (BrokerInvalidClientIdException ex1) {
	                if (descriptor == null) {
	                    descriptor = new BrokerConnectionDescriptor();
	                }
	                bc = new BrokerClient(bi[i].broker_host,
				    bi[i].broker_name, id, group, app, 
						descriptor);
			result_mode = CREATE_NEW;
		    }
		} else if (connect_mode == RECONNECT) {
		    bc = BrokerClient.reconnect(bi[i].broker_host,
	                       bi[i].broker_name, id, descriptor);
		    result_mode = RECONNECT;
		} else {
	            if (descriptor == null) {
	                descriptor = new BrokerConnectionDescriptor();
	            }
	            bc = new BrokerClient(bi[i].broker_host,
				    bi[i].broker_name, id, group, app, 
						descriptor);
		    result_mode = CREATE_NEW;
		}

	        BrokerCPElement e = new BrokerCPElement(new 
			BrokerCPThread(thisClient, bc, thisClient));
	        validBrokers.add(e);
	    }

	    // The key is rebuilt with the default port when the territory host has none, e.g. b1@hostA
	    // becomes b1@hostA:6849, and must equal the element's name in validBrokers.
	    for (int i = 0; i < bi.length; i++) {
		String key = bi[i].broker_name + "@" + bi[i].broker_host;
		if (key.indexOf(":") < 0) {
		    key = key + ":6849";
		}
	        BrokerCPElement e = validBrokers.get(key);
	        e.idle = true;
	        e.thread.setName(BrokerCPUtil.nextThreadName());
	        e.thread.start();
	        // No connection callback can be registered yet, because registerConnectionCallback
	        // needs connected to be true, so at start-up this call only logs.
	        setConnectState(key, 2);
	    	BrokerCPUtil.printDebug(cname, " - New broker thread for: " +
					  e.thread.getDisplayName());
	    }
	    connected = true;
	    createTime = System.currentTimeMillis();
	} catch (BrokerException ex) {
	    cleanup();
	    throw ex;
	}
    }

    /**
     * Teardown after a failed initClient: stops both loops, destroys every available client while
     * ignoring errors, marks the publisher disconnected and shuts down the monitor.
     */
    void cleanup() {
	stop_thread = true;
	BrokerCPElement[] be = validBrokers.getAll();
	if (be != null && be.length > 0) {
	    for (int i = 0; i < be.length; i++) {
		if (be[i] != null) {
		    BrokerCPThread bt = be[i].thread;
		    if (bt.isAvailable) {
		        try {
		    	    if (bt.bc != null) {
		                bt.bc.destroy();
			    }
			} catch (BrokerException ex) {
			    BrokerCPUtil.printDebug(cname, 
					" - unable to disconnect client", ex);
			}
		    }
		}
	    }
	}
	BrokerCPUtil.printDebug(cname, " - cleaned up cluster publisher");

	connected = false;

	if (monitor != null) {
	    monitor.shutdownClusterMonitor();
	}
    }
 
    /**
     * Disconnects each available client; the first failure is rethrown after stop_thread is
     * already set, leaving connected true and the monitor running. An empty broker list is also
     * reported as an invalid client.
     */
    public void disconnect() throws BrokerException {
	if (!connected) {
	    throw new BrokerInvalidClientException( 9757,
				    BrokerException.MINOR_INVALID_CLIENT);
	}
	stop_thread = true;
	BrokerCPElement[] be = validBrokers.getAll();
	if (be != null && be.length > 0) {
	    for (int i = 0; i < be.length; i++) {
		if (be[i] != null) {
		    BrokerCPThread bt = be[i].thread;
		    if (bt.isAvailable) {
			try {
			    if (bt.bc != null) {
				bt.bc.disconnect();
			    }
			} catch (BrokerException ex) {
			    BrokerCPUtil.printDebug(cname, 
					" - unable to disconnect client", ex);
			    throw ex;
			}
		    }
		}
	    }
	    BrokerCPUtil.printDebug(cname, " - disconnected cluster publisher");
	    connected = false;
	    if (monitor != null) {
		monitor.shutdownClusterMonitor();
	    }
	} else {
	    throw new BrokerInvalidClientException( 9758,
				    BrokerException.MINOR_INVALID_CLIENT);
	}
    }

    /**
     * Like disconnect, but each client is destroyed instead of disconnected, with the same
     * stop-on-first-error behaviour.
     */
    public void destroy() throws BrokerException {
	if (!connected) {
	    throw new BrokerInvalidClientException( 9759,
				    BrokerException.MINOR_INVALID_CLIENT);
	}
	stop_thread = true;
	BrokerCPElement[] be = validBrokers.getAll();
	if (be != null && be.length > 0) {
	    for (int i = 0; i < be.length; i++) {
		if (be[i] != null) {
		    BrokerCPThread bt = be[i].thread;
		    if (bt.isAvailable) {
			try {
			    if (bt.bc != null) {
				bt.bc.destroy();
			    }
			} catch (BrokerException ex) {
			    BrokerCPUtil.printDebug(cname, 
					" - unable to destroy client", ex);
			    throw ex;
			}
		    }
		}
	    }
	    BrokerCPUtil.printDebug(cname, " - destroyed cluster publisher");
	    connected = false;
	    if (monitor != null) {
		monitor.shutdownClusterMonitor();
	    }
	} else {
	    throw new BrokerInvalidClientException( 9760,
				    BrokerException.MINOR_INVALID_CLIENT);
	}
    }

    public void registerSelectionCallback(BrokerCPSelectionCallback obj, Object client_data) throws BrokerException {

	if (!connected) {
	    throw new BrokerInvalidClientException(9761, 
				BrokerException.MINOR_INVALID_CLIENT);
	}
	if (obj == null) {
	    throw new BrokerNullParameterException(9762, 
				BrokerException.MINOR_NULL_PARAM, "obj");
	}
        // Swapped under the publisher's lock, which markBrokerAvailable and markBrokerUnavailable
        // also hold.
        synchronized (this) {
            sel_cb_obj = null;
            sel_cb_data = null;

	    BrokerCPUtil.printDebug(cname, 
			" - selection cb registered");

            sel_cb_obj = obj;
            sel_cb_data = client_data;

	}
    }

    public void cancelSelectionCallback() throws BrokerException {
	if (!connected) {
	    throw new BrokerInvalidClientException(9763, 
				BrokerException.MINOR_INVALID_CLIENT);
	}
        synchronized (this) {

	    BrokerCPUtil.printDebug(cname, 
			" - selection cb cancelled");

            sel_cb_obj = null;
            sel_cb_data = null;
	}
    }

    /**
     * Once set, the callback receives every later connection state change passed to
     * setConnectState.
     */
    public void registerConnectionCallback(BrokerCPConnectionCallback obj, Object client_data) throws BrokerException {
	if (!connected) {
	    throw new BrokerInvalidClientException(9764, 
				BrokerException.MINOR_INVALID_CLIENT);
	}
	if (obj == null) {
	    throw new BrokerNullParameterException(9765, 
				BrokerException.MINOR_NULL_PARAM, "obj");
	}
        synchronized (this) {
            conn_cb_obj = null;
            conn_cb_data = null;

	    BrokerCPUtil.printDebug(cname, 
			" - conn cb registered");

            conn_cb_obj = obj;
            conn_cb_data = client_data;

	}
    }

    public void cancelConnectionCallback() throws BrokerException {
	if (!connected) {
	    throw new BrokerInvalidClientException(9766, 
				BrokerException.MINOR_INVALID_CLIENT);
	}
        synchronized (this) {
	    BrokerCPUtil.printDebug(cname, 
				" - conn cb cancelled");
            conn_cb_obj = null;
            conn_cb_data = null;
        }
    }

    // Test to see if the brokername@hostname 
    // is in validBrokers.  if yes, remove it and mark them unavailable. 
    // if not, check if the broker is in retryBrokers.
    //	If it is in retryBrokers, remove it.
    // Add that entry to excludeBrokers.
    public void excludeBroker(String brokerName) throws BrokerException {
        // Brokers named as name@host or name@host:port; the name must contain '@'. For
        // b1@hostA:7000 the parts are b1, hostA and 7000; for b1@hostA the port stays null and the
        // lookup key becomes b1@hostA:6849.
        if (!connected) {
            throw new BrokerInvalidClientException(9767, 
                                BrokerException.MINOR_INVALID_CLIENT);
        }
        synchronized (this) {
	   BrokerCPElement[] be = validBrokers.getAll();
	   // At least two valid brokers are required, so the last one can never be excluded.
	   if (be == null || (be != null && be.length <= 1)) {
		throw new BrokerClusterPublisherException(9768,
					BrokerException.MINOR_CANNOT_EXCLUDE_LAST_CLIENT);
	   }
	   String broker_name = null;
	   String host_name = null;
	   String port_num = null;
	   String brokerNameWithPort = brokerName +
				     (brokerName.indexOf(":") < 0 ? ":6849" : "");
	   broker_name = brokerName.substring(0, brokerName.indexOf("@"));
	   if (brokerName.indexOf(":") > 0) {
	       host_name = 
			brokerName.substring(brokerName.indexOf("@") + 1, 
						brokerName.indexOf(":"));
	       port_num  =
                        brokerName.substring(brokerName.indexOf(":") + 1,
                                                brokerName.length());
	    } else {
               host_name = brokerName.substring(brokerName.indexOf("@") + 1,
                                                brokerName.length());
            }
	    // A broker in validBrokers is taken down without a retry entry; one only waiting in
	    // retryBrokers is simply dropped. Either way its bare name is mapped to the key in
	    // excludeBrokers.
	    String key  = validBrokers.isFound(brokerNameWithPort);
	    if (key != null) {
		BrokerCPUtil.printDebug(cname, 
			" - broker " + key + " found in " +
				"validBroker list");
	    	BrokerCPUtil.printDebug(cname, " - excluding broker " + 
					broker_name + " on host " + host_name);
		markBrokerUnavailable(broker_name, 
			host_name + (port_num != null ? ":" + port_num : ""), 
								false); 
		validBrokers.remove(key);
		excludeBrokers.put(broker_name, key);
	    } else {
		key = retryBrokers.isFound(brokerNameWithPort);
		if (key == null) {
		    BrokerCPUtil.printDebug(cname, " - broker " + key + 
				" is not found " + " in any list");
		    throw new BrokerClusterPublisherException(9769, 
				BrokerException.MINOR_NOT_IN_CP_POOL, brokerName);
		} else {
		    BrokerCPUtil.printDebug(cname, " - broker " + key + 
				" found in " + "retryBroker list");
		    retryBrokers.remove(key);
		    excludeBrokers.put(broker_name, key);
		}
	    }
	}
    }

    /**
     * Reverses excludeBroker using the same name@host[:port] parsing. The bare name must be in
     * excludeBrokers and the broker must be in neither validBrokers nor retryBrokers, else it
     * throws; then markBrokerAvailable reconnects it.
     */
    public void includeBroker(String brokerName) throws BrokerException {
        if (!connected) {
            throw new BrokerInvalidClientException(9770, 
                                BrokerException.MINOR_INVALID_CLIENT);
        }
        synchronized (this) {
	   String broker_name = null;
	   String host_name = null;
	   String port_num = null;
	   String brokerNameWithPort = brokerName + 
				     (brokerName.indexOf(":") < 0 ? ":6849" : "");
	   broker_name = brokerName.substring(0, brokerName.indexOf("@"));
	   if (brokerName.indexOf(":") > 0) {
	       host_name = 
			brokerName.substring(brokerName.indexOf("@") + 1, 
						brokerName.indexOf(":"));
	       port_num  = 
			brokerName.substring(brokerName.indexOf(":") + 1, 
					        brokerName.length());
	    } else {
	       host_name = brokerName.substring(brokerName.indexOf("@") + 1, 
							brokerName.length());
	    }
	    if (excludeBrokers.get(broker_name) == null) {
		BrokerCPUtil.printDebug(cname, " - broker " + brokerName
					+ " is not on the excluded list");

		throw new BrokerClusterPublisherException(9771, 
				BrokerException.MINOR_BROKER_NOT_EXCLUDED, brokerName);

	    } else {
		// found it in exclusion 
		String key  = validBrokers.isFound(brokerNameWithPort);
		if (key != null) {
  		    BrokerCPUtil.printDebug(cname, " - broker " + key + 
				" is found " + " in validBroker list - error");
		    throw new BrokerClusterPublisherException(9772, 
					BrokerException.MINOR_FOUND_IN_CP_POOL, brokerName);
		} else {
            	    key  = retryBrokers.isFound(brokerNameWithPort);
		    if (key != null) {
  			BrokerCPUtil.printDebug(cname, " - broker " + key + 
				" is found " + " in retryBroker list - error");
			throw new BrokerClusterPublisherException(9773, 
					BrokerException.MINOR_FOUND_IN_CP_POOL, brokerName);
		    }
		}
		BrokerCPUtil.printDebug(cname, " - including " + 
					broker_name + " on " + host_name);
		try {
                    BrokerCPUtil.printDebug(cname, " - including broker " + 
					broker_name + " on host " + host_name);
		    markBrokerAvailable(broker_name, 
		       host_name + (port_num != null ? ":" + port_num : "")); 
                    // Runs whenever markBrokerAvailable returns without throwing, whether it
                    // returned true or false.
                    excludeBrokers.remove(broker_name);
        	} catch (BrokerException ex) {
	    	    BrokerCPUtil.printDebug(cname, " - error occured while  marking " +
				"broker available", ex);
		    throw ex;
		}
	    }
	}
    }

    /**
     * Delegates to the monitor, which answers null while it is unanchored.
     */
    BrokerInfo[] getBrokersInTerritory() {
	if (monitor != null) {
	    return monitor.getBrokersInTerritory();
	} else {
	    return null;
	}
    }

    void setConnectState(String conn_name, int state)  {

	BrokerCPUtil.printDebug(cname,
				" - connection state changed " + state + " on " + conn_name);
	setConnectStateInternal(conn_name, state);
    }
		
    /**
     * Reads the callback and its data into locals first, so a concurrent cancel cannot null them
     * between the check and the call. The callback runs on the caller's thread, and a state of 0
     * is never passed on.
     */
    private void setConnectStateInternal(String conn_name, int state) {
	BrokerCPConnectionCallback cb_obj = conn_cb_obj;
	Object cb_data = conn_cb_data;
	int cb_state = state;


	if( cb_obj == null) {
	    return;
	}
	if (conn_name == null) {
	    return;
	}
	if (cb_state != 0) {
	    BrokerCPUtil.printDebug(cname, 
			" - invoking conn cb with " + 
				cb_state + " on " + conn_name);
	    cb_obj.handleConnectionChange(this, cb_state, 
						    conn_name, cb_data);
	}
    }

    /**
     * Returns the raw client of whichever broker findNextValidBroker picks; throws
     * MINOR_NO_BROKER_AVAILABLE when none is found.
     */
    BrokerClient getBrokerClient() throws BrokerException {
	String key = validBrokers.findNextValidBroker();
        if (key == null) {
            BrokerCPUtil.printDebug(cname, " - getBrokerClient failed to locate a valid broker");
 	    throw new BrokerClusterPublisherException(9774,
				BrokerException.MINOR_NO_BROKER_AVAILABLE);
        }
        BrokerCPElement be = validBrokers.get(key);
	return be.thread.bc;
    }

    public String getClientGroup() {
	return group;
    }

    public String getClientId() {
	return id;
    }

    public String getMonitorClientId() {
	return  "CPM-" + id;
    }

    public boolean isConnected() {
	return connected;
    }

    public String getApplicationName() {
	return app;
    }

    /**
     * The answer comes from a single valid broker's client.
     */
    public boolean canPublish(String event_type_name) throws BrokerException {
	if (!connected) {
            throw new BrokerInvalidClientException(9775, BrokerException.MINOR_INVALID_CLIENT);
        }
        String key = validBrokers.findNextValidBroker();
        if (key == null) {
            BrokerCPUtil.printDebug(cname, " - canPublish failed to locate a valid broker");
 	    throw new BrokerClusterPublisherException(9776,
				BrokerException.MINOR_NO_BROKER_AVAILABLE);
        }
        BrokerCPElement be = validBrokers.get(key);
	BrokerCPThread thread = be.thread;
	return thread.bc.canPublish(event_type_name);
    }

    /**
     * Names come from one broker's client, chosen the same way as in canPublish.
     */
    public String[] getCanPublishNames() throws BrokerException {
	if (!connected) {
            throw new BrokerInvalidClientException(9777, BrokerException.MINOR_INVALID_CLIENT);
        }
        String key = validBrokers.findNextValidBroker();
        if (key == null) {
            BrokerCPUtil.printDebug(cname, " - getCanPublishNames failed to locate a valid broker");
 	    throw new BrokerClusterPublisherException(9778,
				BrokerException.MINOR_NO_BROKER_AVAILABLE);
        }
        BrokerCPElement be = validBrokers.get(key);
	BrokerCPThread thread = be.thread;
	return thread.bc.getCanPublishNames();
    }

    /**
     * Asks one valid broker's client for the territory name instead of using terr_name.
     */
    public String getTerritoryName() throws BrokerException {
	if (!connected) {
            throw new BrokerInvalidClientException(9779, BrokerException.MINOR_INVALID_CLIENT);
        }
        String key = validBrokers.findNextValidBroker();
        if (key == null) {
            BrokerCPUtil.printDebug(cname, " - getTerritoryName failed to locate a valid broker");
 	    throw new BrokerClusterPublisherException(9780,
				BrokerException.MINOR_NO_BROKER_AVAILABLE);
        }
        BrokerCPElement be = validBrokers.get(key);
	BrokerCPThread thread = be.thread;
	return thread.bc.getTerritoryName();
    }

    public String getLastUsed() {
	return lastUsed;
    }

    public String toString() {
	try {
	    BrokerEvent info = getClusterPublisherInfo();
	    return info.toString();
	} catch (BrokerException ex) {
	    return null;
	}
    }

    /**
     * Always fills the id, group, application and connected fields; the callback flags, monitor
     * name, broker list and exclusions are added only while connected. Null broker fields become
     * empty strings.
     */
    public BrokerEvent getClusterPublisherInfo() throws BrokerException {
	try {
	    BrokerEvent event = new BrokerEvent(null, "ClusterPublisherInfo");

	    event.setUCStringField("client_id", id); 
	    event.setUCStringField("client_group", group); 
	    event.setUCStringField("app_name", app);
	    event.setBooleanField("is_connected", connected);

	    if (!connected) {
		return event;
	    }

	    event.setBooleanField("connection_callback", (conn_cb_obj != null));
	    event.setBooleanField("selection_callback", (sel_cb_obj != null));

	    if (monitor != null) {
		event.setUCStringField("monitor_client", monitor.getMonitorName());
	    } else {
		event.setUCStringField("monitor_client", "");
	    }

	    BrokerInfo[] bi = validBrokers.getAllAsBrokerInfo();
	    BrokerEvent[] brevents = new BrokerEvent[bi.length];
	    for (int i = 0; i < bi.length; i++) {
		brevents[i] = new BrokerEvent(null, "broker_info");
		if (bi[i].broker_host == null) {
		    brevents[i].setUCStringField("broker_host", "");
		} else {
		    brevents[i].setUCStringField("broker_host", bi[i].broker_host);
		}
		if (bi[i].broker_name == null) {
		    brevents[i].setUCStringField("broker_name", "");
		} else {
		    brevents[i].setUCStringField("broker_name", bi[i].broker_name);
		}
		if (bi[i].description == null) {
		    brevents[i].setUCStringField("description", "");
		} else {
		    brevents[i].setUCStringField("description", bi[i].description);
		}
		if (bi[i].territory_name == null) {
		    brevents[i].setUCStringField("territory_name", "");
		} else {
		    brevents[i].setUCStringField("territory_name", bi[i].territory_name);
		}
	    }
	    event.setStructSeqFieldFromEvents("brokers",0, 0, brevents.length, brevents);

	    // The values stored here are the excluded keys, not the bare names used as map keys.
	    String[] excluded = new String[excludeBrokers.size()];
	    excludeBrokers.values().toArray(excluded);
	    event.setUCStringSeqField("exclude_brokers",0,0, excluded.length, excluded);

	    return event;
	} catch (BrokerException ex) {
	    ex.tag("BrokerClusterPublisher.getClusterPublisherInfo");
	    throw ex;
	}
    }
    /**
     * numClients reports the current size of validBrokers. A time that was never recorded is
     * written as an all-zero BrokerDate instead of being left out.
     */
    public BrokerEvent getClusterPublisherStats() throws BrokerException {
	if (!connected) {
	    throw new BrokerInvalidClientException(9781, BrokerException.MINOR_INVALID_CLIENT);
	}

	try {
	    if (!connected) {
		    throw new BrokerInvalidClientException(9782, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    BrokerEvent event = new BrokerEvent(null, "ClusterPublisherStats");

            BrokerInfo[] bi = validBrokers.getAllAsBrokerInfo();
	    event.setDateField("createTime", new BrokerDate(new Date(createTime), false)); 
	    event.setIntegerField("numClients", bi.length);
	    event.setIntegerField("numExcludedBrokers", excludeBrokers.size());
	    event.setIntegerField("numEventsPublished", numEventsPublished);
	    if (lastEventPublishTime != 0) {
	        event.setDateField("lastEventPublishTime", 
		    new BrokerDate(new Date(lastEventPublishTime), false)); 
	    } else {
	        event.setDateField("lastEventPublishTime", 
					new BrokerDate(0,0,0,0,0,0,0)); 
	    } 
	    event.setIntegerField("numEventsDelivered", numEventsDelivered);
	    if (lastEventDeliverTime != 0) {
		event.setDateField("lastEventDeliverTime", 
		    new BrokerDate(new Date(lastEventDeliverTime), false)); 
	    } else {
	        event.setDateField("lastEventDeliverTime", 
					new BrokerDate(0,0,0,0,0,0,0)); 
	    } 
	    event.setIntegerField("numEventsReceived", numEventsReceived);
	    if (lastEventReceiveTime != 0) {
		event.setDateField("lastEventReceiveTime", 
		    new BrokerDate(new Date(lastEventReceiveTime), false)); 
	    } else {
	        event.setDateField("lastEventReceiveTime", 
					new BrokerDate(0,0,0,0,0,0,0)); 
	    } 
	    if (lastActivityOn == null) {
		event.setUCStringField("lastActivityOn", "");
	    } else {
		event.setUCStringField("lastActivityOn", lastActivityOn);
	    }
	    return event;
        } catch (BrokerException ex) {
	    ex.tag("BrokerClusterPublisher.getClusterPublisherInfo");
	    throw ex;
	}
    }
}
