package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.Vector;

/**
 * What the decoder knows of an element it is inside: its name, its type, the text and the child
 * values read so far.
 */
class ProcessingState
{
    String name;
    QName type;
    boolean nil;
    boolean array;
    /** the size of each dimension its arrayType names, -1 where not given (an array) */
    int[] dims = { -1 };
    Name id;
    Name href;
    /**
     * New for each element, so text never carries over between elements.
     */
    StringBuffer text = new StringBuffer();
    /** the children by name (a compound value) */
    IData data;
    /** the children in order (an array) */
    Vector items;
    /** stands for the array where it is referred to while it waits for a member's value */
    SoapForwardRef ref;

    ProcessingState(String name)
    {
	this.name = name;
    }
}
