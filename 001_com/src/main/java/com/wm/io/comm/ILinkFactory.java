package com.wm.io.comm;

/**
 * Opens links of one transport.
 */
public interface ILinkFactory {

    /**
     * Failure to open is reported as a CommException.
     */
    ILink openLink(ILinkParameters parms) throws CommException;
}
