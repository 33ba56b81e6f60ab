package com.solrilor.nfast.marshall;

/**
 *     <code> Flags for statistic info. </code>
 */
public class M_StatInfo implements Marshallable {

    /**
     * These are single bit masks that may be ORed together. For example, a flags value of 5 means
     * Counter and Synchronous.
     */
    public static final int flags_Counter = 1;
    public static final int flags_Fraction = 2;
    public static final int flags_Synchronous = 4;
    public static final int flags_Inexact = 8;

    public long id;
    /** <code>decodedname flags_Counter</code> */
    /** <code>decodedname flags_Fraction</code> */
    /** <code>decodedname flags_Synchronous</code> */
    /** <code>decodedname flags_Inexact</code> */
    public long flags;


    /**
     *      Formats data structure to given marshalling context.
     *      @param context Marshalling context.
     *      @exception MarshallTypeError If some member attribute
     *                      is not OK for given marshalling context.
     */
    public void marshall(MarshallContext context)
    throws MarshallTypeError {

        // The wire order is id and then flags. It must match the unmarshalling constructor, which
        // pulls them in the same order.
        context.stuffWord(id);
        context.stuffWord(flags);
    }


    /**
     *      Prints out data structure.
     *      @param context Printout context.
     */
    public void printout(PrintoutContext context) {

        // toString only sees the low 32 bits of id. The raw number is printed beside the name so
        // that unknown ids can still be read.
        context.println("." + "id= " + M_StatID.toString(id) + " " + id);

        context.print("." + "flags= ");
        // Each set bit prints its name, then the whole value is printed. Bits above 8 show up only
        // in the number.
        if ((flags & flags_Counter) != 0) context.print("Counter ");
        if ((flags & flags_Fraction) != 0) context.print("Fraction ");
        if ((flags & flags_Synchronous) != 0) context.print("Synchronous ");
        if ((flags & flags_Inexact) != 0) context.print("Inexact ");
        context.print(flags); context.println("");
    }


    /**
     *      Standard equality method
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof M_StatInfo))
            return false;

        M_StatInfo oc = (M_StatInfo)o;

        if (id != oc.id)
            return false;
        if (flags != oc.flags)
            return false;

        return true;
    }


    /**
     *      Standard hashcode method
     */
    public int hashCode()
    {
        int code = 0;

        // The longs are narrowed to int, so ids or flags that differ only above bit 31 hash alike.
        // This is allowed, because equals still compares the full values.
        code = 31 * code + (int)id;
        code = 31 * code + (int)flags;

        return code;
    }


    /**
     *      Create and initialise (empty) data structure.
     */
    public M_StatInfo() {
        super();
    }


    /**
     *      Create and initialise data structure, and extract from
     *      given marshalling context
     *      @param context Unmarshalling context.
     *      @exception UnmarshallNoDataLeft If not enough data in
     *                      marshalling stream
     *      @exception MarshallTypeError If some member attribute
     *                      is not OK for given marshalling context.
     */
    public M_StatInfo(UnmarshallContext context)
    throws UnmarshallNoDataLeft, MarshallTypeError {

        // The order must match marshall, id first and then flags.
        id = context.pullWord();
        flags = context.pullWord();
    }
}
