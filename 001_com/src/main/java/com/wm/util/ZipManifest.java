package com.wm.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipOutputStream;

/**
 * The entries of a zip archive gathered before they are written, in the order added.
 */
public class ZipManifest {

    private final ArrayList entries = new ArrayList();

    public void addEntry(ZipManifestEntry entry) {
        entries.add(entry);
    }

    public int size() {
        return entries.size();
    }

    /** Writes every entry, with its bytes, to the zip stream. */
    public void writeToZip(ZipOutputStream zo) throws IOException {
        // Entries go out in the order added, and each is closed before the next one is put.
        for (int i = 0; i < entries.size(); i++) {
            ZipManifestEntry e = (ZipManifestEntry) entries.get(i);
            zo.putNextEntry(e.getEntry());
            // A directory entry has no data, so only its header is written.
            if (e.getData() != null)
                zo.write(e.getData());
            zo.closeEntry();
        }
    }
}
