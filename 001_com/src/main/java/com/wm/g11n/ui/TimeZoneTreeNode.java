package com.wm.g11n.ui;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.TimeZone;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This is a support class for building TimeZone JTrees.  There are three types
 * of nodes: root nodes, group nodes (a name without a time zone) and
 * zone nodes (a name with a time zone).
 */

public class TimeZoneTreeNode extends DefaultMutableTreeNode implements Comparable, Comparator
{
    /**
     * Tree node holding a display name plus, for zone nodes, the raw offset and daylight flag read
     * once at construction.
     */
    private TimeZone tz;
    private String city;
    private int offset;
    private boolean useDaylightTime;

    /**
     * The constructor always overwrites this with TYPE_NODE or TYPE_ZONE, so TYPE_ROOT is never
     * the result of construction.
     */
    private int type = TYPE_ROOT;

    public static final int TYPE_ROOT = 0;
    public static final int TYPE_NODE = 1;
    public static final int TYPE_ZONE = 2;

    public TimeZoneTreeNode(String city, TimeZone tz)
    {
	this.city = city;
	// A null zone makes a group node with offset 0 and no daylight time.
	if (tz != null)
	{
	    this.tz = tz;
	    offset = this.tz.getRawOffset();
	    useDaylightTime = this.tz.useDaylightTime();
	    type = TYPE_ZONE;
	}
	else
	{
	    this.tz = null;
	    offset = 0;
	    useDaylightTime = false;
	    type = TYPE_NODE;
	}
    }

    public boolean getUseDaylightTime()
    {
	return useDaylightTime;
    }

    public int getOffset()
    {
	return offset;
    }

    public TimeZone getTimeZone()
    {
	return tz;
    }

    public String getName()
    {
	return city;
    }

    public int getType()
    {
	return type;
    }

    public String toString()
    {
	String s;
	int zoneOffset;
	int zoneOffsetHr;
	int zoneOffsetMin;

	// In the first subformat the positive pattern is "+00" and the negative one is "-00". So +5
	// hours prints as "+05" and -3 as "-03".
	s = "{0} (GMT{1,number,+00;-00}:{2,number,00})";

	switch (type)
	{
	    case TYPE_ZONE:
		zoneOffset = offset;
		zoneOffsetHr = zoneOffset/(60*60*1000);
		// The minutes take the sign of the offset and are made positive below. For -3:30, the hour
		// is -3 and the minute is -30, which becomes 30.
		zoneOffsetMin = (zoneOffset / (60*1000)) % 60;
		if (zoneOffsetMin < 0)
		    zoneOffsetMin = -zoneOffsetMin;

		return MessageFormat.format(s, city, new Integer(zoneOffsetHr) , new Integer(zoneOffsetMin));
	    case TYPE_NODE:
		return city;
	    case TYPE_ROOT:
		return city;
	    default :
		return city;
	}
    }

    /**
     * Compares group and zone nodes by offset (higher offsets first), and
     * equal offsets by name (reversed).
     * Returns 0 for any other object or node type.
     */
    public int compareTo(Object o)
    {
	if (o instanceof TimeZoneTreeNode)
	{
	    TimeZoneTreeNode otzt =(TimeZoneTreeNode)o;
	    switch (otzt.getType())
	    {
		case TYPE_ZONE:
		case TYPE_NODE:
		    if (otzt.getOffset() < offset)
		    {
			return -1;
		    }
		    else if (otzt.getOffset() > offset)
		    {
			return 1;
		    }
		    else
		    {
			return otzt.getName().compareTo(city);
		    }
		default :
		    return 0;
	    }
	}
	return 0;
    }

    /**
     * Compares two TimeZoneTreeNode objects of any node type: higher offsets
     * sort first, equal offsets are ordered by name.
     * Other objects are compared by their string form.
     */
    public int compare(Object o1,Object o2) 
    {
	if ((o1 instanceof TimeZoneTreeNode) && (o2 instanceof TimeZoneTreeNode))
	{
	    TimeZoneTreeNode otzt1;
	    TimeZoneTreeNode otzt2;
	    int cmpVal;

	    otzt1 = (TimeZoneTreeNode)o1;
	    otzt2 = (TimeZoneTreeNode)o2;

	    // The name comparison is used only when the offsets are equal.
	    cmpVal = otzt1.getName().compareTo(otzt2.getName());

	    if (otzt1.getOffset() > otzt2.getOffset())
		return -1;
	    else if (otzt1.getOffset() < otzt2.getOffset())
		return 1;
	    else 
		return cmpVal;
	}
	return o1.toString().compareTo(o2.toString());
    }

    public boolean equals(Object o)
    {
	// Equality follows compareTo. Two nodes with the same raw offset and name count as equal;
	// any object that is not a TimeZoneTreeNode does not.
	if (!(o instanceof TimeZoneTreeNode))
	    return false;
	if (compareTo(o)!=0)
	    return false;
	return true;
    }

    public int hashCode()
    {
	return offset ^ (city == null ? 0 : city.hashCode());
    }
}
