package com.wm.util;

import com.wm.data.IDataCursor;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * IDataEnumerator class for getting the enumeration of elements.
 */
abstract class IDataEnumerator implements Enumeration {
    /**
     * Keys already returned; a key is handed out only once even if the cursor holds it more than
     * once.
     */
    Hashtable found  = new Hashtable();
    IDataCursor cur; 


     /**
     * Construct IDataEnumerator
     * @param c  IDatacCursor reference.
     */
    IDataEnumerator(IDataCursor c)   {
      this.cur = c ;
    }


    /**
     * Check for more elements
     * @return boolean.
     */
    public boolean hasMoreElements()  {

	boolean ret  = false;
	// Checks ahead on a clone so the shared cursor's position is not moved; the clone is destroyed
	// afterwards.
	IDataCursor cur1  = cur.getCursorClone();

	while ( cur1.next()) {
	    String key   = cur1.getKey();
	    // Null keys are never counted as elements.
	    if (key != null)
		if (!found.containsKey(key)) {
		    ret  = true;
		    break;
		}	    
	} 

	cur1.destroy();
	return ret;
    }


    /**
     * Implemented in the Sub classes
     * @param cursor  IDataCursor reference.
     */
    public abstract Object  getValue(IDataCursor cursor);


    /**
     * Get the next elements
     * @return the value for the next unseen key, or null.
     */
    public Object nextElement() {
	
	boolean ret = false;

	// Moves the real cursor on to the first unseen key and returns the subclass's value for it;
	// gives null when no key is left.
	while ( cur.next() ){
	    String key =  cur.getKey();
	    if (key != null)
		if (!found.containsKey(key)) {
		    found.put(key,"");
		    ret = true;
		    break;
		}
	}

	if (ret) 	
	    return   getValue(cur);
	return null;
    }
}
