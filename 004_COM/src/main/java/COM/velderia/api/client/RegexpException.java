/*
 * Checked exception for regular-expression errors, carrying an optional message.
 */
package COM.velderia.api.client;

/**
 *
 * Regular Expression exception.
 *
 */

public class RegexpException extends Exception {
	public RegexpException() {
	}
	
	public RegexpException(String texp) {
		super(texp);
	}
}
