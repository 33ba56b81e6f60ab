// Stand-in for the test tool's host type com.obvelor.lisa.vse.stateful.model.TransientResponse: the working copy of a response a virtual service sends.
package com.obvelor.lisa.vse.stateful.model;

import java.io.Serializable;

public class TransientResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String body;

    /** Copies the recorded response, so changes here leave the recording as it was. */
    public TransientResponse(Response r) {
        this.body = r.getBody();
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
