package com.solrator.toolkit.roaming;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The files of a roaming user: EntrustFiles ::= SEQUENCE OF EntrustFileDesc. */
public class EntrustFiles {

    private final List files = new ArrayList();

    public EntrustFiles() {
    }

    /** Adds a file, replacing one of the same type. */
    public void addFile(EntrustFileDesc file) {
        for (int i = 0; i < files.size(); i++) {
            if (((EntrustFileDesc) files.get(i)).getFileType().equals(file.getFileType())) {
                // Replaced in place, so the file keeps its position in the encoded order.
                files.set(i, file);
                return;
            }
        }
        files.add(file);
    }

    /** The content of the file of this type, or null. */
    public OCTET_STRING getFile(ObjectID fileType) throws IOException {
        for (int i = 0; i < files.size(); i++) {
            EntrustFileDesc file = (EntrustFileDesc) files.get(i);
            // The result is null both when no file has the type and when the matching file has no
            // content.
            if (file.getFileType().equals(fileType))
                return file.getContent();
        }
        return null;
    }

    public EntrustFileDesc[] getFiles() {
        // A copy of the list; changing the array does not change the files.
        return (EntrustFileDesc[]) files.toArray(new EntrustFileDesc[files.size()]);
    }

    /** Adds the files of an encoded EntrustFiles. */
    public void decode(SEQUENCE seq) throws CodingException {
        // Adds to the files already held; of two entries with the same type, the later one wins.
        for (int i = 0; i < seq.countComponents(); i++)
            addFile(new EntrustFileDesc(seq.getComponentAt(i)));
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        for (int i = 0; i < files.size(); i++)
            seq.addComponent(((EntrustFileDesc) files.get(i)).toASN1Object());
        return seq;
    }
}
