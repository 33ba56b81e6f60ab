package com.wm.util.tspace;

/**
 * A temporary-space reservation could not be made or kept.
 */
public class ReservationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReservationException() {
        super();
    }

    public ReservationException(String msg) {
        super(msg);
    }

    public ReservationException(Exception cause) {
        // The message is the cause's toString; a null cause gives a null message.
        super(cause == null ? null : cause.toString(), cause);
    }
}
