package com.wm.g11n.io.charset;

import java.io.IOException;

/**
 * Thrown when encoded text needs more bytes than the fixed size field it is written to.
 */
public class FieldOverflowException extends IOException {

	/**
	 * As an IOException, it is caught by any handler of IOException.
	 */
	public FieldOverflowException() {
		super("the encoded text does not fit into the field");
	}
}
