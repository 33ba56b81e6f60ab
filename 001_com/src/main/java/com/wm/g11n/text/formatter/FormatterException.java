/*
 * Checked exception for formatting failures; its message is empty unless one is passed in.
 */
package com.wm.g11n.text.formatter;

public class FormatterException extends Exception {

    private String errMsg = "";

  public FormatterException() {
  }

	public FormatterException (String msg) {
		errMsg = msg;
	}

  public String getMessage() {
  	return errMsg;
  }

}
