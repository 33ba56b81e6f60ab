/*
 * The readers wrap this in a SAXException to stop parsing once their result is found.
 */
package com.wm.g11n.text.formatter;

class FoundException extends Exception {

    private String errMsg = "";

	protected FoundException (String msg) {
		errMsg = msg;
	}

	protected FoundException () {}

  public String getMessage() {
  	return errMsg;
  }

}
