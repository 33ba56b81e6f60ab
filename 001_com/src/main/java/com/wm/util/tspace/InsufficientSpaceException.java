package com.wm.util.tspace;

/**
 * The temporary space has not enough room left for a reservation of the size asked for.
 */
public class InsufficientSpaceException extends ReservationException {

    private static final long serialVersionUID = 1L;

    public InsufficientSpaceException() {
        // The message is always the same and does not give the size asked for.
        super("Insufficient space in temporary storage");
    }
}
