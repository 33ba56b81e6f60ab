/*
 * Holds the region subtag, either two letters or three digits. Parse always proposes SubtagVariant
 * next, so a region is optional. Two-letter values are normalized through iso3166 when the
 * canonical form is first requested. Validation checks the shape, then requires the value to be
 * known to iso3166 or accepted by M49Data.isValidRfcCode. The result is recorded in
 * m_ErrorMessageID.
 */
package com.wm.g11n.util.data;

import com.wm.g11n.util.iso3166;

/**
 * Implementation of a SubtagRegion.
 */
public class SubtagRegion extends Subtag
{

	/**
	 * This is the lazily computed canonical form, reset to null by each successful parse.
	 */
	String m_CanonicalValue = null;

	public SubtagRegion()
	{
		m_Order = "40";
	}

	public SubtagParseResult parse( String localeId)
	{
		SubtagParseResult result = new SubtagParseResult();

		if (localeId == null)
		{
			result.setValueFound( false );
			return result;
		}
		
		// region can be two letters or three digits
		result.setNextSubtag( new SubtagVariant() );
		String elem = getNextElement( localeId, 1, 2,2 );
		if ( elem != null)
		{
			m_CanonicalValue = null;
			m_Value = elem;
			result.setValueFound( true );
			result.setRemaining( getRemaining( localeId ) );
			return result;
		}
		elem = getNextElement( localeId, 2, 3,3 );
		if ( elem != null)
		{
			m_CanonicalValue = null;
			m_Value = elem;
			result.setValueFound( true );			
			result.setRemaining( getRemaining( localeId ));
		} else {
			result.setValueFound( false );				
			result.setRemaining( localeId );
		}
		return result;
	}

	public String getCanonicalValue()
	{
		if ( m_CanonicalValue == null)
		{
			// Only two-character values go through iso3166.normalize. A three-digit value such as
			// "419" is returned as is. A null m_Value leaves the cache null, so it is re-derived
			// on every call.
			if (m_Value != null && m_Value.length() == 2)
			{
				m_CanonicalValue = iso3166.normalize( m_Value);
			} else {
				m_CanonicalValue = m_Value;				
			}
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

			// A value passes if either registry knows it. That lets both letter codes and numeric
			// codes validate.
			if (!iso3166.exists( value) && !M49Data.isValidRfcCode( value) )
			{
				m_ErrorMessageID = "region.notregistered";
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
			if (value.length() < 2)
			{
				m_ErrorMessageID = "region.tooshort";
				return false;
			}
			if (value.length() > 3)
			{
				m_ErrorMessageID = "region.toolong";
				return false;				
			}
			// Both letter and digit forms are tried. For example, "1A" matches neither and gets
			// "region.illegalcharacters".
			if ( !checkAlphaNum(value, 1, 2,2)  && !checkAlphaNum(value, 2, 3,3))
			{
				m_ErrorMessageID = "region.illegalcharacters";
				return false;
			}
			m_ErrorMessageID = null;
			return true;
		}
		m_ErrorMessageID = null;
		return true;
	}

}
