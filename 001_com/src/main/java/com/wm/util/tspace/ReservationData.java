package com.wm.util.tspace;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public abstract class ReservationData
    implements IDataCodable
{
    protected String id;
    protected long reserved;
    protected long inUse;
    protected int refCount = 0;
    protected int gcID;

    public ReservationData()
    {
        // Each instance calls ReservationAgent.current(), so building one triggers agent
        // initialization.
        id = Integer.toString(
                    ReservationAgent.current()
                        .getEntryID());
    }

    public String getID()
    {
        return id;
    }

    /**
     * Get the size of this reservation, in bytes.
     *
     */
    public long getReservationSize()
    {
        return reserved;
    }

    protected void setReservationSize(long size)
        throws ReservationException
    {
        // The size is checked before it is stored, so after the exception it keeps its previous
        // value.
        if (inUse > size)
            throw new InsufficientSpaceException();
        reserved = size;
    }

    /**
     * Get the space used within this reservation, in bytes.
     *
     */
    public long getUsed()
    {
        return inUse;
    }

    /**
     * Allocate any resources required by the data streams.
     *
     * @exception  ReservationInitException  if allocation of resource(s) failed
     *
     */
    protected abstract void initResources()
        throws ReservationInitException;

    /**
     * Release any resources required by the data streams.
     *
     */
    protected abstract void releaseIOResources();

    /**
     * Release any data associated with this reservation.
     *
     */
    protected abstract void releaseData();

    /**
     * Fetch an InputStream from which this reservation's data may be read.
     *
     * @return an InputStream which may be used to read this reservation's data.
     *
     * @exception  IOException  if the stream could not be allocated
     *
     */
    public abstract InputStream getInputStream()
        throws IOException; 

    /**
     * Fetch an OutputStream to which data may be written.
     *
     * @return an OutputStream which may be used to update this reservation's
     *         data.
     *
     * @exception  IOException  if the stream could not be allocated
     *
     */
    public abstract OutputStream getOutputStream()
        throws IOException;

    /**
     * Obtain the location of the data, if such a storage location is
     * applicable.
     *
     * @return the data's location or null if such a location is not applicable.
     * @throws UnsupportedOperationException if the reservation cannot return a
     *          URL.
     */
    public abstract URL getLocation()
        throws UnsupportedOperationException;

    /**
     * Populate the attributes of this object using an IData object.
     *
     */
    public void setIData(IData data)
    {
        IDataCursor cursor = data.getCursor();
        if (cursor.first("gcID"))
            gcID = Integer.parseInt((String)cursor.getValue());
        if (cursor.first("inUse"))
            inUse = Long.parseLong((String)cursor.getValue());
        try
        {
            if (cursor.first("reserved"))
                setReservationSize(Long.parseLong((String)cursor.getValue()));
        }
        catch (ReservationException re)
        {
            throw new IllegalStateException(re.getLocalizedMessage());
        }
        // A restored object gets a fresh ID and a zero refCount instead of keeping its persisted
        // identity.
        id = Integer.toString(
                    ReservationAgent.current()
                        .getEntryID());
        refCount = 0;

        cursor.destroy();
    }

    /**
     * Fetch an IData object representing this object.
     *
     */
    public IData getIData()
    {
        IData data = IDataFactory.create();
        IDataCursor cursor = data.getCursor();
        cursor.insertAfter("gcID", Integer.toString(gcID));
        cursor.insertAfter("inUse", Long.toString(inUse));
        cursor.insertAfter("reserved", Long.toString(reserved));

        cursor.destroy();

        return data;
    }
}
