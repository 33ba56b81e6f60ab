/*
 * Holds the optional four-letter script subtag that sits between language and region. parse always
 * proposes SubtagRegion next, whether or not a script matched, and leaves the input untouched on a
 * miss. getCanonicalValue caches iso15924.normalize of the parsed value until the next successful
 * parse. Validation checks length and characters before asking iso15924 whether the code is
 * registered.
 */
package com.wm.g11n.util.data;

import com.wm.g11n.util.iso15924;

/**
 * Implementation of a SubtagScript
 */
public class SubtagScript extends Subtag
{
	String m_CanonicalValue = null;
	
	public SubtagScript()
	{
		m_Order = "30";
	}
	
	public SubtagParseResult parse( String localeId)
	{
		SubtagParseResult result = new SubtagParseResult();
			
		if (localeId == null)
		{
			result.setValueFound( false );
			return result;
		}
		
		// script must be four letters
		String elem = getNextElement( localeId, 1, 4,4 );
		
		if ( elem != null)
		{
			m_CanonicalValue = null;
			m_Value = elem;
			result.setValueFound( true );
			result.setRemaining( getRemaining( localeId ) );
		} else {
		    result.setValueFound( false );				
		    result.setRemaining( localeId );
		}
		// This is reached on both branches, so the chain moves on to region even when the element
		// was, say, a two-letter region code.
		result.setNextSubtag( new SubtagRegion() );
		return result;
	}

	public String getCanonicalValue()
	{

		if( m_CanonicalValue == null)
		{
			// Computed once per parse. m_CanonicalValue is reset only when a new script value is
			// parsed.
			m_CanonicalValue = iso15924.normalize( m_Value);
		}
		return m_CanonicalValue;
	}
	
	public boolean isValid( String value)
	{
		if (value != null && value.length() != 0)
		{
			boolean result = isWellFormed( value);
			if (!result)
			{
				// error message has already been set.
				return false;
			}
			
			if (!iso15924.isValid( value))
			{
				m_ErrorMessageID = "script.notregistered";			
				return false;
			}

			m_ErrorMessageID = null;
			return true;
		}
		m_ErrorMessageID = null;
		return true;

	}

	public boolean isWellFormed( String value)
	{
		if (value != null && value.length() != 0)
		{
			// Both length checks reduce to requiring exactly four characters. They are kept apart
			// so the error key says whether the value was too long or too short.
			if (value.length() > 4)
			{
				m_ErrorMessageID = "script.toolong";	
				return false;
			}
			if ( value.length() < 4)
			{
				m_ErrorMessageID = "script.tooshort";				
				return false;				
			}
			if ( !checkAlphaNum(value, 1, 4,4) )
			{
				m_ErrorMessageID = "script.illegalcharacters";	
				return false;
			}
			m_ErrorMessageID = null;			
			return true;
		}
		m_ErrorMessageID = null;		
		return true;
	}

}
