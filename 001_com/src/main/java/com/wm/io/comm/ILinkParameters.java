package com.wm.io.comm;

/**
 * What a link needs to open: where to, with which arguments and credentials.
 */
public interface ILinkParameters {
}
