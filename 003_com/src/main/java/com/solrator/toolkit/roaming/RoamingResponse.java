/*
 * Holds one received message: its parsed header, its decrypted body and the connection that read
 * it. Header and body are returned as stored, without copying.
 */
package com.solrator.toolkit.roaming;

class RoamingResponse {

    private MessageHeader header;

    private byte[] body;

    private final RoamingConnection connection;

    RoamingResponse(RoamingConnection connection, MessageHeader header, byte[] body) {
        this.connection = connection;
        this.header = header;
        this.body = body;
    }

    MessageHeader getHeader() {
        return this.header;
    }

    byte[] getBody() {
        return this.body;
    }
}
