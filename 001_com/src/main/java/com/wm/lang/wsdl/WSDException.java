package com.wm.lang.wsdl;

import com.wm.util.LocalizedException;

/**
 * WSDException is Exception thrown when there is an error
 * occured while parsing wsd document
 */
public class WSDException extends LocalizedException {
    
    /**
     * Set only by the wrapping constructor; stays null for all other constructors.
     */
    Exception ex ;
    
    public WSDException(String msg){
        super(msg);
    }
    
    public WSDException(Class bundleClass, String bundleKey, String sourceId, String sub){
        super(bundleClass, bundleKey, sourceId, sub);
    }
    
    public WSDException(Class bundleClass, String bundleKey, String sourceId){
        super(bundleClass, bundleKey, sourceId);
    }
    
    /**
     * The message is the wrapped exception's toString, and ex must not be null or this throws
     * NullPointerException.
     */
    public WSDException(Exception ex){
        super(ex.toString());
        this.ex = ex;
    }
}
