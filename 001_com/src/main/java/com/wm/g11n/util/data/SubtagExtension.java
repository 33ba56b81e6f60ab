package com.wm.g11n.util.data;

import java.util.Vector;

public class SubtagExtension extends Subtag {

	/**
	 * Singletons already used by earlier extensions in the tag, concatenated. For example, it is
	 * "ab" after "a-..." and "b-...". A singleton found in it is a duplicate.
	 */
	protected String m_previousExtension = "";
    protected String m_singleton;
    protected Vector m_Values;
    protected String m_Remaining;

    /**
     * Order "60" ranks extensions after grandfathered ("05") and extlang ("20") subtags.
     */
    protected final String kOrder = "60";

    public SubtagExtension(String previousExtensions) {
        m_Order = kOrder;
        m_Values = new Vector();
        if (previousExtensions != null) {
	        m_previousExtension = previousExtensions;
        }
    }

	public SubtagParseResult parse(String toBeParsed) {

        String value;
        SubtagParseResult returnResult = new SubtagParseResult();
        m_Values.clear();
        if (toBeParsed == null) {
        	returnResult.setValueFound(false);
            return returnResult;
        }

        // An extension starts with a one-letter singleton. "x" introduces private use instead, so
        // both a missing singleton and "x" hand the whole input to SubtagPrivateUse.
        m_singleton = getNextElement(toBeParsed, ALPHA, 1, 1);
        // singleton x is used for privateuse subtags.
        if (m_singleton == null || m_singleton.equalsIgnoreCase("x")) {
            // no extension found, continue with private use
        	returnResult.setValueFound(false);
            returnResult.setRemaining(toBeParsed);
        	returnResult.setNextSubtag(new SubtagPrivateUse());
            return returnResult;
        }

        m_Remaining = getRemaining( toBeParsed );
        value = getNextElement( m_Remaining, ALPHA | DIGIT, 2, 8 );
        StringBuffer sb = new StringBuffer();
        // Collects 2 to 8 character values until one fails or the input ends. For "a-foo-b-bar"
        // the values are "foo", the loop stops at "b", and m_Remaining is "b-bar" for the next
        // extension.
        while ( value != null ) {
        	m_Remaining = getRemaining( m_Remaining );
        	if (sb.length() > 0) {
        		sb.append(kSeparator);
        	}
        	sb.append(value);
        	m_Values.add( value );
        	value = getNextElement( m_Remaining, ALPHA | DIGIT, 2, 8 );
        }

        // A singleton with no value is not an extension, so the input goes to private use
        // unchanged.
        if ( sb.length() == 0 ) {
        	returnResult.setValueFound(false);
            returnResult.setRemaining(toBeParsed);
        	returnResult.setNextSubtag(new SubtagPrivateUse());
            return returnResult;
        }
        m_Value = m_singleton + kSeparator + sb.toString();
		if (m_previousExtension.indexOf(m_singleton.toLowerCase()) != -1) {
	    		m_ErrorMessageID = "extension.duplicate";
		    	returnResult.setValueFound(false);
	            returnResult.setRemaining(m_Remaining);
		    	returnResult.setNextSubtag(new SubtagExtension(m_previousExtension));
		    	return returnResult;
		}

        returnResult.setRemaining(m_Remaining);
        returnResult.setValueFound(true);
        // The next extension inherits this singleton so it can reject a repeat.
        returnResult.setNextSubtag(new SubtagExtension( m_previousExtension + m_singleton ));
        return returnResult;
	}

	public String getCanonicalValue() {
		
		return m_Value;
	}

	public boolean isValid(String toBeValidated) {
    	return true;
	}

	/**
     * Checks whether the singleton has not been used by a previous extension
     * and whether the value has valid length and characters.
     *
     * @param singleton Character to identify the extension
     * @param valueString String with separated values
     * @return Returns true if the value is valid, otherwise false
     */
    public boolean isValueValid(char singleton, String valueString) {

		if (m_previousExtension.indexOf(singleton) != -1) {
	    		m_ErrorMessageID = "extension.duplicate";
			return false;
		}

    	if (valueString == null || valueString.length() < 2 ) {
    		m_ErrorMessageID = "extension.tooshort";
    		return false;
    	}
    	if (valueString.length() > 8) {
    		m_ErrorMessageID = "extension.toolong";
    		return false;
    	}
    	if (!checkAlphaNum(valueString, 3, 2, 8)) {
    		m_ErrorMessageID = "extension.illegalcharacters";
    		return false;
    	}

    	return true;
    }

	public boolean isWellFormed(String value) {
    	return true;
	}

	/**
     * Checks whether the value has a length of 2 to 8 and passes
     * the alphanumeric character check.
     *
     * @param singleton Character to identify the extension
     * @param valueString String to test
     * @return boolean - whether the subtags value is well formed or not
     */
    public boolean isValueWellFormed(char singleton, String valueString){
        if (valueString == null || valueString.length() < 2 ) {
    		m_ErrorMessageID = "extension.tooshort";
    		return false;
    	}
    	if (valueString.length() > 8) {
    		m_ErrorMessageID = "extension.toolong";
    		return false;
    	}
    	if (!checkAlphaNum(valueString, 3, 2, 8)) {
    		m_ErrorMessageID = "extension.illegalcharacters";
    		return false;
    	}

    	return true;
    }

}
