/*
 * Tests the whole input string against the registry's grandfathered tags. On a match it stores the
 * full string, leaves nothing remaining and ends the chain with no next subtag. Otherwise it
 * passes the input untouched to SubtagLang.
 */
package com.wm.g11n.util.data;

public class SubtagGrandfathered extends Subtag {

    public SubtagGrandfathered() {
        m_Order = "05";
    }

	public SubtagParseResult parse(String toBeParsed) {

        SubtagParseResult returnResult = new SubtagParseResult();

        if (toBeParsed == null) {
        	returnResult.setValueFound(false);
            return returnResult;
        }

        if (isValid(toBeParsed)) {
            m_Value = toBeParsed;
	    	returnResult.setValueFound(true);
            returnResult.setRemaining("");
	    	returnResult.setNextSubtag(null);
        } else {
        	returnResult.setValueFound(false);
            returnResult.setRemaining(toBeParsed);
        	returnResult.setNextSubtag(new SubtagLang());
        }

        return returnResult;
	}

    public String getCanonicalValue() {
        return m_Value;
    }

    public boolean isValid(String toBeValidated) {
		
    	if (IanaLanguageRegistryUtils.checkGrandfathered(toBeValidated)) {
	    	m_ErrorMessageID = null;
	        return true;
	    }
	    m_ErrorMessageID = "grandfathered.notregistered";
	    return false;	
    }

    public boolean isWellFormed(String toBeValidated) {
	// Here being well formed means being registered, so a failed check also sets the notregistered
	// error ID.
	return isValid(toBeValidated);
    }

}
