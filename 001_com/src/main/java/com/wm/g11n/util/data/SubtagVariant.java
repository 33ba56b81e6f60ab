/*
 * Parses variant subtags, one per call. On success it proposes another SubtagVariant, so
 * consecutive variants are each consumed in turn. When no variant matches, it proposes
 * SubtagExtension with the input unchanged. isWellFormed checks length and characters, while
 * isValid checks only the variant section of IanaLanguageRegistryUtils.
 */
package com.wm.g11n.util.data;

public class SubtagVariant extends Subtag
{

	public SubtagVariant()
	{
		m_Order = "50";
	}
	
	public SubtagParseResult parse( String localeId)
	{
		SubtagParseResult result = new SubtagParseResult();

		if (localeId == null)
		{
			result.setValueFound( false );
			return result;
		}

		// alphanumeric variant
		String elem = getNextElement( localeId, 3, 5,7);

		// variant starting with a digit
		if ( elem == null && localeId.length() > 1 && checkAlphaNum(localeId.substring(0,1), 2, 1,1))
		{
			elem = getNextElement( localeId, 3, 4,7);
		}

		if ( elem != null)
		{
			m_Value = elem;
			result.setValueFound( true);
			result.setNextSubtag( new SubtagVariant());
			result.setRemaining( getRemaining( localeId));
		} else {
			result.setValueFound( false);
			// Nothing is consumed here, so the extension parser sees the same input.
			result.setNextSubtag( new SubtagExtension(""));
			result.setRemaining( localeId);
		}
		return result;

	}

	public String getCanonicalValue()
	{
		return m_Value;
	}
	
	public boolean isValid( String value)
	{
		if (value != null && value.length() != 0)
		{
			// This does not call isWellFormed first. Registry membership alone decides validity.
			if ( IanaLanguageRegistryUtils.check( value,IanaLanguageRegistryUtils.VARIANT))
			{
				m_ErrorMessageID = null;					
			    return true;
			}
			m_ErrorMessageID = "variant.notRegistered";
			return false;			
		}

		m_ErrorMessageID = null;			
		return true;

	}

	public boolean isWellFormed( String value)
	{
		if (value != null && value.length() != 0)
		{
			if (value.length() > 8)
			{
				m_ErrorMessageID = "variant.toolong";
				return false;
			}
			// The minimum length depends on the first character. "1901" passes with 4, but "abcd"
			// needs 5 and fails as too short.
			if ( (value.charAt(0) >= '0' && value.charAt(0) <= '9') ? value.length() < 4 : value.length() < 5)
			{
				m_ErrorMessageID = "variant.tooshort";				
				return false;
			}
			if ( !checkAlphaNum(value, 3, 4,8) )
			{
				m_ErrorMessageID = "variant.illegalcharacters";				
				return false;
			}
			m_ErrorMessageID = null;			
			return true;
		}
		m_ErrorMessageID = null;
		return true;
	}
}
