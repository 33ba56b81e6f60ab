// Stand-in for the test tool's host type com.obvelor.lisa.vse.stateful.model.Response: a recorded response of a virtual service.
package com.obvelor.lisa.vse.stateful.model;

import java.io.Serializable;

public class Response implements Serializable {

    private static final long serialVersionUID = 1L;

    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
