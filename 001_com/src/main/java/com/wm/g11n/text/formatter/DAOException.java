/*
 * Checked exception for data lookup failures, carrying only a message string.
 */
package com.wm.g11n.text.formatter;

public class DAOException extends Exception {
    private String errMsg = "";

	public DAOException (String msg) {
		errMsg = msg;
	}

  public String getMessage() {
  	return errMsg;
  }

}
