package com.wm.util.tspace;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class ReservationAgent
{
    /**
     * name of the webMethods property ("watt.server.tspace.max") used to set
     * the maximum storage (in bytes) that reservations can claim
     */
    static final String STORAGE_MAX_PROP = "watt.server.tspace.max";
    /**
     * name of the webMethods property ("watt.server.tspace.location") used to
     * set the location in the file system where reservations will be stored
     */
    static final String STORAGE_LOCATION_PROP = "watt.server.tspace.location";
    /**
     * default maximum storage for reservations within the file system (50MB)
     */
    static final long STORAGE_MAX_DEFAULT = 50 * 1024 * 1024;
    /**
     * singleton instance of this class
     */
    private static ReservationAgent Singleton;
    
    /**
     * object used in synchronizing reservations
     */
    protected Object reservationLock;
    /**
     * map (Reservation ID -> ReservationData) containing the current
     * reservations
     */
    protected Map reservationsByID;
    /**
     * map (Reservation ID -> ReservationData) containing those released
     * reservations not yet garbage collected
     */
    protected Map garbageByID;
    /** counter used to generate reservation ids */
    protected int entryID;
    /** counter used to generate garbage collection ids */
    protected int garbageID;
    /**
     * maximum storage the reservations may claim from the file system
     */
    protected long storageMax;
    /**
     * storage currently in use by the reservations
     */
    protected long storageInUse;
    /**
     * directory within the file system where reservations will be stored
     */
    protected String storageLocation;
    /**
     * flag used to prevent multiple initializations of this class; also used
     * as a flag to determine the validity of this instance
     */
    protected boolean initialized;

    /**
     * Fetch the singleton instance of this class.
     *
     * @return the singleton instance of this class or null if initialization
     *             fails
     *
     */
    public static synchronized ReservationAgent current()
    {
        // The check is synchronized on the class, so concurrent first calls build only one
        // instance.
        if (Singleton == null)
        {
            Singleton = new ReservationAgent();
            try
            {
                Singleton.init();
            }
            catch (ReservationException e)
            {
                /* initialization failure */
                Singleton = null;
                e.printStackTrace();
            }
        }
        return Singleton;
    }

    /**
     * Constructs a ReservationAgent.  Note that this class is intended to be
     * used as a Singleton; as such, its constructor is protected.
     */
    protected ReservationAgent()
    {
        reservationLock = new Object();
        garbageByID = new HashMap();
        reservationsByID = new HashMap();
        initialized = false;
    }

    /**
     * Initializes this object for use.  The tasks performed are:
     * <OL>
     * <LI>sets the storage location (from the watt.server.tspace.location
     *     property)
     * <LI>sets the storage maximum (from the watt.server.tspace.max property)
     * <LI>deletes reservation files left in the storage location.
     * </OL>
     *
     * @exception  ReservationException  if initialization fails.
     * @see     System#getProperty
     */
    protected void init() throws ReservationException
    {
        synchronized(this)
        {
            /* prevent repeated execution of init() */
            if(initialized)
                return;

            /*
             * retrieve the storage location and set it; if no location was
             * specified, use the system-defined location for temporary files
             */
            storageLocation = System.getProperty(STORAGE_LOCATION_PROP);
            // An unset or empty property falls back to the JVM temporary directory.
            if (storageLocation == null || storageLocation.length() == 0)
                storageLocation = System.getProperty("java.io.tmpdir");

            /*
             * replace any '/' or '\' character(s) in the storage location
             * with the system-defined file separator; add a trailing
             * separator if necessary
             */
            storageLocation = storageLocation.replace('\\', File.separatorChar);
            storageLocation = storageLocation.replace('/', File.separatorChar);
            // Paths are built by concatenating a file name onto this location, so it must end with
            // a separator.
            if (File.separatorChar !=
                storageLocation.charAt(storageLocation.length() - 1))
                storageLocation += File.separatorChar;

            /* check if the directory (specified by the storage location)
             * exists; if one does not exist, create one; fail initialization
             * if an error occurs
             */
            try
			{
				File parent = new File(storageLocation);
				if (!parent.exists())
				{
					// The result of mkdirs is not checked, so a directory that cannot be created
					// does not fail init here.
					parent.mkdirs();
				}
			}
            catch (Exception e)
            {
                throw new ReservationException(e);
            }

            /*
             * determine the maximum storage bound for this class; use the
             * storage maximum if it is set; otherwise, use the defined default
             */
            String s = System.getProperty(STORAGE_MAX_PROP);
            if(s != null)
            {
                try
                {
                	// Parsing is locale-sensitive, so grouping separators such as "52,428,800" are
                	// accepted under a matching locale.
                	Number num = NumberFormat.getInstance().parse(s);
                	storageMax = num.longValue();
                }
                catch(ParseException pe)
                {
                	// assign the default 50MB value if parsing fails
                    storageMax = STORAGE_MAX_DEFAULT;
                }
            }
            else
            {
                storageMax = STORAGE_MAX_DEFAULT;
            }

            /* reset all variables */
            entryID = 0;
            garbageID = 0;
            // Deletes leftover DocRes*.dat files. This calls current() again, which is safe only
            // because Singleton has already been assigned before init() runs.
            ReservationData_FileImpl.releaseAllResources();

            // Set last, so a failure above leaves the instance uninitialized.
            initialized = true;
        }
    }

    /**
     * Create a reservation.
     *
     * @param size the number of bytes to reserve
     *
     * @return the reservation object
     *
     * @exception  InsufficientSpaceException  if the storage maximum would be
     *                                         exceeded by the creation of this
     *                                         reservation
     * @exception  ReservationException if an error occurred during
     *                                  reservation creation
     */
    public Reservation createReservation(long size)
        throws ReservationException
    {
        synchronized(reservationLock)
        {
            /*
             * check if the reservation can "fit" into the storage space
             * available; if it cannot, request additional space be allocated;
             * fail the allocation if that space cannot be allocated
             */
            if(storageMax < storageInUse + size)
            {
                if(!requestSpace(storageInUse + size - storageMax))
                {
                    throw new InsufficientSpaceException();
                }
            }

            /* create the reservation */
            ReservationData res = new ReservationData_FileImpl();
            res.initResources();
            res.setReservationSize(size);

            // Space is charged only after initResources succeeds, so a failed creation is not
            // counted.
            storageInUse += size;

            reservationsByID.put(res.id, res);

            return(new Reservation_FileImpl(res));
        }
    }

    /**
     * Fetch a reservation object by its ID. Note in the case that a reference
     * count becomes zero, the reservation's drop method must be explicitly
     * called to free the reservation.
     *
     * @param reservationId the reservation's ID
     *
     * @return The appropriate reservation object; null if the the referenced
     *         reservation does not exist.
     *
     */
    public Reservation getReservation(String reservationId)
    {
        if(reservationId == null)
            return null;

        Reservation res = null;

        synchronized(reservationLock)
        {
            ReservationData r =
               (ReservationData)reservationsByID.get(reservationId);
            if(r == null)
            {
                /* reservation does not exist; is it not yet gc'ed? */
                r = (ReservationData)garbageByID.get(reservationId);
                // A released reservation that has not been reclaimed can be revived by ID while
                // its data file still exists.
                if(r != null)
                {
                    /* reservation exists and has not been gc'ed; transfer it
                       back to the full listing */
                    garbageByID.remove(r.getID());
                    reservationsByID.put(r.getID(), r);
                }
            }

            if(r != null)
            {
                /* retrieve the reservation -- either this is an existing _or_
                   a yet-to-be-gc'ed reservation */
                res = new Reservation_FileImpl(r);
            }
        }

        return res;
    }

    /**
     * Fetch a reservation object by its reference string
     *
     * @param ref the reservation reference
     *
     * @return The appropriate reservation object; null if the the referenced
     *         reservation does not exist.
     *
     */
    public Reservation getReservationByReference(String ref)
    {
        return getReservation(ref);
    }

    /**
     * Resize an existing reservation.
     *
     * @param reservation  the reservation to resize.
     * @param size the new byte size of the reservation; must be greater than
     *             zero.
     *
     * @exception  NullPointerException  if a null reservation is specified
     * @exception  IllegalArgumentException  if specified size is <= 0
     * @exception  InsufficientSpaceException  if the storage maximum would be
     *                                         exceeded by the creation of this
     *                                         reservation
     * @exception  ReservationException if an error occurred during resizing
     *
     */
    public void resizeReservation(Reservation reservation, long size)
        throws ReservationException
    {
        if (reservation == null)
            throw new NullPointerException("reservation");
        if (size <= 0)
            throw new IllegalArgumentException("size");

        synchronized(reservationLock)
        {
            ReservationData data =
                ((Reservation_FileImpl)reservation).getReservationData();
            long original = data.getReservationSize();
            // This is the projected total with the old size replaced by the new one; shrinking
            // always fits.
            long required = storageInUse - original + size;

            /*
             * check if the reservation can "fit" into the storage space
             * available; if it cannot, request additional space be allocated;
             * fail the allocation if that space cannot be allocated
             */
            if (storageMax < required)
            {
                if (!requestSpace(required - storageMax))
                {
                    throw new InsufficientSpaceException();
                }
            }

            /* re-create the reservation */
            data.setReservationSize(size);
            storageInUse = storageInUse - original + size;
        }
    }

    /**
     * Attempts to allocate (at least) the required storage size
     *
     * @param size required storage size
     *
     * @return true if the required space can be allocated; false
     *         otherwise.
     *
     */
    protected boolean requestSpace(long size)
    {
        /* request clean-up and garbage compaction */
        System.runFinalization();
        updateGarbageList();

        /* reclaim what storage we can */
        long released =
            reclaimSpace(size);
        if (released >= size)
        {
            return true;
        }

        /*
         * request that more storage be released by sending hints to the garbage
         * collector; attempt storage reclamation a maximum of ten times and
         * wait an increasing amount of time between each attempt
         */
        long request = size;
        // Up to ten GC rounds with sleeps of 1s, 2s and so on, so a failing request can block for
        // about 55 seconds while holding reservationLock.
        for (int i=0; i<10; i++)
        {
            System.gc();
            updateGarbageList();

            // Only the shortfall is requested again on each round.
            request -= released;
            released = reclaimSpace(request);
            if (released >= request)
            {
                return true;
            }

            try
            {
                /* wait for a moment before attempting another gc */
                Thread.currentThread().sleep(1000 * (i + 1));
            }
            catch(Exception e)
            { }
        }

        return false;
    }

    /**
     * Scours through the list of reservations looking for those that have
     * reached a reference count of zero. Those that have are added to the
     * garbage list, de-referenced and removed from their current list.
     *
     */
    protected void updateGarbageList()
    {
        // Iterates a snapshot so entries can be removed from the map inside the loop; the caller
        // must hold reservationLock.
        Object[] list = reservationsByID.values().toArray();
        if (list == null || list.length == 0)
            return;

        for (int i=0; i<list.length; i++)
        {
            ReservationData data = (ReservationData)list[i];
            if (data.refCount == 0)
            {
                data.releaseIOResources();
                garbageByID.put(data.getID(), data);
                reservationsByID.remove(data.getID());
            }
        }
    }

    /**
     * Scans the list of garbage collected reservations and calls
     * ReservationData.releaseData() on any with a reference count of zero.
     * The disposal is terminated whenever whichever of the following events
     * occurs first:
     * <OL>
     * <LI>the list completely scanned or
     * <LI>more than the requested number of bytes has been reclaimed and the
     *     available space exceeds 20% of the storage maximum.
     * </OL>
     * Note in the latter case, <code>size</code> and the
     * return value shall not agree.
     *
     * @param size the number of bytes to reclaim
     * @return the total number of bytes available in the reservations that
     *         were disposed
     *
     */
    protected long reclaimSpace(long size)
    {
        if (size <= 0)
            return 0;

        Object[] list = garbageByID.values().toArray();
        long released = 0;
        // Entries come out in gcID order through getNext; each call nulls one slot, so the loop
        // runs exactly list.length times.
        for (int i=0; i<list.length; i++)
        {
            ReservationData rev = getNext(list);
            if (rev.refCount == 0)
            {
                long available = rev.getReservationSize();
                rev.releaseData();
                garbageByID.remove(rev.getID());
                storageInUse -= available;
                released += available;
                // Stops once more than the request is freed and over 20% of the maximum is free;
                // for example with a 50MB maximum that is over 10MB free.
                if (released > size &&
                    (storageMax - storageInUse)
                    >
                    ((storageMax * 20) / 100))
                {
                    /*
                     * we have freed at least the specified minimum, _and_
                     * we have freed up a reasonable amount of storage space
                     * over and above our maximum storage limit;
                     * discontinue reclamation;
                     * note: if the freed space is used by the user, then
                     * new storage requests would be impacted by continued
                     * release of unnecessary storage; the 20% is intended to
                     * hopefully limit this variation in storage space availability
                     */
                    break;
                }
            }
        }

        return released;
    }

    /**
     * Returns (and invalidates) the next ReservationData in terms of
     * garbage collection ID. Garbage collection ID is initially set and
     * upgraded only if a previous reference count is greater than zero; until
     * the reference count is dropped to zero, these IDs are retained and
     * present in the ReservationData.gcID field.
     *
     * @param list the list to search for the candidate with the next gcID
     * @return the ReservationData with the lowest garbage collection ID value
     *
     */
    private ReservationData getNext(Object[] list)
    {
        // Only gcIDs at or below garbageID are candidates; if none qualify, selected stays -1 and
        // the array access throws.
        int id = garbageID + 1;
        int selected = -1;
        for (int i=0; i<list.length; i++)
        {
            if (list[i] != null)
            {
                ReservationData data = (ReservationData)list[i];
                if (data.gcID < id)
                {
                    selected = i;
                    id = data.gcID;
                }
            }
        }

        ReservationData data = (ReservationData)list[selected];
        list[selected] = null;
        return data;
    }

    /**
     * Used internally for id generation
     *
     */
    protected int getEntryID()
    {
        return entryID++;
    }

    /**
     * Used internally for garbage collection id generation
     *
     */
    protected int getGarbageID()
    {
        return garbageID++;
    }

    /**
     * Returns the bytes currently used by reservations.
     *
     */
    public long getStorageInUse()
    {
        return storageInUse;
    }

    /**
     * Returns the maximum capacity (in bytes) of reservations.
     *
     */
    public long getStorageMax()
    {
        return storageMax;
    }

    /**
     * Returns the location of the reservations' data.
     *
     * @return The reservations' data location.
     *
     */
    public String getStorageLocation()
    {
        return storageLocation;
    }

    /**
     * Returns the number of current reservations.
     *
     * @return The number of reservations.
     *
     * @see Reservation
     */
    public int getReservationCount()
    {
        return reservationsByID.size();
    }

    /**
     * Determine if the object has been properly initialized.
     *
     * @return true if proper initialization and false if otherwise.
     */
    public boolean isInitialized()
    {
        return initialized;
    }

}
