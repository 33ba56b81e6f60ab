/*
 * Holds the language subtag, the first element of a locale id, and is the start of the parse
 * chain. parse takes an element of 2 to 3, or else 4 to 8, characters and hands over to
 * SubtagExtlang. When no language element is found, it hands the whole id to SubtagPrivateUse.
 * isWellFormed checks the shape and error key, isValid adds the iso639 registry check, and
 * getCanonicalValue normalizes lazily through iso639.
 */
package com.wm.g11n.util.data;

import com.wm.g11n.util.iso639;

/**
 * Implementation of a SubtagLang, the language code as defined by ISO 639.
 */
public class SubtagLang extends Subtag
{

	/**
	 * Cached canonical form. It is null after a successful parse, which makes getCanonicalValue
	 * recompute it from m_Value.
	 */
	protected String m_CanonicalValue;

	public SubtagLang()
	{
		m_Order = "10";
		m_NeedSeperator = false;
		// Until parse stores a value, getCanonicalValue returns this empty string and never calls
		// iso639.normalize.
		m_CanonicalValue = "";
	}
	
	public SubtagParseResult parse( String localeId)
	{
		SubtagParseResult result = new SubtagParseResult();

		if (localeId == null)
		{
			result.setValueFound( false );
			result.setNextSubtag( null );
			return result;
		}
		
		String elem = getNextElement( localeId, 1, 2,3 );
		
		if ( elem != null)
		{
			m_Value = elem;
			m_CanonicalValue = null;
			result.setValueFound( true );
			result.setRemaining( getRemaining( localeId ) );
			result.setNextSubtag( new SubtagExtlang() );
		} else {
			// This is the fallback for longer elements. Success here also continues with an
			// extlang subtag.
			elem = getNextElement( localeId, 1, 4,8 );
			if ( elem != null)
			{
				m_Value = elem;
				m_CanonicalValue = null;
				result.setValueFound( true );
				result.setRemaining( getRemaining( localeId ) );
				result.setNextSubtag( new SubtagExtlang() );
			}
			else
		    {
				result.setValueFound( false );				
				// Nothing is consumed, so an id such as "x-abc" reaches the private-use parser
				// intact.
				result.setRemaining( localeId );
				result.setNextSubtag( new SubtagPrivateUse());
			}
		}
		return result;
		
	}

	public String getCanonicalValue()
	{
		if ( m_CanonicalValue == null && m_Value!= null)
		{
			m_CanonicalValue = iso639.normalize( m_Value);			
		}
		return m_CanonicalValue;
	}
	
	/**
	 * Shape is checked before registry lookup, so a malformed value reports the shape error key
	 * and not "lang.notregistered". Null or empty counts as valid and clears any earlier error.
	 */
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

			if (!iso639.exists( value))
			{
				m_ErrorMessageID = "lang.notregistered";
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
			if (value.length() > 3)
			{
				m_ErrorMessageID = "lang.toolong";				
			    return false;
			}
			if (value.length() < 2)
			{
				m_ErrorMessageID = "lang.tooshort";
				return false;
			}
			// This runs only once the length is known to be 2 or 3. A value such as "e1" fails
			// here with "lang.illegalcharacters".
			if ( !checkAlphaNum(value, 1, 2,3) )
			{
				m_ErrorMessageID = "lang.illegalcharacters";
				return false;
			}
			return true;
		}
		m_ErrorMessageID = null;
		return true;

	}
}
