package com.wm.msg;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition on one document type: a message of that type invokes the service. The filter is
 * kept for the server that evaluates it.
 */
public class SimpleCondition
    implements ICondition
{
    public static final String TYPE = "simple";
    public static final String KEY_NAME = "conditionName";
    public static final String KEY_SERVICE = "serviceName";
    public static final String KEY_MESSAGE_TYPE = "messageType";
    public static final String KEY_FILTER = "filter";

    /**
     * Every key is read as a string; filter may be absent.
     */
    static final ConditionFactory FACTORY = new ConditionFactory() {
	public ICondition create(IData data)
	{
	    IDataCursor c = data.getCursor();
	    SimpleCondition s = new SimpleCondition(IDataUtil.getString(c, KEY_NAME),
						    NSName.create(IDataUtil.getString(c, KEY_SERVICE)),
						    IDataUtil.getString(c, KEY_MESSAGE_TYPE),
						    IDataUtil.getString(c, KEY_FILTER));
	    c.destroy();
	    return s;
	}
    };

    String name;
    NSName serviceName;
    String messageType;
    /**
     * Not evaluated here: isSatisfied ignores it.
     */
    String filter;

    public SimpleCondition(String name, NSName serviceName, String messageType, String filter)
    {
	this.name = name;
	this.serviceName = serviceName;
	this.messageType = messageType;
	this.filter = filter;
    }

    public String getName()
    {
	return name;
    }

    public String getType()
    {
	return TYPE;
    }

    public NSName getServiceName()
    {
	return serviceName;
    }

    public String getFilter()
    {
	return filter;
    }

    public List getSubscriptionEntries()
    {
	List l = new ArrayList();
	// Without a message type the condition subscribes to nothing and the list is empty.
	if (messageType != null)
	    l.add(messageType);
	return l;
    }

    public boolean isSatisfied(IMessage message)
    {
	// An exact, case-sensitive match of the type name; the filter plays no part.
	return message != null && messageType != null && messageType.equals(message.getMessageType());
    }

    public void updateReferences(NSName oldName, NSName newName)
    {
	// Identity comparison: only the very object oldName matches.
	if (serviceName == oldName)
	    serviceName = newName;
	// Renaming to null leaves a condition no message satisfies.
	if (oldName != null && oldName.getFullName().equals(messageType))
	    messageType = newName == null ? null : newName.getFullName();
    }

    public IData getAsData()
    {
	IData d = IDataFactory.create();
	IDataCursor c = d.getCursor();
	c.insertAfter(KEY_NAME, name);
	c.insertAfter(KEY_SERVICE, serviceName == null ? null : serviceName.getFullName());
	c.insertAfter(KEY_MESSAGE_TYPE, messageType);
	// The filter key is left out rather than written as null.
	if (filter != null)
	    c.insertAfter(KEY_FILTER, filter);
	c.destroy();
	return d;
    }
}
