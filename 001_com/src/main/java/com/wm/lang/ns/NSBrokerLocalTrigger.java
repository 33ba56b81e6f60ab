package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Abstract Class for Local Broker Trigger
 */
public abstract class NSBrokerLocalTrigger extends NSTrigger {
    
    /** Broker Trigger */
    public static final NSTriggerType BROKER_TRIGGER = NSTriggerType.create("broker-trigger");
    
    public static final String KEY_TRANSPORT_ACK_SIZE = "transportAckSize";
    public static final String KEY_DELIVERY_FLAG = "deliverEnabled";
    public static final String KEY_EXECUTE_FLAG = "executeEnabled";
    public static final String KEY_DOC_PREFETCH_MAX = "docsPrefetchMax";
    public static final String KEY_DOC_PREFETCH_MIN = "docsPrefetchMin";
    public static final String KEY_PROCESSING_SUSPENDED = "processingSuspended";
    public static final String KEY_RETRIEVAL_SUSPENDED = "retrievalSuspended";

    protected boolean processingSuspended;
    protected boolean retrievalSuspended;
    protected int docsPrefetchMax; // prefetch queue watermark of # of max messages
    protected int docsPrefetchMin; // prefetch queue watermark of # of min messages
    protected int transportAckSize; 
    
    protected NSBrokerLocalTrigger (Namespace namespace, IData source) {
        super(namespace, source, NSTriggerType.create(source.getCursor()));
    }

    protected NSBrokerLocalTrigger (Namespace namespace, IData source, NSTriggerType tt) {
        super(namespace, source, tt);
    }
    
    /**
     * If the trigger is processing suspended or not.
     */
    public boolean isProcessingSuspended() {
        return processingSuspended;
    }
    
    /**
     * Set  trigger processing suspension.
     */
    public void setProcessingSuspended(boolean tf) {
        processingSuspended = tf;
    }

    /**
     * If the trigger is retrieval suspended or not.
     */
    public boolean isRetrievalSuspended() {
        return retrievalSuspended;
    }
    
    /**
     * Set  trigger retrieval suspension.
     */
    public void setRetrievalSuspended(boolean tf) {
        retrievalSuspended = tf;
    }
        
    /**
     * Get number of messages retrieve from broker
     */
    public int getMaxDocsPrefetch() {
        return docsPrefetchMax;
    }
    
    /**
     * Set number of messages retrieve from broker
     */
    public void setMaxDocsPrefetch(int num) {
        docsPrefetchMax = num;
    }

    /**
     * Get number of messages retrieve from broker
     */
    public int getMinDocsPrefetch() {
        return docsPrefetchMin;
    }
    
    /**
     * Set number of messages retrieve from broker
     */
    public void setMinDocsPrefetch(int num) {
        docsPrefetchMin = num;
    }

    /**
     * When acknowledgment is sent back to broker.
     * If number of messages is acknowledgment, return true.
     * Otherwise, return false if immediate acknowledgment.
     */
    public boolean isBatchTransportAck() {
        // An ack size of 1 or less means each message is acknowledged on its own; 2 or more means
        // acknowledgments are batched.
        return transportAckSize > 1;
    }
    
    /**
     * Get number of messages acknowledgment in one batch.
     */
    public int getTransportAckSize() {
        return transportAckSize;
    }

    /**
     * Set number of messages acknowledgment in one batch.
     */
    public void setTransportAckSize(int size) {
        transportAckSize = size;
    }
        
    /**
     * Find references of this broker trigger. Broker trigger depends on
     * document and/or client service.  
     * @return references to depending elements.
     */
    public NSReference[] getDependencies() {
        // With neither conditions nor a resolver service there is nothing to collect, so the
        // shared empty result is returned instead of a new array.
        if (conditions == null && resolverSvcName == null)
            return NSReference.REFERENCE_NONE;
        
        // Sets remove duplicates, so a document type or service named by several conditions yields
        // one reference; iteration order, and so the order of the result, is not fixed.
        Set docRefs = new HashSet();
        Set svcRefs = new HashSet();
        if (conditions != null) {
            for (int i = 0; i < conditions.length; i++) {
                List entries = conditions[i].getSubscriptionEntries();

                // either entry or client service is referenced.
                if (entries.isEmpty()) {
                    NSName cSvc = conditions[i].getServiceName();
                    if (cSvc != null)
                        svcRefs.add(cSvc);    
                } else {
                    for (Iterator iter = entries.iterator(); iter.hasNext();) {
                        // Obtain the document type reference(s).
                        String entry = (String) iter.next();
                        docRefs.add(NSName.create(entry));
                        
                        // obtain client service reference(s).
                        NSName cSvc = conditions[i].getServiceName();
                        // Unlike the empty-entries branch, a null service name is added here, so
                        // the set can hold null and the later cast yields an NSReference over a
                        // null name.
                        svcRefs.add(cSvc);    
                    }
                }
            }
        }

        // The resolver service counts as a service dependency even when no condition exists.
        if (getResolverServiceName() != null) {
            svcRefs.add(getResolverServiceName());
        }
        
        // The array is sized for both sets; a name that appears in both sets takes two slots, one
        // as a document reference and one as a service reference.
        NSReference deps[] = new NSReference[docRefs.size() + svcRefs.size()];

        int j = 0;
        if (!docRefs.isEmpty()) {
            for (Iterator iter = docRefs.iterator(); iter.hasNext();) {
                deps[j] = new NSReference((NSName) iter.next(),null);
                j++;
            } 
        }        
        
        if (!svcRefs.isEmpty()) {
            for (Iterator iter = svcRefs.iterator(); iter.hasNext();) {
                deps[j] = new NSReference((NSName) iter.next(),null);
                j++;
            } 
        }

        return deps;
    }

    /**
     * Get Trigger content as IData type.
     */
    public IData getAsData() {
        IData source = super.getAsData();
        IDataCursor cursor = source.getCursor();

        // retrieve trigger information
        if (!cursor.first("trigger"))
            return null;
        IData triggerData = (IData)cursor.getValue();
        cursor.destroy();
        
        cursor = triggerData.getCursor();        
        // Every setting is written as a string because setFromData parses them back from strings.
        cursor.insertAfter(KEY_PROCESSING_SUSPENDED, (new Boolean(processingSuspended)).toString());
        cursor.insertAfter(KEY_RETRIEVAL_SUSPENDED, (new Boolean(retrievalSuspended)).toString());
        cursor.insertAfter(KEY_TRANSPORT_ACK_SIZE, (new Integer(transportAckSize)).toString());
        cursor.insertAfter(KEY_DELIVERY_FLAG, (new Boolean(canDeliver)).toString());
        cursor.insertAfter(KEY_EXECUTE_FLAG, (new Boolean(canExecute)).toString());
        cursor.insertAfter(KEY_DOC_PREFETCH_MAX, String.valueOf(docsPrefetchMax));
        cursor.insertAfter(KEY_DOC_PREFETCH_MIN, String.valueOf(docsPrefetchMin));
        cursor.destroy();

        // replace trigger field with new trigger data field
        cursor = source.getCursor();
        // The same triggerData object was changed in place, so this insert puts it back under
        // "trigger" after the cursor's initial position.
        cursor.insertAfter("trigger", triggerData);
        
        return source;
    }

    /**
     * Defaults: no suspension, ack size 1 (immediate acknowledgment), delivery and execution
     * enabled, prefetch watermarks of 10 max and 4 min; setFromData starts from these.
     */
    protected void init() {
        processingSuspended = false;
        retrievalSuspended = false;
        transportAckSize = 1;
        canDeliver = true;
        canExecute = true;
        
        docsPrefetchMax = 10;
        docsPrefetchMin = 4; 
    }    
    
    /**
     * Set up trigger from IData.
     */
    public void setFromData(IData source) {
        // Defaults are applied first so that a null source, or one without "trigger", still leaves
        // the trigger in a defined state.
        init();
        if (source == null)
            return;
            
        super.setFromData(source);
        // Audit settings are reset to a fresh object on every load, whatever the superclass read.
        auditSettings = new AuditSettings();

        // retrieve trigger information
        IDataCursor cursor = source.getCursor();
        if (!cursor.first("trigger"))
            return;
        IData triggerData = (IData)cursor.getValue();
        cursor.destroy();
        cursor = triggerData.getCursor();

        // only process fields that exists in source
        if (cursor.first(KEY_PROCESSING_SUSPENDED) && cursor.getValue() != null)
            processingSuspended = (new Boolean((String)cursor.getValue())).booleanValue();   
        if (cursor.first(KEY_RETRIEVAL_SUSPENDED) && cursor.getValue() != null)
            retrievalSuspended = (new Boolean((String)cursor.getValue())).booleanValue();   
        // A non-numeric ack size throws NumberFormatException out of this method, with the earlier
        // fields already set.
        if (cursor.first(KEY_TRANSPORT_ACK_SIZE) && cursor.getValue() != null)
            transportAckSize = Integer.parseInt((String)cursor.getValue());   
        else 
            transportAckSize = 1;   
        if (cursor.first(KEY_DELIVERY_FLAG) && cursor.getValue() != null)
            canDeliver = (new Boolean((String)cursor.getValue())).booleanValue();   
        else
            canDeliver = true;   
        if (cursor.first(KEY_EXECUTE_FLAG) && cursor.getValue() != null)
            canExecute = (new Boolean((String)cursor.getValue())).booleanValue();   
        else
            canExecute = true;
            
        // Prefetch values are not checked against each other, so a stored min above max is kept as
        // given.
        if (cursor.first(KEY_DOC_PREFETCH_MAX) && cursor.getValue() != null)
            docsPrefetchMax = Integer.parseInt((String)cursor.getValue());   
        else
            docsPrefetchMax = 10;   
            
        if (cursor.first(KEY_DOC_PREFETCH_MIN) && cursor.getValue() != null)
            docsPrefetchMin = Integer.parseInt((String)cursor.getValue());   
        else
            docsPrefetchMin = 4;   
            
        cursor.destroy();
    }

}
