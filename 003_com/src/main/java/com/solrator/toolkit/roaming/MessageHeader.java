/*
 * Encodes and parses the fixed 12-byte header that comes before every roaming message body. Bytes
 * 0-1 hold the magic number, 2-3 the version, 4-5 the operation, 6-7 the message type and 8-11 the
 * body length, all big-endian. One constructor builds a header from field values for sending. The
 * other parses received bytes after checking their length and magic number. Every setter clears
 * the cached encoding, so encode rebuilds it on the next call.
 */
package com.solrator.toolkit.roaming;

import com.solrator.toolkit.util.ByteArray;

import iaik.asn1.CodingException;

import java.math.BigInteger;

class MessageHeader {

    /**
     * The length of the MessageHeader as an encoded byte array.
     */
    static final int HEADER_LENGTH = 12;

    /**
     * The OperationCode for login
     */
    static final int OPERATION_LOGIN = 0x01;
    static final int OPERATION_2 = 0x02;
    static final int OPERATION_3 = 0x03;
    static final int OPERATION_4 = 0x04;
    static final int OPERATION_5 = 0x05;
    static final int OPERATION_6 = 0x06;

    static final int MESSAGE_TYPE_1 = 0x01;
    static final int MESSAGE_TYPE_2 = 0x02;
    static final int MESSAGE_TYPE_3 = 0x03;
    static final int MESSAGE_TYPE_4 = 0x04;
    static final int MESSAGE_TYPE_5 = 0x05;
    static final int MESSAGE_TYPE_6 = 0x06;
    static final int MESSAGE_TYPE_7 = 0x07;
    static final int MESSAGE_TYPE_8 = 0x08;
    static final int MESSAGE_TYPE_9 = 0x09;
    static final int MESSAGE_TYPE_10 = 0x0a;
    static final int MESSAGE_TYPE_11 = 0x0b;
    static final int MESSAGE_TYPE_12 = 0x0c;
    static final int MESSAGE_TYPE_13 = 0x0d;
    static final int MESSAGE_TYPE_14 = 0x0e;

    /**
     * Version written into every header built from field values. RoamingConnection maps a received
     * version to its state.
     */
    static final byte[] PROTOCOL_VERSION = new byte[]{0, 2};

    /**
     * Each received header must start with these two bytes, or parsing fails.
     */
    private static final byte[] MAGIC_NUMBER = new byte[]{0x75, 0x11};

    private byte[] encoded;

    private byte[] version;

    private int operation;

    private int messageType;

    private int bodyLength;

    /**
     * No cached encoding yet, so the first encode builds one from these fields. Values are not
     * range-checked here.
     */
    MessageHeader(int operationCode, int messageType, int bodyLength) {
        this.version = PROTOCOL_VERSION;
        this.operation = operationCode;
        this.messageType = messageType;
        this.bodyLength = bodyLength;
        this.encoded = null;
    }

    MessageHeader(byte[] message) throws RoamingException {
        if (message.length != HEADER_LENGTH) {
            throw new RoamingException("Invalid length: " + HEADER_LENGTH + " bytes expected");
        }
        if ((message[0] != MAGIC_NUMBER[0]) || (message[1] != MAGIC_NUMBER[1])) {
            throw new RoamingException("Invalid magic number in message header");
        }
        // The received array itself becomes the cached encoding, so encode returns that same array
        // until a setter clears it.
        this.encoded = message;
        this.version = new byte[2];
        this.version[0] = message[2];
        this.version[1] = message[3];
        byte[] operation = new byte[2];
        operation[0] = message[4];
        operation[1] = message[5];
        // Read as unsigned: bytes 0x00 0x01 give operation 1, and 0xFF 0xFF gives 65535, not -1.
        this.operation = new BigInteger(1, operation).intValue();
        byte[] messageType = new byte[2];
        messageType[0] = message[6];
        messageType[1] = message[7];
        this.messageType = new BigInteger(1, messageType).intValue();
        ByteArray bodyLength = new ByteArray(message);
        bodyLength.tail(8);
        // intValue keeps the low 32 bits, so a length with the top bit set turns negative.
        // readMessage rejects that.
        this.bodyLength = new BigInteger(1, bodyLength.getArray()).intValue();
    }

    void setVersion(byte[] version) {
        this.version = version;
        this.encoded = null;
    }

    /**
     * Only login is accepted here, though the field constructor takes any operation code.
     */
    void setOperation(int operationCode) throws CodingException {
        if (operationCode != OPERATION_LOGIN) {
            throw new CodingException("Invalid operation code: only login is supported");
        }
        this.operation = operationCode;
        this.encoded = null;
    }

    void setMessageType(int messageType) throws CodingException {
        // Only message types 2, 3 and 4 pass this setter.
        if ((messageType != MESSAGE_TYPE_2) && (messageType != MESSAGE_TYPE_3) && (messageType != MESSAGE_TYPE_4)) {
            throw new CodingException("Invalid message type: " + messageType);
        }
        this.messageType = messageType;
        this.encoded = null;
    }

    void setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
        this.encoded = null;
    }

    byte[] getVersion() {
        return this.version;
    }

    int getOperation() {
        return this.operation;
    }

    int getMessageType() {
        return this.messageType;
    }

    int getBodyLength() {
        return this.bodyLength;
    }

    byte[] encode() {
        if (this.encoded == null) {
            this.encoded = new byte[HEADER_LENGTH];
            this.encoded[0] = MAGIC_NUMBER[0];
            this.encoded[1] = MAGIC_NUMBER[1];
            this.encoded[2] = this.version[0];
            this.encoded[3] = this.version[1];
            // Only the low 16 bits are written. For example, operation 1 gives bytes 0x00 0x01,
            // and any higher bits are dropped.
            this.encoded[4] = (byte) ((this.operation & 0xff00) >> 8);
            this.encoded[5] = (byte) (this.operation & 0xff);
            this.encoded[6] = (byte) ((this.messageType & 0xff00) >> 8);
            this.encoded[7] = (byte) (this.messageType & 0xff);
            // Each byte cast keeps the low 8 bits after the shift. Body length 300 encodes as 00
            // 00 01 2C.
            this.encoded[8] = (byte) ((this.bodyLength & 0xff000000) >> 24);
            this.encoded[9] = (byte) ((this.bodyLength & 0xff0000) >> 16);
            this.encoded[10] = (byte) ((this.bodyLength & 0xff00) >> 8);
            this.encoded[11] = (byte) (this.bodyLength & 0xff);
        }
        // Returns the cached array itself, not a copy.
        return this.encoded;
    }
}
