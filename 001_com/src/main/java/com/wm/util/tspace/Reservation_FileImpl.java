package com.wm.util.tspace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A handle on a file-backed reservation. Each handle counts as one reference on the data; when
 * the last one is released the data is marked for collection (in the order released).
 */
public class Reservation_FileImpl extends Reservation {

    private ReservationData data;

    public Reservation_FileImpl(ReservationData data) {
        this.data = data;
        // refCount changes only under the agent's reservationLock, here and in release.
        synchronized (ReservationAgent.current().reservationLock) {
            data.refCount++;
        }
    }

    protected ReservationData getReservationData() {
        if (data == null)
            throw new IllegalStateException("reservation released");
        return data;
    }

    public String getID() {
        return getReservationData().getID();
    }

    public long getSize() {
        return getReservationData().getReservationSize();
    }

    public InputStream getInputStream() throws IOException {
        return getReservationData().getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return getReservationData().getOutputStream();
    }

    public URL getLocation() {
        return getReservationData().getLocation();
    }

    public void release() {
        ReservationAgent agent = ReservationAgent.current();
        synchronized (agent.reservationLock) {
            // A second release, or finalize after an explicit release, does nothing, so a handle
            // never counts down twice.
            if (data == null)
                return;
            // Only the last handle to go takes a garbage ID from the agent, and that ID sets the
            // order of collection.
            if (--data.refCount == 0)
                data.gcID = agent.getGarbageID();
            // With data cleared, any later use of this handle throws IllegalStateException.
            data = null;
        }
    }

    /** A handle dropped without release is released when collected. */
    @SuppressWarnings("deprecation")
    protected void finalize() {
        release();
    }
}
