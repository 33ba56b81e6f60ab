package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A trigger that uses JMS as the underlying transport for trigger routing.
 * This trigger type defines the following service-specific parameters:
 * <ul>
 * <li><b>aliasName</b>: JMS alias to receive from
 * <li><b>totalSessions</b>: number of concurrent dispatch sessions to allow
 * <li><b>prefetchSize</b>: number of messages to fetch in a batch
 * <li><b>destinationType</b>: indicates the type of JMS destination
 * <li><b>transactionType</b>: indicates the JMS transaction type
 * <li><b>acknowledgeMode</b>: if no transactions, indicates the acknowledge mode to use
 * </ul>
 */
public abstract class NSJMSTrigger extends NSTrigger {
    public static final String TYPE_KEY = "webMethods/trigger";

    /**
     * The namespace node type for all triggers.
     */
    public static NSType TYPE = new NSType(TYPE_KEY);

    /**
     * Represents a JMS queue destination.
     *
     * @see NSJMSTrigger#setDestinationType
     * @see NSJMSTrigger#getDestinationType
     */
    public static final int DEST_TYPE_QUEUE = 0;

    /**
     * Represents an XA queue destination.
     *
     * @see NSJMSTrigger#setDestinationType
     * @see NSJMSTrigger#getDestinationType
     */
    public static final int DEST_TYPE_XAQUEUE = 1;

    /**
     * Represents a JMS topic destination.
     *
     * @see NSJMSTrigger#setDestinationType
     * @see NSJMSTrigger#getDestinationType
     */
    public static final int DEST_TYPE_TOPIC = 2;

    /**
     * Represents an XA topic destination.
     *
     * @see NSJMSTrigger#setDestinationType
     * @see NSJMSTrigger#getDestinationType
     */
    public static final int DEST_TYPE_XATOPIC = 3;

    /**
     * Represents no transaction type.
     *
     * @see NSJMSTrigger#setTransactionType
     * @see NSJMSTrigger#getTransactionType
     */
    public static final int TX_TYPE_NONE = 0;

    /**
     * Represents local transaction type.
     *
     * @see NSJMSTrigger#setTransactionType
     * @see NSJMSTrigger#getTransactionType
     */
    public static final int TX_TYPE_LOCAL = 1;

    /**
     * Represents XA transaction type.
     *
     * @see NSJMSTrigger#setTransactionType
     * @see NSJMSTrigger#getTransactionType
     */
    public static final int TX_TYPE_XA = 2;

    /**
     * The provider is the webMethods provider.
     *
     * @see NSJMSTrigger#setJmsProviderType
     * @see NSJMSTrigger#getJmsProviderType
     */
    public static final int PROVIDER_TYPE_WEBMETHODS = 0;

    /**
     * The provider is some other provider.
     *
     * @see NSJMSTrigger#setJmsProviderType
     * @see NSJMSTrigger#getJmsProviderType
     */
    public static final int PROVIDER_TYPE_OTHER = 1;

    /**
     * The provider type is unknown.
     *
     * @see NSJMSTrigger#setJmsProviderType
     * @see NSJMSTrigger#getJmsProviderType
     */
    public static final int PROVIDER_TYPE_UNKNOWN = 1;

    /**
     * IData key indicating the JMS alias.
     */
    public static final String KEY_ALIAS_NAME = "aliasName";

    /**
     * IData key indicating the total number of concurrent sessions to use.
     */
    public static final String KEY_TOTAL_SESSIONS = "totalSessions";

    /**
     * IData key indicating the prefetch size.
     */
    public static final String KEY_PREFETCH_SIZE = "prefetchSize";

    /**
     * IData key indicating the inactive wait time.
     */
    public static final String KEY_INACTIVE_WAIT_TIME = "inactiveWaitTime";

    /**
     * IData key indicating the number of messages in a batch.
     */
    public static final String KEY_BATCH_SIZE = "batchSize";

    /**
     * IData key indicating the type of JMS destination.
     */
    public static final String KEY_DESTINATION_TYPE = "destinationType";

    /**
     * IData key indicating the type of JMS transaction.
     */
    public static final String KEY_TRANSACTION_TYPE = "transactionType";

    /**
     * IData key indicating the message acknowledge mode.
     */
    public static final String KEY_ACKNOWLEDGE_MODE = "acknowledgeMode";

    /**
     * Default total number of concurrent sessions.
     */
    public static final int DEFAULT_TOTAL_SESSIONS = 10;

    /**
     * Default prefetch size.
     */
    public static final int DEFAULT_PREFETCH_SIZE = 0;

    /**
     * Default inactive wait time.
     */
    public static final int DEFAULT_INACTIVE_WAIT_TIME = 1000;

    /**
     * Default number of messages in a batch.
     */
    public static final int DEFAULT_BATCH_SIZE = 1;

    /**
     * Default destination type.
     */
    public static final int DEFAULT_DESTINATION_TYPE = -1;

    /**
     * Default JMS transaction type.
     */
    public static final int DEFAULT_TRANSACTION_TYPE = TX_TYPE_NONE;

    /**
     * Default acknowledge mode.
     */
    public static final int DEFAULT_ACKNOWLEDGE_MODE = 2;

    private String aliasName;
    private String jmsProviderName;
    private String jmsProviderVersion;
    private String jmsConnectionType;
    private int jmsProviderType;
    private int totalSessions;
    private int prefetchSize;
    private int inactiveWaitTime;
    private int batchSize;
    private int destinationType;
    private int transactionType;
    private int acknowledgeMode;
    private boolean active;

    /**
     * Creates a JMS trigger without a namespace or data.
     */
    protected NSJMSTrigger() {
        this(null, null, NSTriggerType.create("jms-trigger"));
    }

    /**
     * The two-argument form always uses the "jms-trigger" trigger type; subclasses needing another
     * type call the three-argument constructor.
     */
    protected NSJMSTrigger(Namespace ns, IData spec) {
        this(ns, spec, NSTriggerType.create("jms-trigger"));
    }

    /**
     * Field values are not read from spec here; they are filled only by setFromData, so until then
     * every int field is zero and every String null.
     */
    protected NSJMSTrigger(Namespace ns, IData spec, NSTriggerType type) {
        super(ns, spec, type);
    }

    /**
     * Obtain the acknowledge mode.
     *
     * @return  the acknowledge mode
     */
    public int getAcknowledgeMode() {
        return acknowledgeMode;
    }

    /**
     * Set the acknowledge mode.
     *
     * @param   mode  the new acknowledge mode
     */
    public void setAcknowledgeMode(int mode) {
        acknowledgeMode = mode;
    }

    /**
     * Obtain the JMS alias.
     *
     * @return  the JMS alias
     */
    public String getAliasName() {
        return aliasName;
    }

    /**
     * Set the JMS alias.
     *
     * @param   aliasName  the new JMS alias
     */
    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    /**
     * Obtain the batch size (number of messages in a batch).
     *
     * @return  the batch size
     */
    public int getBatchSize() {
        return batchSize;
    }

    /**
     * Set the batch size (number of messages in a batch).
     *
     * @param   batchSize  the new batch size
     */
    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    /**
     * Obtain the destination type.
     *
     * @return  the destination type
     */
    public int getDestinationType() {
        return destinationType;
    }

    /**
     * Set the destination type.
     *
     * @param   destType  the new destination type
     */
    public void setDestinationType(int destType) {
        destinationType = destType;
    }

    /**
     * Obtain the inactive wait time.
     *
     * @return  the inactive wait time
     */
    public int getInactiveWaitTime() {
        return inactiveWaitTime;
    }

    /**
     * Set the inactive wait time.
     *
     * @param   waitTime  the new inactive wait time
     */
    public void setInactiveWaitTime(int waitTime) {
        inactiveWaitTime = waitTime;
    }

    /**
     * Obtain the prefetch size.
     *
     * @return  the prefetch size
     */
    public int getPrefetchSize() {
        return prefetchSize;
    }

    /**
     * Set the prefetch size.
     *
     * @param   prefSize  the new prefetch size
     */
    public void setPrefetchSize(int prefSize) {
        prefetchSize = prefSize;
    }

    /**
     * Obtain the total number of concurrent sessions.
     *
     * @return  the total number of concurrent sessions
     */
    public int getTotalSessions() {
        return totalSessions;
    }

    /**
     * Set the total number of concurrent sessions.
     *
     * @param   total  the total number of concurrent sessions
     */
    public void setTotalSessions(int total) {
        totalSessions = total;
    }

    /**
     * Obtain the transaction type.
     *
     * @return  the transaction type
     */
    public int getTransactionType() {
        return transactionType;
    }

    /**
     * Sets the transaction type.
     *
     * @param   type  the new transaction type
     */
    public void setTransactionType(int type) {
        transactionType = type;
    }

    /**
     * Indicates whether the trigger is active.
     *
     * @return  true if this is an active trigger
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Sets whether the trigger is active.
     *
     * @param   active  sets whether the trigger is active
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Obtain the name of JMS Provider.
     *
     * @return  provider's name
     */
    public String getJmsProviderName() {
        return jmsProviderName;
    }

    /**
     * Sets the name of JMS provider.
     *
     * @param providerName the new provider's name
     */
    public void setJmsProviderName(String providerName) {
        jmsProviderName = providerName;
    }

    /**
     * Obtain the type of JMS Provider.
     *
     * @return  provider's type
     */
    public int getJmsProviderType() {
        return jmsProviderType;
    }

    /**
     * Sets the type of JMS provider.
     *
     * @param providerType the new provider's type
     */
    public void setJmsProviderType(int providerType) {
       jmsProviderType = providerType;
    }

    /**
     * Obtain the version of JMS Provider.
     *
     * @return  provider's version
     */
    public String getJmsProviderVersion() {
        return jmsProviderVersion;
    }

    /**
     * Sets the version of JMS provider.
     *
     * @param providerVersion the new provider's version
     */
    public void setJmsProviderVersion(String providerVersion) {
        jmsProviderVersion = providerVersion;
    }

    /**
     * Obtain the type of JMS connection.
     *
     * @return  connection type
     */
    public String getJmsConnectionType() {
        return jmsConnectionType;
    }

    /**
     * Sets the type of JMS connection.
     *
     * @param connType the new connection type
     */
    public void setJmsConnectionType(String connType) {
        jmsConnectionType = connType;
    }

    /**
     * Only services are collected: the documents set is never filled, so the result holds one
     * reference per distinct service name and documents add nothing to its length.
     */
    public NSReference[] getDependencies() {
        // With no conditions and no resolver service there is nothing to reference, so the shared
        // empty array is returned instead of allocating one.
        if ((conditions == null) && (resolverSvcName == null)) {
            return NSReference.REFERENCE_NONE;
        }
        // Sets drop duplicates, so a service named by several conditions yields one reference.
        Set documents = new HashSet();
        Set services = new HashSet();
        NSName name;
        if (conditions != null) {
            for (int i = 0; i < conditions.length; i++) {
                List l = conditions[i].getSubscriptionEntries();
                // A condition without subscription entries contributes its service name only when
                // that name is non-null.
                if (l.isEmpty()) {
                    name = conditions[i].getServiceName();
                    if (name != null) services.add(name);
                } else {
                    // Each entry adds the same service name of the condition; the set keeps only
                    // one copy, so three entries still give one reference.
                    for (Iterator iterator = l.iterator();
                            iterator.hasNext();) {
                        iterator.next();
                        name = conditions[i].getServiceName();
                        services.add(name);
                    }
                }
            }
        }
        // The resolver service joins the same set, so it is not listed twice if a condition
        // already names it.
        if (getResolverServiceName() != null) {
            services.add(getResolverServiceName());
        }
        // Sized from both set sizes, so the two fill loops below write exactly into every slot
        // with no trailing nulls.
        NSReference[] dependencies = new NSReference[
                (documents.size() + services.size())];
        int count = 0;
        // The shared count index continues across both loops, placing documents first and services
        // after them.
        if (!documents.isEmpty()) {
            for (Iterator iterator = documents.iterator(); iterator.hasNext();
                    count++) {
                dependencies[count] = new NSReference(
                        (NSName)iterator.next(), null);
            }
        }
        if (!services.isEmpty()) {
            for (Iterator iterator = services.iterator(); iterator.hasNext();
                    count++) {
                dependencies[count] = new NSReference(
                        (NSName)iterator.next(), null);
            }
        }
        return dependencies;
    }

    /**
     * {@inheritDoc}
     */
    public IData getAsData() {
        // The subclass fields are written into the nested "trigger" record built by the
        // superclass, not at the top level.
        IData data = super.getAsData();
        IDataCursor dc = data.getCursor();
        // Without a "trigger" record there is nowhere to put the JMS settings, so null is returned
        // rather than partial data.
        if (!dc.first("trigger")) return null;

        IData localInfo = (IData) dc.getValue();
        // The outer cursor is released before the cursor on the nested record is opened; each
        // cursor is destroyed once.
        dc.destroy();
        dc = localInfo.getCursor();
        // Every int is stored as its decimal string, the form setFromData reads back through
        // IDataUtil.getInt.
        dc.insertAfter(KEY_ALIAS_NAME, aliasName);
        dc.insertAfter(KEY_TOTAL_SESSIONS, String.valueOf(totalSessions));
        dc.insertAfter(KEY_PREFETCH_SIZE, String.valueOf(prefetchSize));
        dc.insertAfter(KEY_INACTIVE_WAIT_TIME,
                String.valueOf(inactiveWaitTime));
        dc.insertAfter(KEY_BATCH_SIZE, String.valueOf(batchSize));
        dc.insertAfter(KEY_DESTINATION_TYPE, String.valueOf(destinationType));
        dc.insertAfter(KEY_TRANSACTION_TYPE, String.valueOf(transactionType));
        // The acknowledge mode is written even when a transaction type is set, though setFromData
        // ignores it in that case.
        dc.insertAfter(KEY_ACKNOWLEDGE_MODE, String.valueOf(acknowledgeMode));
        dc.destroy();
        return data;
    }

    /**
     * {@inheritDoc}
     */
    public void setFromData(IData data) {
        // The superclass reads its own part first; if the "trigger" record is missing, the JMS
        // fields keep their previous values.
        super.setFromData(data);
        IDataCursor dc = data.getCursor();
        if (!dc.first("trigger")) return;

        IData localInfo = (IData) dc.getValue();
        dc.destroy();
        dc = localInfo.getCursor();
        // A missing alias leaves aliasName as returned by the lookup; the int fields fall back to
        // the DEFAULT_ constants when absent.
        aliasName = IDataUtil.getString(dc, KEY_ALIAS_NAME);
        totalSessions = IDataUtil.getInt(dc, KEY_TOTAL_SESSIONS,
                DEFAULT_TOTAL_SESSIONS);
        prefetchSize = IDataUtil.getInt(dc, KEY_PREFETCH_SIZE,
                DEFAULT_PREFETCH_SIZE);
        inactiveWaitTime = IDataUtil.getInt(dc, KEY_INACTIVE_WAIT_TIME,
                DEFAULT_INACTIVE_WAIT_TIME);
        batchSize = IDataUtil.getInt(dc, KEY_BATCH_SIZE,
                DEFAULT_BATCH_SIZE);
        // An absent destination type becomes -1, which matches none of the DEST_TYPE_ constants.
        destinationType = IDataUtil.getInt(dc, KEY_DESTINATION_TYPE,
                DEFAULT_DESTINATION_TYPE);
        transactionType = IDataUtil.getInt(dc, KEY_TRANSACTION_TYPE,
                DEFAULT_TRANSACTION_TYPE);

        // The acknowledge mode is only read when no transaction is used; with a local or XA
        // transaction it is forced to 0 whatever the stored value.
        if (transactionType == TX_TYPE_NONE) {
            acknowledgeMode = IDataUtil.getInt(dc, KEY_ACKNOWLEDGE_MODE,
                    DEFAULT_ACKNOWLEDGE_MODE);
        } else {
            acknowledgeMode = 0;
        }
    }
}
