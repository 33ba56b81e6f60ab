package com.wm.msg;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;

import java.util.List;

/**
 * A condition of a trigger: which documents it subscribes to and the service it then invokes.
 */
public interface ICondition
{
    /**
     * The condition's name as given when it was made.
     */
    String getName();

    /** @return the condition's kind, the key of its ConditionFactory. */
    String getType();

    NSName getServiceName();

    /** @return the names of the document types subscribed to. */
    List getSubscriptionEntries();

    /** @return whether message completes this condition. */
    boolean isSatisfied(IMessage message);

    /** Points references to oldName at newName. */
    void updateReferences(NSName oldName, NSName newName);

    /**
     * The keys written here are the ones the kind's ConditionFactory reads back.
     */
    IData getAsData();
}
