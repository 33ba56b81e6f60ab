package com.wm.util;

import java.util.zip.ZipEntry;

/**
 * One entry of a ZipManifest: the zip entry and, for a file, its bytes.
 */
public class ZipManifestEntry {

    private ZipEntry entry;
    private byte[] data;

    public ZipEntry getEntry() {
        return entry;
    }

    public void setEntry(ZipEntry entry) {
        this.entry = entry;
    }

    /** @return the bytes of the entry, or null for a directory. */
    public byte[] getData() {
        return data;
    }

    /**
     * The array is stored as given, so changes made to it before writing reach the zip.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
}
