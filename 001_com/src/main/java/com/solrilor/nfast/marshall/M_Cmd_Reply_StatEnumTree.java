/*
 * Holds the reply to the StatEnumTree command: a flag word followed by two variable-length arrays.
 * marshall writes flags, then for each array its element count followed by the elements. The
 * constructor taking an UnmarshallContext reads that same sequence back, so both must keep the
 * same field order. printout, equals and hashCode walk the fields in that order too.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_StatEnumTree extends M_Cmd_Reply implements Marshallable
{
	public long flags;
	/**
	 * These are bit values that are tested against flags with a bitwise AND, so several can be set
	 * at once.
	 */
	public static final int flags_Privileged=1;
	public static final int flags_Expensive=2;
	public static final int flags_InstanceSubnodes=4;
	public M_StatInfo statinfos[];
	public M_Word subnodetags[];

	public void marshall(MarshallContext __c) throws MarshallTypeError
	{
		marshall(__c,-1);
	}

	public void marshall(MarshallContext __c, int tag) throws MarshallTypeError
	{
		// A tag of -1 means the caller is not checking a tag; any other value must be
		// M_Cmd.StatEnumTree.
		if (tag!=-1 && tag!=M_Cmd.StatEnumTree)
			throw new MarshallTypeError("In M_Cmd_Reply_StatEnumTree tag not legal value: "+tag);

		__c.stuffWord(flags);
		// A null array is sent as a count of 0, so unmarshalling it yields an empty array rather
		// than null.
		int n_statinfos=(statinfos==null)?0:statinfos.length;
		__c.stuffWord(n_statinfos);
		for (int i=0; i<n_statinfos; i++)
		{
			{if (statinfos==null) throw new MarshallTypeError("Member "+i+" of field statinfos of M_Cmd_Reply_StatEnumTree may not be null");}
			statinfos[i].marshall(__c);
		}
		int n_subnodetags=(subnodetags==null)?0:subnodetags.length;
		__c.stuffWord(n_subnodetags);
		for (int i=0; i<n_subnodetags; i++)
		{
			{if (subnodetags==null) throw new MarshallTypeError("Member "+i+" of field subnodetags of M_Cmd_Reply_StatEnumTree may not be null");}
			subnodetags[i].marshall(__c);
		}
	}

	public void printout(PrintoutContext __c)
	{
		__c.print(".flags= ");
		// Each set bit prints its name, and the raw value follows; for example, flags 5 prints
		// "Privileged InstanceSubnodes " and then 5.
		if ((flags&M_Cmd_Reply_StatEnumTree.flags_Privileged)!=0) __c.print("Privileged ");
		if ((flags&M_Cmd_Reply_StatEnumTree.flags_Expensive)!=0) __c.print("Expensive ");
		if ((flags&M_Cmd_Reply_StatEnumTree.flags_InstanceSubnodes)!=0) __c.print("InstanceSubnodes ");

		__c.print(flags);
		__c.println("");
		int n_statinfos=(statinfos==null)?0:statinfos.length;
		__c.println(".n_statinfos= "+n_statinfos);
		for (int i=0; i<n_statinfos; i++)
		{
			__c.pushIndent(".statinfos["+i+"]");
			statinfos[i].printout(__c);
			__c.popIndent();
		}
		int n_subnodetags=(subnodetags==null)?0:subnodetags.length;
		__c.println(".n_subnodetags= "+n_subnodetags);
		for (int i=0; i<n_subnodetags; i++)
		{
			__c.pushIndent(".subnodetags["+i+"]");
			subnodetags[i].printout(__c);
			__c.popIndent();
		}
	}

	public boolean equals(Object __ot)
	{
		if (!(__ot instanceof M_Cmd_Reply_StatEnumTree)) return false;
		M_Cmd_Reply_StatEnumTree __o=(M_Cmd_Reply_StatEnumTree)__ot;
		if (flags!=__o.flags) return false;
		// Arrays match only when both are null, or when both have the same length and equal
		// elements at each index.
		if (statinfos!=null)
		{
			if (__o.statinfos==null) return false;
			if (statinfos.length!=__o.statinfos.length) return false;
			for (int i=0; i<statinfos.length; i++)
			{
				if (!statinfos[i].equals(__o.statinfos[i])) return false;
			}
		} else if (__o.statinfos!=null) return false;
		if (subnodetags!=null)
		{
			if (__o.subnodetags==null) return false;
			if (subnodetags.length!=__o.subnodetags.length) return false;
			for (int i=0; i<subnodetags.length; i++)
			{
				if (!subnodetags[i].equals(__o.subnodetags[i])) return false;
			}
		} else if (__o.subnodetags!=null) return false;
		return true;
	}
	public int hashCode()
	{
		long __x=0;
		// The hash folds in flags and then each element in array order, multiplying by 31 in a
		// long before truncating to int; for example, flags 2 with both arrays null gives 2.
		__x=__x*31+flags;
		if (statinfos!=null)
			for (int i=0; i<statinfos.length; i++)
				__x=__x*31+statinfos[i].hashCode();
		if (subnodetags!=null)
			for (int i=0; i<subnodetags.length; i++)
				__x=__x*31+subnodetags[i].hashCode();
		return (int)__x;
	}

	public M_Cmd_Reply_StatEnumTree() {}

	public M_Cmd_Reply_StatEnumTree(UnmarshallContext __c) throws UnmarshallNoDataLeft, MarshallTypeError
	{
		flags=__c.pullWord();
		// The count is read as a word and cast to int, and it sizes the array before any of its
		// elements are read from the stream.
		int n_statinfos=(int)__c.pullWord();
		statinfos=new M_StatInfo[n_statinfos];
		for (int i=0; i<n_statinfos; i++)
		{
			statinfos[i]=new M_StatInfo(__c);
		}
		int n_subnodetags=(int)__c.pullWord();
		subnodetags=new M_Word[n_subnodetags];
		for (int i=0; i<n_subnodetags; i++)
		{
			subnodetags[i]=new M_Word(__c);
		}
	}


}
