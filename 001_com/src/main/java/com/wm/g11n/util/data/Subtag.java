package com.wm.g11n.util.data;

import java.io.Serializable;

/**
 *	Abstract class representing a subtag of a language tag.
 */
public abstract class Subtag implements Serializable {

    protected String m_Value;
    protected String m_Order;
    protected String m_ErrorMessageID;
    protected String m_ErrorMessageBundle = "com.wm.g11n.resources.SubtagErrorMesssages";
    protected boolean m_NeedSeperator=true;

    // internal constants
    protected static final String kSeparator = "-";
    protected static final int ALPHA = 1;
    protected static final int DIGIT = 2;

    /**
     * Constructor. Each subtag is initialized with an empty string
     */
    public Subtag(){
        m_Value = "";
        m_ErrorMessageID = null;
    }

    /**
     *	Parses the given String. Implemented in subclasses.
     * 	@param remaining String to be split in recognized and remaining section.
     */
    public abstract SubtagParseResult parse(String remaining);

    /**
     * Get the Canonical Value of this subtag.
	
	 * @return canonical subtag value
     */
    public abstract String getCanonicalValue();

    /**
     * Get the Canonical Value of this subtag.
     * Add separator "-" if requested and the subtag needs one.

     * @param includeSeparator whether a leading separator should be included or not
     * @return the canonical value, or an empty string if no value is set
     */
	public String getCanonicalValue(boolean includeSeparator){
		if( m_Value == null || m_Value.length() == 0) {return "";}
		return (includeSeparator && m_NeedSeperator? kSeparator: "") + getCanonicalValue();
	}

    /**
     * Return the first subtag of a tag
     * @return Subtag
     */
	public static Subtag getFirstSubtag(){
		return new SubtagGrandfathered();
	}

    /**
     * Checks whether the subtag has a value
     * @return whether the subtag has a value
     */
    public boolean hasValue(){
    	return (m_Value != null && m_Value.length() > 0);
    }

    /**
     * Returns the ID of the error message that describes the reason of
     * a failure while parsing or setting a result
     * @return error reason
     */
	public String getReason() {
		return m_ErrorMessageID;
	}

	/**
	 * Set the local field to point to an error message bundle
	 * other than the default one.
	 * Resource bundle name convention: SubtagErrorMessages
	 *
	 * @param bundlename the full name of a properties file containing error messages
	 * without the specifier for the locale postfix.
	 * Example: com.company.SubtagErrorMessages_de_DE.properties = "com.company.SubtagErrorMessages"
	 */
	public void setBundleName(String bundlename) {
		if (bundlename != null && bundlename.length() > 0)
			m_ErrorMessageBundle = bundlename;
	}

	/**
	 * Returns the name of the error message bundle.
	 * Resource bundle name convention: SubtagErrorMessages
	 *
	 * @return name of the bundle used for the validation error messages
	 */
	public String getBundleName() {
		return m_ErrorMessageBundle;
	}

	public String toString() {
		return m_Value;
	}

	 /**
     * Returns the relative order of this subtag in relation to other subtags
     *
     * @return the relative order of this subtag in relation to other subtags
     */
	public String getOrder() {
		return m_Order;
	}

	/**
	 * Checks the validity of the given value.
	 *
	 * @param value String to check
	 * @return whether the value is valid.
	 */
	public abstract boolean isValid(String value);

	/**
	 * Checks the validity of the subtag.
	 *
	 * @return whether the value is valid.
	 */
	public boolean isValid() {
		return isValid(m_Value);
	}

	/**
	 * Checks whether the subtag's value is well formed.
	 *
	 * @return boolean - whether the subtag is well formed or not
	 */
	public boolean isWellFormed() {
		return isWellFormed(m_Value);
	}

	/**
	 * Checks whether the given value is well formed for this subtag.
	 *
	 * @param value String to test
	 * @return boolean - whether the subtag's value is well formed or not
	 */
	public abstract boolean isWellFormed(String value);

    /**
     * Will set the value of a Tag
     * This method will validate the value before it assigns the new value
     * to the member m_Value variable.
     * If the given value is not valid, the setValue method will return false
     * and the value will not be changed!
     *
     * @param value String to be set
     * @return Returns true if the value could be set, otherwise (incorrect
     * value) it returns false
     */
    public boolean setValue(String value) {
        if(isValid(value)) {
            m_Value = value;
            return true;
        } else
            return false;
    }

    /**
     * Returns the value of this subtag (empty if value is not set)
     *
	 * @return String
     */
    public String getValue(){
        return (m_Value != null && m_Value.length() > 0)? m_Value :"" ;
    }

    /**
     * Returns the value of this subtag (empty if value is not set)
     *
     * @param includeSeparator whether a leading separator should be included or not
	 * @return String
     */
    public String getValue(boolean includeSeparator){
        return (m_Value != null && m_Value.length() > 0)? (includeSeparator && m_NeedSeperator? kSeparator:"")+m_Value :"" ;
    }

    /**
     * Gets the next chunk up to the next hyphen or the end of the input string.
     * This string is validated by min/max length and a character mask
     * (see {@link #checkAlphaNum}).
     * The mask parameter can be OR-ed from {@link #ALPHA} and {@link #DIGIT}.
     *
     * @param input String to get next element from
     * @param mask  mask of allowed characters
     * @param min   minimum length (inclusive)
     * @param max   maximum length (inclusive)
     * @return the next chunk or <code>null</code> if nothing matched
     */
    protected String getNextElement( String input
                                   , int mask
                                   , int min
                                   , int max
                                   )
    {
        if (input == null) {
            return (min <= 0 ? "" : null) ;
        }
        
        if (input.length() < min) {
            return null;
        }

        String remaining = input;
        int sp;
        String element; 
        if ((sp = input.indexOf(kSeparator)) != -1) {
        	element = input.substring(0, sp);
        } else {
        	element = input;
        }
        // validate element
        if (!checkAlphaNum(element, mask, min, max)) {
            element = null;
        }

        return element;
    }

    /**
     * Return the remaining String after the hyphen of a chunk has been parsed.
     * 
     * @param input
     *                String to get the remaining element from
     * @return the remaining part of the String after the hyphen or null.
     */
    protected String getRemaining( String input ) {
    	if (input == null ||
    		input.indexOf(kSeparator) == -1 ||
    		input.indexOf(kSeparator) == input.length() - 1) {
            return null;
    	}
        
        return input.substring(input.indexOf(kSeparator)+1);
    }
    
    /**
     * Returns true if this subtag is the same as the subtag returned by getCanonicalValue.
     * This method can be used to validate a data file.
     * @return whether the subtag's value is canonical
     */
    public boolean isCanonical(){
    	return m_Value.equalsIgnoreCase(getCanonicalValue());
    }
    
    /**
     * Checks whether the given string is within the given boundaries
     * and passes the character class checks
     *
     * @param testee the string to test
     * @param mask mask specifying allowed character classes
     * @param min minimum length (inclusive)
     * @param max maximum length not to exceed
     * @return true if length and characters fit criteria
     */
    protected boolean checkAlphaNum(String testee, int mask, int min, int max) {
    	
        if (!(min <= testee.length() && testee.length() <= max)) {
            return false;
        }

        char c = '\u0000';
        for (int i = 0; i < testee.length(); i++) {
            c = testee.charAt(i);
            boolean alphaOk = (mask & ALPHA) == ALPHA && (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z'));
            boolean digitOk = (mask & DIGIT) == DIGIT && '0' <= c && c <= '9';
            if (!alphaOk && !digitOk)
                return false;
        }

        return true;
    }

}
