// Stand-in for the test tool's host type com.obvelor.lisa.vse.stateful.model.Request: a request seen by the service virtualizer.
package com.obvelor.lisa.vse.stateful.model;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class Request implements Serializable {

    private static final long serialVersionUID = 1L;

    private byte[] body = new byte[0];
    private boolean binary;

    /** A text body, kept as UTF-8 bytes. */
    public void setBody(String text) {
        body = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        binary = false;
    }

    /** A binary body. */
    public void setBodyBytes(byte[] bytes) {
        body = bytes == null ? new byte[0] : bytes;
        binary = true;
    }

    public String getBody() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public byte[] getBodyBytes() {
        return body;
    }

    public boolean isBinary() {
        return binary;
    }
}
