package com.wm.net;

/**
 * An AuthenticationHandler has a canProcess method that takes the 
 * HTTP resource URL to be processed and returns whether or not this
 * HttpAuthListener can handle the authentication for such URL.
 *
 */
public interface AuthenticationHandler extends HttpAuthListener 
{
	/**
	 * Returns true is this handler can authenticate for 
	 * the url passed in
	 */
	public boolean canProcess(String url);
	/**
	 * Returns true if connections from this handler need
	 * to NOT be closed but kept alive
	 */
	public boolean needKeepAlive();
}
