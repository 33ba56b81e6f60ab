package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.util.Values;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a record (IData) to a stream in one format and reads it back as a Values.
 */
public abstract class Coder {

    public abstract void encode(OutputStream out, IData data) throws IOException;

    public abstract Values decode(InputStream in) throws IOException;

    /** @return the MIME type of the coded form. */
    public abstract String getContentType();

    /**
     * The whole coded record is held in memory, so this suits only records that fit in one array.
     */
    public byte[] encodeToBytes(IData data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encode(out, data);
        return out.toByteArray();
    }

    public Values decodeFromBytes(byte[] bytes) throws IOException {
        return decode(new ByteArrayInputStream(bytes));
    }

    /**
     * A Values is passed straight to encode, which takes any IData.
     */
    public void writeToFile(File file, Values data) throws IOException {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        // The file is closed even when encode throws, and may then hold a partial record.
        try {
            encode(out, data);
        } finally {
            out.close();
        }
    }

    public Values readFromFile(File file) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            return decode(in);
        } finally {
            in.close();
        }
    }
}
