/*
 * Keeps a reservation's data in a file named from the agent's storage location, "DocRes", the
 * reservation id and ".dat". initResources creates that file and opens the shared output stream,
 * and getOutputStream reuses or reopens it. releaseIOResources closes the stream while keeping the
 * file, and releaseData later deletes the file and zeroes the used count. releaseAllResources
 * clears every matching file in the storage location. getIData and setIData carry the filename
 * beside the superclass's fields.
 */
package com.wm.util.tspace;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ReservationData_FileImpl extends ReservationData
    implements IDataCodable
{
    static final String FILENAME_PREFIX = "DocRes";
    static final String FILENAME_SUFFIX = ".dat";
    protected String filename;
    protected OutputStream ostream;

    public ReservationData_FileImpl()
    {
        super();
        String s = ReservationAgent.current()
                      .getStorageLocation();
        // ReservationAgent.init always ends the storage location with a separator, so id 7 under
        // /tmp/ yields /tmp/DocRes7.dat.
        filename =
            s + FILENAME_PREFIX + id + FILENAME_SUFFIX;
    }

    public InputStream getInputStream()
        throws IOException
    {
        return new FileInputStream(filename);
    }

    public OutputStream getOutputStream()
        throws IOException
    {
        // The cached stream is reused until releaseIOResources clears it; an existing file is
        // reopened in append mode so earlier writes are kept.
        if (ostream == null)
        {
            File location = new File(filename);
            if (location.exists()) {
                ostream = new FileOutputStream(filename, true);
            } else {
                ostream = new FileOutputStream(location);
            }
        }
        return ostream;
    }

    protected void initResources()
        throws ReservationInitException
    {
        try
        {
            File location = new File(filename);
            // A new reservation must start on a fresh file; throwing here stops createReservation
            // before the size is set or added to storageInUse.
            if (location.exists()) {
                throw new ReservationInitException("File already exists");
            }
            ostream = new FileOutputStream(location);
        }
        catch (IOException ioe)
        {
            throw new ReservationInitException(ioe);
        }
    }

    protected void releaseIOResources()
    {
        if (ostream != null)
        {
            try
            {
                ostream.close();
                // The field is cleared only after a successful close; if close throws, the stream
                // stays cached.
                ostream = null;
            }
            catch (IOException ioe)
            { }
        }
    }

    protected void releaseData()
    {
        try
        {
            File location = new File(filename);
            if (location.exists())
            {
                location.delete();
            }
            // The used count is reset whether or not the delete succeeded.
            inUse = 0;
        }
        catch (Throwable t)
        { }
    }

    protected static void releaseAllResources()
    {
        // Called from ReservationAgent.init, where current() already returns the instance being
        // initialized, with its storage location set.
        String s = ReservationAgent.current()
                      .getStorageLocation();
        if (s == null)
            return;

        try
        {
            File parent = new File(s);
            File[] list = parent.listFiles();

            if(list == null || list.length == 0)
                return;

            for(int i = 0; i < list.length; i++)
            {
                if(list[i].isFile())
                {
                    String name = list[i].getName();
                    // Only files matching both prefix and suffix are removed; other files and
                    // subdirectories are left alone.
                    if (!name.startsWith(FILENAME_PREFIX) ||
                        !name.endsWith(FILENAME_SUFFIX))
                        continue;
    
                    list[i].delete();
                }
            }
        }
        catch (Exception ioe)
        { }
    }

    /**
     * @see com.wm.util.tspace.ReservationData#getLocation()
     */
    public URL getLocation()
        throws UnsupportedOperationException
    {
        URL loc = null;
        File location = new File(filename);
        // Null is returned when the file does not exist yet.
        if (location.exists()) {
            try {
                loc = location.toURL();
            } catch (MalformedURLException mue) {
                throw new UnsupportedOperationException(
                        mue.getLocalizedMessage());
            }
        }
        return(loc);
    }

    /**
     * Populate the attributes of this object using an IData object.
     *
     */
    public void setIData(IData data)
    {
        super.setIData(data);
        // The superclass assigns a fresh id, but the filename comes from the data, so it can
        // differ from the name built from the new id.
        filename = ValuesEmulator.getString(data, "filename");
    }

    /**
     * Fetch an IData object representing this object.
     *
     */
    public IData getIData()
    {
        IData data = super.getIData();
        // Stored so setIData can point the restored object back at the same file.
        ValuesEmulator.put(data, "filename", filename);
        return data;
    }
}
