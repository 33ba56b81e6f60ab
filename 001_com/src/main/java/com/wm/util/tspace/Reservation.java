package com.wm.util.tspace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A handle on space reserved in the temporary store (see ReservationAgent). While a handle is
 * held its data stays; once every handle is released the space may be reclaimed.
 */
public abstract class Reservation {

    /** @return the ID by which ReservationAgent.getReservation finds the reservation again. */
    public abstract String getID();

    /** @return the size reserved, in bytes. */
    public abstract long getSize();

    /**
     * The streams read and write the reserved data and work only while this handle is held.
     */
    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    /** @return where the data is kept, or null. */
    public abstract URL getLocation();

    /** Gives up this handle; further use of it is an error. */
    public abstract void release();
}
