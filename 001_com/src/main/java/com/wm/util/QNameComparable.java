package com.wm.util;

/**
 * An object that may be equal to a QName: QName.equals hands the comparison to it.
 */
public interface QNameComparable {
}
