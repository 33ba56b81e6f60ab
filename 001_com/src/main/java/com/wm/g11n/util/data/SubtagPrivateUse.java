/*
 * Parses the private-use part of a locale id: an "x" element followed by one or more elements of 1
 * to 8 characters. Each element goes into m_Tags, and m_Value is their hyphen-joined form prefixed
 * with "x-". Parsing ends the chain, since the next subtag is always null. addPrivateSubtag can
 * append tags later and rebuilds m_Value through updateValue. Validity checks accept any value.
 */
package com.wm.g11n.util.data;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Implementation of a SubtagPrivateUse.
 * 
 */
public class SubtagPrivateUse extends Subtag
{
	/**
	 * This is the live list returned by getValues and extended by addPrivateSubtag. Its
	 * enumeration reflects later changes.
	 */
	Vector m_Tags = new Vector();
	
	protected String m_Remaining;
	
	public SubtagPrivateUse()
	{
		m_Order = "70";
	}

	public Enumeration getValues()
	{
	   return m_Tags.elements();	
	}
	
	public SubtagParseResult parse( String localeId)
	{
		SubtagParseResult result = new SubtagParseResult();

		if (localeId == null)
		{
			result.setValueFound( false );
			return result;
		}
		// Cleared on each non-null parse so tags don't pile up across calls. A null input returns
		// before this, which leaves earlier tags in place.
		m_Tags.clear();
		
		String elem = getNextElement( localeId, 1, 1,1 );
		
		if ( elem == null || !elem.equalsIgnoreCase( "x"))
		{
		    result.setValueFound( false );
		    result.setRemaining( localeId );
		    result.setNextSubtag( null );
		    return result;
		}
		
		m_Remaining = getRemaining( localeId );

		// Each element is consumed as it is read. For "x-abc-de-…" the loop collects "abc" then
		// "de", so m_Value becomes "x-abc-de".
		elem = getNextElement( m_Remaining, 3, 1,8 );
		StringBuffer buf = new StringBuffer();
		while ( elem != null)
		{
			m_Remaining = getRemaining( m_Remaining );
			if ( buf.length() > 0)
			{
				buf.append( "-" );
			}
			buf.append( elem );
			m_Tags.add( elem );
			elem = getNextElement( m_Remaining, 3, 1,8 );
		}
		// A bare "x" with no following element is not a private-use value, and the input is
		// returned unconsumed.
		if ( buf.length() == 0)
		{
			result.setValueFound( false);
			result.setRemaining( localeId );
			result.setNextSubtag( null );
			return result;
		}
        m_Value = "x-" + buf.toString();
		result.setRemaining( m_Remaining );
		result.setValueFound( true );				
		result.setNextSubtag( null );
		return result;
	}

	public String getCanonicalValue()
	{
		return m_Value;
	}
	
	public boolean isValid( String value)
	{
		return true;
	}

	public boolean isWellFormed( String value)
	{
		return true;
	}

	public boolean addPrivateSubtag( String value)
	{
		if ( this.checkAlphaNum( value, 3,1,8))
		{
			m_Tags.add( value);
			updateValue();			
			return true;
		}
		return false;
	}
	
	protected void updateValue()
	{
		// With no tags, the value is "" and not "x".
		if ( m_Tags.size() == 0)
		{
			m_Value = "";
			return;
		}
		StringBuffer buf = new StringBuffer();
		Enumeration elements = m_Tags.elements();
		while ( elements.hasMoreElements())
		{
			buf.append( "-");
			buf.append( elements.nextElement());
		}
		m_Value = "x" + buf.toString();
	}
}
