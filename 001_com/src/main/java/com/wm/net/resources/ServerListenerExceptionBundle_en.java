package com.wm.net.resources;

/**
 * The English texts of ServerListenerExceptionBundle (the root texts are English).
 */
public class ServerListenerExceptionBundle_en extends ServerListenerExceptionBundle {
}
