/*
 * Holds the reply to the StatGetValues command: a flag word, an array of stat infos and an array
 * of values. marshall writes flags, then each array as a count followed by its elements. The
 * constructor taking an UnmarshallContext reads back the same sequence in the same order. equals
 * and hashCode cover the same three fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_StatGetValues extends M_Cmd_Reply implements Marshallable
{
	public long flags;
	public M_StatInfo statinfos[];
	public M_Word values[];

	public void marshall(MarshallContext __c) throws MarshallTypeError
	{
		marshall(__c,-1);
	}

	public void marshall(MarshallContext __c, int tag) throws MarshallTypeError
	{
		// A tag of -1 skips the check; otherwise the tag must be M_Cmd.StatGetValues.
		if (tag!=-1 && tag!=M_Cmd.StatGetValues)
			throw new MarshallTypeError("In M_Cmd_Reply_StatGetValues tag not legal value: "+tag);

		__c.stuffWord(flags);
		// A null array goes out as a count of 0, and it comes back from the constructor as an
		// empty array.
		int n_statinfos=(statinfos==null)?0:statinfos.length;
		__c.stuffWord(n_statinfos);
		for (int i=0; i<n_statinfos; i++)
		{
			{if (statinfos==null) throw new MarshallTypeError("Member "+i+" of field statinfos of M_Cmd_Reply_StatGetValues may not be null");}
			statinfos[i].marshall(__c);
		}
		int n_values=(values==null)?0:values.length;
		__c.stuffWord(n_values);
		for (int i=0; i<n_values; i++)
		{
			{if (values==null) throw new MarshallTypeError("Member "+i+" of field values of M_Cmd_Reply_StatGetValues may not be null");}
			values[i].marshall(__c);
		}
	}

	public void printout(PrintoutContext __c)
	{
		// Unlike the StatEnumTree reply, flags is printed only as its raw number, with no names
		// for its bits.
		__c.print(".flags= ");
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
		int n_values=(values==null)?0:values.length;
		__c.println(".n_values= "+n_values);
		for (int i=0; i<n_values; i++)
		{
			__c.pushIndent(".values["+i+"]");
			values[i].printout(__c);
			__c.popIndent();
		}
	}

	public boolean equals(Object __ot)
	{
		if (!(__ot instanceof M_Cmd_Reply_StatGetValues)) return false;
		M_Cmd_Reply_StatGetValues __o=(M_Cmd_Reply_StatGetValues)__ot;
		if (flags!=__o.flags) return false;
		if (statinfos!=null)
		{
			if (__o.statinfos==null) return false;
			if (statinfos.length!=__o.statinfos.length) return false;
			for (int i=0; i<statinfos.length; i++)
			{
				if (!statinfos[i].equals(__o.statinfos[i])) return false;
			}
		} else if (__o.statinfos!=null) return false;
		// values, like statinfos, is equal only to another null array or to one of the same length
		// with equal elements at each position.
		if (values!=null)
		{
			if (__o.values==null) return false;
			if (values.length!=__o.values.length) return false;
			for (int i=0; i<values.length; i++)
			{
				if (!values[i].equals(__o.values[i])) return false;
			}
		} else if (__o.values!=null) return false;
		return true;
	}
	public int hashCode()
	{
		long __x=0;
		// The hash is accumulated in a long with a factor of 31 per step, covering flags and then
		// each element in order, and is truncated at the end.
		__x=__x*31+flags;
		if (statinfos!=null)
			for (int i=0; i<statinfos.length; i++)
				__x=__x*31+statinfos[i].hashCode();
		if (values!=null)
			for (int i=0; i<values.length; i++)
				__x=__x*31+values[i].hashCode();
		return (int)__x;
	}

	public M_Cmd_Reply_StatGetValues() {}

	public M_Cmd_Reply_StatGetValues(UnmarshallContext __c) throws UnmarshallNoDataLeft, MarshallTypeError
	{
		flags=__c.pullWord();
		// Each element count is read just before its elements, matching the order that marshall
		// writes them in.
		int n_statinfos=(int)__c.pullWord();
		statinfos=new M_StatInfo[n_statinfos];
		for (int i=0; i<n_statinfos; i++)
		{
			statinfos[i]=new M_StatInfo(__c);
		}
		int n_values=(int)__c.pullWord();
		values=new M_Word[n_values];
		for (int i=0; i<n_values; i++)
		{
			values[i]=new M_Word(__c);
		}
	}


}
