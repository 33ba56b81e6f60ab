package com.solrilor.nfast.marshall;

/**
 * Plain text: the M_PlainTextType word, then a byte string for Bytes or a number for Bignum.
 */
public class M_PlainText implements Marshallable
{
    /**
     * type selects whether bytes or bignum is written, and marshall ignores the other field.
     * equals and hashCode still compare both.
     */
    public long type;
    public M_ByteBlock bytes;
    public M_Bignum bignum;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        // The type word goes out first, so a bad type throws with four bytes already in the
        // context.
        c.stuffWord(type);
        switch ((int)type) {
        case M_PlainTextType.Bytes:
            if (bytes == null) M_ByteBlock.marshallNull(c); else bytes.marshall(c);
            break;
        case M_PlainTextType.Bignum:
            if (bignum == null) M_Bignum.marshallNull(c); else bignum.marshall(c);
            break;
        default: throw new MarshallTypeError("In M_PlainText type not legal value: " + type);
        }
    }

    public void printout(PrintoutContext c)
    {
        c.println(".type= " + M_PlainTextType.toString(type) + " " + type);
        // An unknown type prints only the type line, named "???".
        if (type == M_PlainTextType.Bytes) {
            c.pushIndent(".bytes");
            if (bytes == null) M_ByteBlock.printoutNull(c); else bytes.printout(c);
            c.popIndent();
        } else if (type == M_PlainTextType.Bignum) {
            c.pushIndent(".bignum");
            if (bignum == null) M_Bignum.printoutNull(c); else bignum.printout(c);
            c.popIndent();
        }
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_PlainText)) return false;
        M_PlainText x = (M_PlainText)o;
        return type == x.type && java.util.Objects.equals(bytes, x.bytes)
            && java.util.Objects.equals(bignum, x.bignum);
    }

    public int hashCode()
    {
        return java.util.Objects.hash(type, bytes, bignum);
    }

    public M_PlainText() {}

    public M_PlainText(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // Reading fills only the field the type names; the other stays null.
        type = c.pullWord();
        switch ((int)type) {
        case M_PlainTextType.Bytes: bytes = new M_ByteBlock(c); break;
        case M_PlainTextType.Bignum: bignum = new M_Bignum(c); break;
        default: throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        }
    }
}
