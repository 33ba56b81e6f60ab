package com.wm.util.tspace;

import java.io.IOException;

/**
 * The storage of a reservation could not be set up.
 */
public class ReservationInitException extends ReservationException {

    private static final long serialVersionUID = 1L;

    public ReservationInitException(String msg) {
        super(msg);
    }

    public ReservationInitException(IOException cause) {
        // The message is the toString of the IOException.
        super(cause);
    }
}
