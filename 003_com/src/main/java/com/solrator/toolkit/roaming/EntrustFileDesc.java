package com.solrator.toolkit.roaming;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

/**
 * A file sent to or kept on the roaming server: EntrustFileDesc ::= SEQUENCE { fileType OBJECT
 * IDENTIFIER, fileOperation EntrustFileOperation, content OCTET STRING OPTIONAL }.
 */
public class EntrustFileDesc {

    private ObjectID fileType;
    /**
     * Defaults to replace, so a descriptor built with the no-argument constructor replaces unless
     * set otherwise.
     */
    private EntrustFileOperation fileOperation = EntrustFileOperation.REPLACE;
    private OCTET_STRING content;

    /**
     * Leaves fileType null. Set it before adding the descriptor to EntrustFiles or encoding it,
     * since both use it.
     */
    public EntrustFileDesc() {
    }

    public EntrustFileDesc(ObjectID fileType, EntrustFileOperation fileOperation, OCTET_STRING content) throws CodingException {
        if (fileType == null || fileOperation == null)
            throw new CodingException("The file type and operation are required");
        this.fileType = fileType;
        this.fileOperation = fileOperation;
        this.content = content;
    }

    EntrustFileDesc(ASN1Object obj) throws CodingException {
        fileType = (ObjectID) obj.getComponentAt(0);
        fileOperation = EntrustFileOperation.decode(obj.getComponentAt(1));
        // Only a third component is taken as content; without one, content stays null.
        if (obj.countComponents() > 2)
            content = (OCTET_STRING) obj.getComponentAt(2);
    }

    public void setFileType(ObjectID fileType) {
        this.fileType = fileType;
    }

    public void setFileOperation(EntrustFileOperation fileOperation) {
        this.fileOperation = fileOperation;
    }

    public void setContent(OCTET_STRING content) {
        this.content = content;
    }

    public ObjectID getFileType() {
        return fileType;
    }

    public EntrustFileOperation getFileOperation() {
        return fileOperation;
    }

    public OCTET_STRING getContent() {
        return content;
    }

    ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(fileType);
        seq.addComponent(fileOperation.toASN1Object());
        // A null content is left out of the encoding.
        if (content != null)
            seq.addComponent(content);
        return seq;
    }
}
