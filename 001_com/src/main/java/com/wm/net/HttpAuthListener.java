package com.wm.net;

/**
 * Answers an HTTP authentication challenge.
 */
public interface HttpAuthListener {

    /**
     * @param challenge the WWW-Authenticate (or Proxy-Authenticate) value of the response.
     * @return the Authorization value to send, or null when there is none.
     */
    String getHttpAuth(String challenge);
}
