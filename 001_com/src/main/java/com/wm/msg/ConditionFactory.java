package com.wm.msg;

import com.wm.data.IData;

/**
 * Makes conditions of one kind from their data.
 */
public abstract class ConditionFactory
{
    /** @return the factory of the kind named type ("simple" or "join"), or null. */
    public static ConditionFactory getInstance(String type)
    {
	// Matching is exact and case-sensitive; any other type, or null, gives null.
	if (SimpleCondition.TYPE.equals(type))
	    return SimpleCondition.FACTORY;
	if (JoinCondition.TYPE.equals(type))
	    return JoinCondition.FACTORY;
	return null;
    }

    /**
     * Builds a condition from the keys its getAsData writes.
     */
    public abstract ICondition create(IData data);
}
