/*
 * Single callback through which Web20Client relays each proxy event name with its argument.
 */
package com.obvelor.lisa.web20.driver;

public interface Web20ClientEventListener {
    public void onEvent(Web20Client source, String evt, Object arg);
}
