package com.wm.msg;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A condition on several document types: with "and" it is satisfied once a message of each has
 * come, with "or" by any of them, with "xor" by the first of them.
 */
public class JoinCondition
    implements ICondition
{
    public static final String TYPE = "join";
    public static final String KEY_JOIN_TYPE = "joinType";
    public static final String KEY_MESSAGE_TYPES = "messageTypes";

    static final ConditionFactory FACTORY = new ConditionFactory() {
	public ICondition create(IData data)
	{
	    IDataCursor c = data.getCursor();
	    String[] types = IDataUtil.getStringArray(c, KEY_MESSAGE_TYPES);
	    JoinCondition j = new JoinCondition(IDataUtil.getString(c, SimpleCondition.KEY_NAME),
						NSName.create(IDataUtil.getString(c, SimpleCondition.KEY_SERVICE)),
						IDataUtil.getString(c, KEY_JOIN_TYPE), types);
	    c.destroy();
	    return j;
	}
    };

    String name;
    NSName serviceName;
    String joinType;
    List messageTypes = new ArrayList();
    private final HashSet received = new HashSet();

    public JoinCondition(String name, NSName serviceName, String joinType, String[] messageTypes)
    {
	this.name = name;
	this.serviceName = serviceName;
	this.joinType = joinType == null ? "and" : joinType;
	for (int i = 0; messageTypes != null && i < messageTypes.length; i++)
	    this.messageTypes.add(messageTypes[i]);
    }

    public String getName()
    {
	return name;
    }

    public String getType()
    {
	return TYPE;
    }

    public String getJoinType()
    {
	return joinType;
    }

    public NSName getServiceName()
    {
	return serviceName;
    }

    public List getSubscriptionEntries()
    {
	return new ArrayList(messageTypes);
    }

    public synchronized boolean isSatisfied(IMessage message)
    {
	if (message == null || !messageTypes.contains(message.getMessageType()))
	    return false;
	if (!"and".equalsIgnoreCase(joinType)) {
	    boolean first = received.isEmpty();
	    received.add(message.getMessageType());
	    if ("xor".equalsIgnoreCase(joinType)) {
		// a round ends once a message of each type has come; the next one fires again
		if (received.containsAll(messageTypes))
		    received.clear();
		return first;
	    }
	    return true;
	}
	received.add(message.getMessageType());
	if (!received.containsAll(messageTypes))
	    return false;
	received.clear();
	return true;
    }

    public void updateReferences(NSName oldName, NSName newName)
    {
	if (serviceName == oldName)
	    serviceName = newName;
	if (oldName != null) {
	    int i = messageTypes.indexOf(oldName.getFullName());
	    if (i >= 0)
		messageTypes.set(i, newName == null ? null : newName.getFullName());
	}
    }

    public IData getAsData()
    {
	IData d = IDataFactory.create();
	IDataCursor c = d.getCursor();
	c.insertAfter(SimpleCondition.KEY_NAME, name);
	c.insertAfter(SimpleCondition.KEY_SERVICE, serviceName == null ? null : serviceName.getFullName());
	c.insertAfter(KEY_JOIN_TYPE, joinType);
	c.insertAfter(KEY_MESSAGE_TYPES, (String[])messageTypes.toArray(new String[messageTypes.size()]));
	c.destroy();
	return d;
    }
}
