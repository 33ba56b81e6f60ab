package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.msg.ConditionFactory;
import com.wm.msg.ICondition;
import com.wm.msg.IMessage;
import com.wm.msg.JoinCondition;
import com.wm.msg.SimpleCondition;
import com.wm.security.Util;
import com.wm.util.Base64;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Base class for triggers.
 *
 */
public abstract class NSTrigger extends NSNode implements AuditableNSNode
{
  // Type key.
  public static final String TYPE_KEY = "webMethods/trigger";

  // Type object.
  public static NSType TYPE = new NSType(TYPE_KEY);

  // The type of the trigger.
  NSTriggerType triggerType;

  // Trigger type key - used for the NSTriggerType object.
  public static final String KEY_NST_TYPE = "trigger_type";

  // Default delay interval (in milliseconds) for redelivery
  public static final long DEFAULT_DELAY_INTERVAL = 10000L;

  // Constants for the onRedeliveryFailure property
  public static final int FAILURE_ACTION_THROW_EXCEPTION = 0;
  public static final int FAILURE_ACTION_SUSPEND_AND_NACK = 1;

  // Default onRedeliveryFailure setting = throw exception
  public static final int DEFAULT_REDELIVERY_FAILURE_ACTION = FAILURE_ACTION_THROW_EXCEPTION;

  /** Default join timeout, in msecs (one day) */
  public static final long DEFAULT_JOIN_TIMEOUT = 24L * 60 * 60 * 1000;

  // Default delivery max.
  public static final int DEFAULT_DELIVERY_MAX = 5;

  // Default maximum prefetch.
  public static final int DEFAULT_DOC_PREFETCH_MAX = 10;

  // Default minimum prefetch.
  public static final int DEFAULT_DOC_PREFETCH_MIN = 4;

  // Default max concurrent threads.
  public static final int DEFAULT_MAX_CONCURRENT_THREADS = 10;

  // Join condition timeout constants
  public static final int JOIN_TIMEOUT_NEVER = -1;
  /**
   * The same -1 sentinel, usable for any condition type.
   */
  public static final int NEVER_TIMEOUT = JOIN_TIMEOUT_NEVER; // for any condition type

  // defaults for resolveWithHistory properties
  public static final long DEFAULT_RESOLUTION_HISTORY_TTL = 2 * 60 * 60 * 1000; // 2 hours

  // Default transport ack size.
  public static final int DEFAULT_TRANSPORT_ACK_SIZE = 1;

  /**
   * The 'doc order'/'concurrent' flag.
   */
  protected boolean isConcurrent;

  protected int  ordering;

   /**
    * Audit options.
    */
   protected int auditOption;

   /**
    *  Audit settings.
    */
   protected AuditSettings auditSettings;

  /**
   * The max number of delivery attempts for this trigger.
   */
  protected int deliveryMax;

  /**
   * The amount of time in milliseconds to wait between redeliveries.
   * Set to 0 for no delay.
   */
  protected long redeliveryDelay;

  /**
   * The failure action to take on redelivery failure.
   */
  protected int  redeliveryFailureAction;

  /**
   * The service to call for resource monitoring (to resume a suspended transport trigger).
   */
  protected NSName resourceMonitoringSvcName;

  /**
   * These are not set by init() or setFromData(), so they start as false until the setters are
   * called.
   */
  protected boolean canDeliver;
  protected boolean canExecute;

  protected boolean initialized;

  /** The conditions, if any. */
  protected ICondition[] conditions;

  /** Interval in milliseconds of join condition timeouts */
  protected long joinTimeout;

  protected int maxConcurrentThreads;

  /**
  * In Doubt Resolution variables and constants
  */
  protected boolean inDoubtDetection;
  protected boolean resolveWithHistory;
  protected long resolutionHistoryTTL;
  protected NSName resolverSvcName;

  /* Unique identifier for the trigger */
  protected String uniqueId;

  /* Flag indicating if a trigger should be suspended after a processing error (in a serial broker trigger). */
  protected boolean serialSuspendOnError;

  // Constants
  static final String KEY_CONDITION_TYPE = "type";
  static final String KEY_CONDITION_DATA = "data";

  // My keys.
  public static final String KEY_TRIGGER = "trigger";

  // Doc-order = allow concurrent.
  public static final String KEY_CONCURRENCY = "concurrent";

  // Doc order.
  public static final String KEY_ORDERING = "ordering";

  // Audit storage options
  public static final String KEY_AUDIT_OPTION = "auditOption";

  // Audit settings.
  public static final String KEY_AUDIT_SETTINGS = "auditSettings";

  // Condition keys.
  public static final String KEY_CONDITIONS = "conditions";

  // Redelivery structure.
  public static final String KEY_REDELIVERY = "redeliveryOptions";

  // Redelivery max key.
  public static final String KEY_REDELIVERY_MAX = "max";

  // Redelivery interval key
  public static final String KEY_REDELIVERY_INTERVAL = "delayInterval";

  // Keys for delivery/execute flags.
  public static final String KEY_DELIVERY_FLAG = "deliverEnabled";
  public static final String KEY_EXECUTE_FLAG = "executeEnabled";

  // JoinCondition timeout
  public static final String KEY_JOIN_TIMEOUT = "joinTimeout";

  // Max concurrent threads.
  public static final String KEY_MAX_CONCURRENT_THREADS = "maxConcurrentThreads";

  // In Doubt Resolution
  public static final String KEY_IN_DOUBT_DETECTION = "inDoubtDetection";
  public static final String KEY_RESOLVE_WITH_HISTORY = "resolveWithHistory";
  public static final String KEY_RESOLUTION_HISTORY_TTL = "resolutionHistoryTTL";
  public static final String KEY_RESOLVER_SVCNAME = "resolverSvcName";

  // unique id
  public static final String KEY_UNIQUE_ID = "uniqueId";

  // setting for suspension after a processing error for serial triggers.
  public static final String KEY_SERIAL_AUTO_SUSPEND_MODE = "serialSuspendOnError";

  public static final String KEY_REDELIVERY_FAILURE_ACTION = "onRedeliveryFailure";

  public static final String KEY_REDELIVERY_TASK_SVCNAME = "resumeTaskSvcName";

  /**
   * Simple constructor, everything is null or false.
   */
  protected NSTrigger()
  {
    // The namespace and data are null, and the trigger type defaults to broker-trigger.
    this(null, null);
  }

  /**
   * Simple parameterized constructor.
   *
   * @param namespace  The namespace the trigger belongs to.
   * @param idata      The trigger data.
   */
  protected NSTrigger(Namespace namespace, IData idata)
  {
    // By default, create a broker-trigger NSTriggerType.
    this(namespace, idata, NSTriggerType.create("broker-trigger"));
  }

  /**
   * Simple parameterized constructor.
   *
   * @param namespace    The namespace the trigger belongs to.
   * @param idata        The trigger data.
   * @param triggerType  The trigger type.
   */
  protected NSTrigger(Namespace namespace, IData idata, NSTriggerType triggerType)
  {
    super(namespace, idata);

    this.triggerType = triggerType;
  }


  /**
   * Initialize the trigger settings to default values
   *
   */
  protected void init()
  {
    // Guarded so a second setFromData() on the same object does not reset fields that the stored
    // data leaves unspecified, nor regenerate the unique id.
    if (initialized)
      return;

    serialSuspendOnError = false;
    isConcurrent = false;

    ordering = NSTrigger.OrderingMode.NONE;
       auditOption = 0;
    auditSettings = new AuditSettings();
    deliveryMax = NSTrigger.DEFAULT_DELIVERY_MAX;
    redeliveryDelay = NSTrigger.DEFAULT_DELAY_INTERVAL;
    joinTimeout = NSTrigger.DEFAULT_JOIN_TIMEOUT;
    maxConcurrentThreads = NSTrigger.DEFAULT_MAX_CONCURRENT_THREADS;
    inDoubtDetection = false;
    resolveWithHistory = false;
    resolutionHistoryTTL = NSTrigger.DEFAULT_RESOLUTION_HISTORY_TTL;
    resolverSvcName = null;

    // Called before the node name may be known, so this can be null; setFromData() and
    // regenerateUniqueId() derive it again later.
    uniqueId = generateUniqueId();

    initialized = true;
  }

  /**
   * Get the trigger type.
   *
   * @return  The trigger type.
   */
  public NSTriggerType getTriggerType()
  {
    return triggerType;
  }

  /**
   * Set the trigger type.
   *
   * @param tt The trigger type.
   */
  public void setTriggerType(NSTriggerType tt)
  {
    triggerType = tt;
  }

  /**
   * Get the flag that determines whether the trigger can be delivered,
   * or is suspended.
   */
  public boolean getDeliveryEnabled()
  {
    return canDeliver;
  }

  /**
   * Enable/disable the ability to deliver this trigger.
   *
   * @param flag  when true, trigger can be delivered. when false, it is suspended.
   */
  public void setDeliveryEnabled(boolean flag)
  {
    canDeliver = flag;
  }

  /**
   * Get the flag to execute.
   *
   * @return  True if execution of trigger is allowed.
   */
  public boolean getExecuteEnabled()
  {
    return canExecute;
  }

  /**
   * Set the flag to execute.
   *
   * @param flag  True to allow execution of trigger.
   */
  public void setExecuteEnabled(boolean flag)
  {
    canExecute = flag;
  }

 /**
  * Determine whether this trigger uses suspend on error for serial triggers
  */
  public boolean getSerialSuspendOnError()
  {
   return serialSuspendOnError;
  }

  /**
   * Set the serial suspend on error flag
   *
   * @param flag  the suspend on error flag.
   */
  public void setSerialSuspendOnError(boolean flag)
  {
    serialSuspendOnError = flag;
  }

  /**
   *  Get the join timeout
   */
  public long getJoinTimeout()
  {
    return joinTimeout;
  }

  /**
   *  Set the join timeout
   */
  public void setJoinTimeout(long timeout)
  {
    joinTimeout = timeout;
  }

  /**
   *  Get the maximum number of concurrently executing threads for this trigger
   */
  public int getMaxConcurrentThreads()
  {
    return maxConcurrentThreads;
  }

  /**
   *  Set the maximum number of concurrently executing threads for this trigger
   */
  public void setMaxConcurrentThreads(int maxConcurrent)
  {
    this.maxConcurrentThreads = maxConcurrent;
  }

  /**
   * Determine whether this trigger allows multiple, concurrently
   * executing threads.
   */
  public boolean allowsConcurrent()
  {
    return isConcurrent;
  }

    /**
     * Get the audit storage option for this trigger
     *
     * @return  The audit storage option specified for this trigger.
     */
   public int getAuditOption()
   {
     return auditOption;
   }

   /**
    * Set the audit storage option for this trigger
    *
    * @param option  The desired option.
    */
   public void setAuditOption(int option)
   {
     // Only 0 and 1 are accepted; any other value, such as 5 or -1, becomes 0.
     if ((option >= 0) && (option <= 1)) {
       auditOption = option;
     }
     else {
       // if passed in option is out of range, set to default
       auditOption = 0;
     }
   }

    /**
     * Get the audit settings for this trigger.
     *
     * @return  The audit settings associated with this trigger.
     */
   public AuditSettings getAuditSettings()
   {
     return auditSettings;
   }

   /**
    * Set the audit settings for this trigger.
    *
    * @param as  New audit settings for this trigger
    */
   public boolean setAuditSettings(AuditSettings as)
   {
     // Copies into the existing settings object rather than replacing it; auditSettings must
     // already exist, which init() or setFromData() ensures.
     return auditSettings.setFromAuditSettings(as);
   }

  /**
   * Get the maximum number of times to redeliver this trigger, if
   * the handler cannot finish processing the trigger for any reason.
   */
  public int getMaxDeliveryAttempts()
  {
    return deliveryMax;
  }

  /**
   * Set the maximum number of times to redeliver this trigger.
   *
   * @param maxRedeliveryAttempts  The maximum number of redeliveries.
   *                               If zero, no redelivery attempts will
   *                               be made.
   */
  public void setMaxDeliveryAttempts(int maxRedeliveryAttempts)
  {
    this.deliveryMax = maxRedeliveryAttempts;
  }

  /**
   * Get the number of milliseconds to delay between redeliveries
   */
  public long getRedeliveryDelay()
  {
    return redeliveryDelay;
  }

  /**
   * Set the number of milliseconds to delay between redeliveries
   *
   * @param redeliveryDelay  Delay time, in milliseconds, between redeliveries
   *                               If zero, no delay occurs between redeliveries.
   */
  public void setRedeliveryDelay(long redeliveryDelay)
  {
    this.redeliveryDelay = redeliveryDelay;
  }

  /**
   * Get the failure action to be taken based on redelivery failure
   */
  public int getRedeliveryFailureAction()
  {
    return redeliveryFailureAction;
  }

  /**
   * Set the failure action to be taken based on redelivery failure
   *
   * @param redeliveryFailureAction Action to be taken if a redelivery attempt fails.
   */
  public void setRedeliveryFailureAction(int redeliveryFailureAction)
  {
    this.redeliveryFailureAction = redeliveryFailureAction;
  }

  /**
   * Get the name of the service to call to resume a suspended transport trigger
   *
   * @return Qualified name of resume task service.
   */
  public NSName getResourceMonitoringSvcName()
  {
    return resourceMonitoringSvcName;
  }

  /**
   * Set the name of the service to call to resume a suspended transport trigger
   *
   * @param resourceMonitoringSvcName Name of the resume task service.
   */
  public void setResourceMonitoringSvcName(NSName resourceMonitoringSvcName)
  {
    this.resourceMonitoringSvcName = resourceMonitoringSvcName;
  }

  /**
   * Get the ordering mode of this trigger.
   */
  public int getOrderingMode()
  {
    return ordering;
  }

  /**
   * Set the ordering mode of this trigger.
   *
   * @param mode  The new ordering mode. Must be one of the
   *              OrderingMode values.
   */
  public void setOrderingMode( int mode )
  {
    // Any value outside NONE..BY_DOC_TYPE (0..2) becomes NONE; for example 3 is stored as 0.
    if (mode < NSTrigger.OrderingMode.NONE || mode > NSTrigger.OrderingMode.BY_DOC_TYPE){
      ordering = NSTrigger.OrderingMode.NONE;
    }else{
      ordering = mode;
    }
  }

  /**
   * Set whether this trigger allows multiple, concurrently
   * executing threads.
   */
  public void setConcurrent (boolean flag)
  {
    isConcurrent = flag;
  }

  /**
   * Sets whether in doubt detection is in effect for this trigger
   */
  public void setInDoubtDetection( boolean flag)
  {
    inDoubtDetection = flag;
  }

  public boolean getInDoubtDetection()
  {
    return inDoubtDetection;
  }

  /**
   * Sets whether in doubts should be resolved with history
   */
  public void setResolveWithHistory( boolean flag, long ttl )
  {
    // Sets the flag and the history TTL together; the TTL is in milliseconds, with a default of
    // 7,200,000 (2 hours).
    resolveWithHistory = flag;
    resolutionHistoryTTL = ttl;
  }

  public boolean getResolveWithHistory()
  {
    return resolveWithHistory;
  }

  public long getResolutionHistoryTTL()
  {
    return resolutionHistoryTTL;
  }

  public void setResolveWithHistory( boolean flag )
  {
    resolveWithHistory = flag;
  }
  public void setResolutionHistoryTTL( long ttl )
  {
    resolutionHistoryTTL = ttl;
  }
  public void setResolverServiceName( NSName name )
  {
    resolverSvcName = name;
  }
  public NSName getResolverServiceName()
  {
    return resolverSvcName;
  }

  public String getUniqueId()
  {
    return uniqueId;
  }
  public ICondition[] getConditions()
  {
    return conditions;
  }

  public ICondition getCondition(String name)
  {
    // Throws NullPointerException if conditions is null, and likewise if a condition has a null
    // name; returns null when no name matches.
    for (int i = 0; i < conditions.length; i++) {
      if (conditions[i].getName().equals(name)) {
        return conditions[i];
      }
    }

    return null;
  }

  public void setConditions(ICondition[] conds)
  {
    conditions = conds;
  }

  /**
   * Resolve the service to invoke given an IMessage that has come in for this trigger.
   * The result is the service of the first satisfied condition.
   *
   * @param data  the message that has come in for this trigger
   *
   * @return      the qualified name of the service to invoke for the data input
   */

  public NSName resolveServiceName( IMessage data )
  {
    NSName result = null;

    // Conditions are tried in array order, so order sets priority: an earlier satisfied condition
    // wins over a later one. Returns null if none matches; a null conditions array throws.
    for (int i = 0; i < conditions.length; i++) {
      // Test the source, and return the corresponding service if so.
      if (conditions[i].isSatisfied(data)) {
        result = conditions[i].getServiceName();
        break;
      }
    }

    return result;
  }

  public NSReference[] getDependencies()
  {
    // NSReference.REFERENCE_NONE is returned only when there are neither conditions nor a
    // resolver; a trigger with only an empty conditions array gets a zero-length array instead.
    if ((null == conditions) && (null == resolverSvcName)) {
      return NSReference.REFERENCE_NONE;
    }

    // we use a set to be sure we don't include a dependency more than once...
    Set documents = new HashSet();

    Set services = new HashSet();

    if (null != conditions) {
      for (int i = 0; i < conditions.length; i++) {
        List l = conditions[i].getSubscriptionEntries();
        // A condition subscribing to no document still counts its service as a dependency,
        // provided the service name is not null.
        if (l.isEmpty()) {
          NSName serviceName = conditions[i].getServiceName();
          if (null != serviceName) {
            services.add(serviceName);
          }
        }
        else {
          Iterator iterator = l.iterator();
          while (iterator.hasNext()) {
            // For condition classes other than JoinCondition and SimpleCondition the iterator is
            // never advanced, so this loop does not end if such a condition has any subscription
            // entries.
            if (conditions[i] instanceof JoinCondition ||
                conditions[i] instanceof SimpleCondition) {
              String msgType = (String) iterator.next();
              documents.add(NSName.create(msgType));
            }
            NSName serviceName = conditions[i].getServiceName();
            services.add(serviceName);
          }
        }
      }
    }
    if (null != getResolverServiceName()) {
      services.add(getResolverServiceName());
    }

      /* The dependencies are an array of the size of documents PLUS services. */
    NSReference[] dependencies = new NSReference[documents.size() + services.size()];
    int count = 0;
    // the first array is the documents
    if (!documents.isEmpty()) {
      Iterator iterator = documents.iterator();
      while (iterator.hasNext()) {
        dependencies[count] = new NSReference((NSName) iterator.next(), null);
        count++;
      }
    }

    // and the next (and the last) array is the services
    if (!services.isEmpty()) {
      Iterator iterator = services.iterator();
      while (iterator.hasNext()) {
        dependencies[count] = new NSReference((NSName) iterator.next(), null);
        count++;
      }
    }

    return dependencies;
  }

  public boolean nodeChanged(NSName oldName, NSName newName)
  {
    // only reset dependencies if there's something to do!
    if ((null == conditions) && (null == resolverSvcName)) {
      return false;
    }

    int count = (conditions == null) ? 0 : conditions.length;
    for (int i = 0; i < count; i++) {
      conditions[i].updateReferences(oldName, newName);
    }
    // Compared by reference, so the resolver name is updated only when the caller passes the very
    // same NSName instance that is stored.
    if (oldName == resolverSvcName) {
      resolverSvcName = newName;
    }

    // Returns true whenever there is anything that could reference a node, even if no name
    // actually changed.
    return true;
  }

  /**
   * Get all conditions as an array of IData.
   */
  protected IData[] persistConditions()
  {
    if (conditions == null)
      return null;
    IData[] data = new IData[conditions.length];
    for (int i = 0; i < conditions.length; i++) {
      data[i] = IDataFactory.create();
      IDataCursor dc = data[i].getCursor();
      dc.insertAfter(KEY_CONDITION_TYPE, conditions[i].getType());
      dc.insertAfter(KEY_CONDITION_DATA, conditions[i].getAsData());
      dc.destroy();
    }
    return data;
  }

  /**
   * Incoming data contains all conditions.
   * Create a condition for each one and set them on this trigger.
   */
  public void buildConditions(IData[] data)
  {
    // Both null and empty input leave conditions null, never an empty array, so callers that check
    // for null treat them the same.
    if (data == null || data.length == 0)
      conditions = null;
    else {
      List list = new ArrayList();
      for (int x = 0; x < data.length; x++) {
        IDataCursor dc = data[x].getCursor();
        String type = (String) IDataUtil.get(dc, KEY_CONDITION_TYPE);
        // Entries with an unknown type or with no data are skipped quietly, so the resulting array
        // can be shorter than the input; if all are skipped it is empty, not null.
        ConditionFactory fac = ConditionFactory.getInstance(type);
        if (fac == null) {
          dc.destroy();
          continue;
        }
        if (!dc.first(KEY_CONDITION_DATA) || dc.getValue() == null) {
          dc.destroy();
          continue;
        }
        IData condData = (IData) dc.getValue();
        list.add(fac.create(condData));
      }
      setConditions((ICondition[]) list.toArray(new ICondition[0]));
    }
  }


  /**
   * Get the values as a Values object. We have to include the
   * Value superclass stuff.
   */
  public Values getValues()
  {
    IData localInfo = getAsData();
    return Values.use(localInfo);
  }

  /**
   * Set the values from a Values object. We have to include the
   * Value superclass stuff.
   */
  public void setValues(Values vals)
  {
    super.setValues(vals);
    setFromData(vals.getIData());
  }


  /**
   * Get information about the trigger as an IData.
   */
  public IData getAsData()
  {
    IData data = super.getAsData();

    // A trigger built without a type is given the broker-trigger type lazily, so the persisted
    // form always carries a trigger_type entry.
    if( triggerType == null )
    {
      triggerType = NSTriggerType.create("broker-trigger");
    }
    triggerType.setData(data.getCursor());

    IData localInfo = IDataFactory.create();
    IDataCursor dc = localInfo.getCursor();

    // Stash the trigger processing settings.
    dc.insertAfter(KEY_SERIAL_AUTO_SUSPEND_MODE, new Boolean(serialSuspendOnError).toString());
    dc.insertAfter(KEY_CONCURRENCY, new Boolean(isConcurrent).toString());
    dc.insertAfter(KEY_ORDERING, (new Integer(ordering)).toString());

    dc.insertAfter(KEY_AUDIT_OPTION, (new Integer(auditOption)).toString());

    dc.insertAfter(KEY_AUDIT_SETTINGS, auditSettings.getAsData());

    // A null conditions array is stored as a null value under the key; on load this reaches
    // buildConditions(null), which again leaves conditions null.
    dc.insertAfter(NSTrigger.KEY_CONDITIONS, persistConditions());

    // build redelivery details
    IData redelivery = IDataFactory.create();
    IDataCursor dc1 = redelivery.getCursor();

    // insert max deliveries allowed and redelivery interval
    dc1.insertAfter(KEY_REDELIVERY_MAX, (new Integer(deliveryMax)).toString());
    dc1.insertAfter(KEY_REDELIVERY_INTERVAL, (new Long(redeliveryDelay)).toString());
    dc1.insertAfter(KEY_REDELIVERY_FAILURE_ACTION, (new Integer(redeliveryFailureAction)).toString());

    //insert the redelivery resumeTaskSvcName
    if (resourceMonitoringSvcName != null) {
      dc1.insertAfter(KEY_REDELIVERY_TASK_SVCNAME, resourceMonitoringSvcName.getFullName());
    }
    dc1.destroy();

    // now insert the redelivery details into the local object
    dc.insertAfter(KEY_REDELIVERY, redelivery);

    dc.insertAfter(KEY_JOIN_TIMEOUT, new Long(joinTimeout).toString());

    // put the max concurrent threads into the doc
    dc.insertAfter(KEY_MAX_CONCURRENT_THREADS, String.valueOf(maxConcurrentThreads));

    // Stash the trigger's resolution preferences
    dc.insertAfter(KEY_IN_DOUBT_DETECTION, String.valueOf(inDoubtDetection));

    dc.insertAfter(KEY_RESOLVE_WITH_HISTORY, String.valueOf(resolveWithHistory));
    dc.insertAfter(KEY_RESOLUTION_HISTORY_TTL, String.valueOf(resolutionHistoryTTL));
    if (resolverSvcName != null) {
      dc.insertAfter(KEY_RESOLVER_SVCNAME, resolverSvcName.getFullName());
    }

    // The trigger entry is added as a single nested IData so its keys cannot clash with the
    // node-level keys written by super.getAsData().
    dc.insertAfter(KEY_UNIQUE_ID, uniqueId);
    dc.destroy();

    // Add to the data as a well-named key-value.
    dc = data.getCursor();
    dc.insertAfter(KEY_TRIGGER, localInfo);

    return data;
  }

  /**
   * Set information about the trigger from an IData.
   */
  public void setFromData(IData data)
  {
    // Must get onto this early to set required defaults.
    init();

    if (data == null)
      return;

    // Runs after init(), so any key missing from the stored data keeps the defaults set there; a
    // null data returns before this and leaves only those defaults.
    super.setFromData(data);

    // First get the trigger type from the stored data.
    String trigType = IDataUtil.getString( data.getCursor(), KEY_NST_TYPE );
    if( trigType==null )
    {
      trigType="broker-trigger";
    }
    //store the trigger type as a broker trigger
    IDataUtil.put(data.getCursor(),KEY_NST_TYPE, "broker-trigger");
    setTriggerType( NSTriggerType.create(trigType) );

    // Replaced before reading so settings from a previous load never carry over; if no audit
    // settings key is present the trigger ends up with fresh default audit settings.
    auditSettings = new AuditSettings();

    // Use the implementation-specific data if needed, if not just stop.
    IDataCursor dc = data.getCursor();
    // Without a "trigger" entry the method stops here, so conditions, redelivery settings and the
    // unique id keep whatever init() or earlier calls left in them.
    if (!dc.first(KEY_TRIGGER))
      return;

    IData localInfo = (IData) dc.getValue();
    dc.destroy();
    dc = localInfo.getCursor();

    // Make any settings as per the keys.
    if (dc.first(KEY_SERIAL_AUTO_SUSPEND_MODE) && (dc.getValue() != null)) {
      serialSuspendOnError = Boolean.valueOf((String) dc.getValue());
    }

    if (dc.first(KEY_CONCURRENCY) && (null != dc.getValue())) {
      isConcurrent = Boolean.valueOf((String) dc.getValue());
    }
    else {
      isConcurrent = false;
    }

    // The stored ordering is parsed but not range-checked here, unlike setOrderingMode(); a
    // non-numeric string throws NumberFormatException.
    if (dc.first(KEY_ORDERING) && (dc.getValue() != null))
      ordering = Integer.parseInt((String) dc.getValue());
    else
      ordering = NSTrigger.OrderingMode.NONE;

    if (dc.first(KEY_AUDIT_OPTION) && (dc.getValue() != null))
      auditOption = Integer.parseInt((String) dc.getValue());
    else
      auditOption = 0;

    if (dc.first(KEY_AUDIT_SETTINGS) && (dc.getValue() != null))
      auditSettings.setFromData((IData) dc.getValue());

    // check that we do have conditions mapped
    if (dc.first(NSTrigger.KEY_CONDITIONS))
      buildConditions((IData[]) dc.getValue());
    else
      setConditions(null);

    // When the redelivery block is absent, deliveryMax and redeliveryDelay keep their init()
    // defaults, and redeliveryFailureAction and resourceMonitoringSvcName keep their prior values.
    if (dc.first(KEY_REDELIVERY)) {
      IDataCursor dc1 = ((IData) dc.getValue()).getCursor();
      if (dc1.first(KEY_REDELIVERY_MAX) && (dc1.getValue() != null))
        deliveryMax = Integer.parseInt((String) dc1.getValue());
      else
        deliveryMax = DEFAULT_DELIVERY_MAX;

      // retrieve the redelivery interval in msecs
      if (dc1.first(KEY_REDELIVERY_INTERVAL) && (dc1.getValue() != null))
        redeliveryDelay = Long.parseLong((String) dc1.getValue());
      else
        redeliveryDelay = NSTrigger.DEFAULT_DELAY_INTERVAL;

      if (dc1.first(KEY_REDELIVERY_FAILURE_ACTION) && (dc1.getValue() != null))
        redeliveryFailureAction = Integer.parseInt((String) dc1.getValue());
      else
        redeliveryFailureAction = DEFAULT_REDELIVERY_FAILURE_ACTION;

      // retrieve the redelivery resume service name
      if (dc1.first(KEY_REDELIVERY_TASK_SVCNAME) && (dc1.getValue() != null))
        resourceMonitoringSvcName = NSName.create((String) dc1.getValue());
      else
        resourceMonitoringSvcName = null;

      dc1.destroy();
    }

    if (dc.first(KEY_JOIN_TIMEOUT) && (dc.getValue() != null))
      joinTimeout = Long.parseLong((String) dc.getValue());
    else
      joinTimeout = DEFAULT_JOIN_TIMEOUT;  // default joinTimeout value, in msecs

    // Pickup the maximum number of concurrent threads permitted for this trigger
    if (isConcurrent) {
      if (dc.first(KEY_MAX_CONCURRENT_THREADS) && (dc.getValue() != null))
        maxConcurrentThreads = Integer.parseInt((String) dc.getValue());
      else
        maxConcurrentThreads = DEFAULT_MAX_CONCURRENT_THREADS;
    }
    else {
      maxConcurrentThreads = 1;
    }

    // In Doubt Resolution
    if (dc.first(KEY_IN_DOUBT_DETECTION) && (dc.getValue() != null)) {
      inDoubtDetection = Boolean.valueOf((String) dc.getValue());
    }
    else {
      inDoubtDetection = false;
    }

    if (dc.first(KEY_RESOLVE_WITH_HISTORY) && (dc.getValue() != null)) {
      resolveWithHistory = Boolean.valueOf((String) dc.getValue());
    }
    else {
      resolveWithHistory = false;
    }

    if (dc.first(KEY_RESOLUTION_HISTORY_TTL) && (dc.getValue() != null)) {
      resolutionHistoryTTL = Long.valueOf((String) dc.getValue());
    }
    else {
      resolutionHistoryTTL = DEFAULT_RESOLUTION_HISTORY_TTL;
    }

    if (dc.first(KEY_RESOLVER_SVCNAME) && (null != dc.getValue())) {
      resolverSvcName = NSName.create((String) dc.getValue());
    }
    else {
      resolverSvcName = null;
    }

    // A stored id is kept as is; only when none is stored is one derived from the trigger name,
    // which by now is set by super.setFromData().
    if (dc.first(KEY_UNIQUE_ID) && (null != dc.getValue())) {
      uniqueId = (String) dc.getValue();
    }
    else {
      uniqueId = generateUniqueId();
    }

    dc.destroy();
  }

  /**
   * Regenerate the unique id of this trigger, computed from the
   * trigger name.
   */
  public void regenerateUniqueId()
  {
    uniqueId = generateUniqueId();
  }

  /**
   * Digests the UTF-8-style network bytes of the full trigger name and Base64-encodes the result,
   * so the same name always yields the same id. Any failure, including a missing name, yields null
   * rather than an exception.
   */
  protected String generateUniqueId()
  {
    try {
      NSName triggerName = getNSName();

      if (triggerName == null) {
        return null;
      }
      return new String(Base64.encode(Util.getDigest(EncUtil.getNetBytes(triggerName.getFullName()))));
    }
    catch (NullPointerException npe) {

      return null;
    }
    catch (Exception e) {

      JournalLogger.logCritical(5, JournalLogger.FAC_NS, e.getMessage());
        return null;
    }
  }


  public interface OrderingMode
  {
    /** Execute triggers as they arrive w/o deference to order in which they were received */
    public static final int NONE = 0;

    /** Execute triggers in the order they were published by a particular publisher */
    public static final int BY_PUBLISHER = 1;

    /** Execute triggers in the order they arrive by document type */
    public static final int BY_DOC_TYPE = 2;
  }
}
