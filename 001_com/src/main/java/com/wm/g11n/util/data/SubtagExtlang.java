/*
 * Parses and checks an extended language subtag of exactly three ASCII letters within a
 * hyphen-separated tag. Each successful parse hands the rest of the input to a fresh
 * SubtagExtlang, so several can chain. On a mismatch the unchanged input goes to SubtagScript.
 */
package com.wm.g11n.util.data;

public class SubtagExtlang extends Subtag {

    public SubtagExtlang() {
    	m_Order = "20";	
    }

	public SubtagParseResult parse(String toBeParsed) {

        SubtagParseResult returnResult = new SubtagParseResult();
        if (toBeParsed == null) {
        	returnResult.setValueFound(false);
            return returnResult;
        }

        // For "yue-HK" this yields "yue" with remaining "HK". For "abcd-x" the chunk "abcd" fails
        // the three-to-three length check and gives null.
        String value = getNextElement(toBeParsed, ALPHA, 3, 3);

        if (value == null) {
        	// will stop
        	returnResult.setValueFound(false);
            returnResult.setRemaining(toBeParsed);
        	returnResult.setNextSubtag(new SubtagScript());
        } else {
        	// will continue
        	m_Value = value;
        	returnResult.setValueFound(true);
        	returnResult.setRemaining(getRemaining(toBeParsed));
        	returnResult.setNextSubtag(new SubtagExtlang());
        }
        return returnResult;
	}
    
    public String getCanonicalValue(){
        return m_Value;
    }

    public boolean isWellFormed(String value){

    	if ( value == null || value.length() == 0 ) {
	    	m_ErrorMessageID = null;
    		return true;
        }
        
        if (value.length() > 3) {
        	m_ErrorMessageID = "extlang.toolong";
    		return false;
        }
        
        if (value.length() < 3) {
    		m_ErrorMessageID = "extlang.tooshort";
    		return false;
    	}
        if (!checkAlphaNum(value, ALPHA, 3, 3)) {
    		m_ErrorMessageID = "extlang.illegalcharacters";
    		return false;
    	}
        
        m_ErrorMessageID = null;
       	return true;
    }

    /**
     * Any non-empty value is rejected as unregistered, so setValue only accepts null or an empty
     * string.
     */
    public boolean isValid(String toBeValidated){
       	if ( toBeValidated == null || toBeValidated.length() == 0 ) {
	    	m_ErrorMessageID = null;
    		return true;
        }
        m_ErrorMessageID = "extlang.notregistered";
    	return false;
    }

}
