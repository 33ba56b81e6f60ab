package com.wm.util;

import com.wm.data.IDataCursor;

/**
 * IDataKeyEnumerator class for getting the enumeration of elements.
 */
class IDataKeyEnumerator extends IDataEnumerator {

  /**
   *  Construct IDataKeyEnumerator 
   * @param next  reference for the IDataCursor.
   */
  IDataKeyEnumerator(IDataCursor next)  {
    super(next);
  }


  /**
   * Get value of an element 
   *
   * @param cursor reference  for the IDataCursor.
   * @return Element key.
   */
  public Object getValue(IDataCursor cursor)  {
    // Each unique non-null key is returned once, in cursor order.
    return cursor.getKey();
  }
}
