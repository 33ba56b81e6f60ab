/*
 * Represents one slot entry: a type tag, flag bits, a required physical token and tag-dependent
 * extra data. marshall writes type, flags and token. For the five M_SlotType tags it then insists
 * exdata is null and writes nothing more; for any other tag it requires exdata and marshalls it
 * with the tag. The unmarshalling constructor reads type, flags and token, then accepts only those
 * five tags and throws on any other. A decoded object therefore always has exdata null.
 */
package com.solrilor.nfast.marshall;

public class M_SlotListData implements Marshallable
{
    /**
     * Flag bits tested by printout. Example: flags 65537 prints "ProtectedPINPath NotSoftSlot
     * 65537", since 65537 is 65536 plus 1.
     */
    public static final int flags_ProtectedPINPath = 1;
    public static final int flags_SupportsAuthentication = 2;
    public static final int flags_NotSoftSlot = 65536;
    
    public long type;
    public long flags;
    public M_PhysToken token;
    public M_SlotType_SlotExData exdata;
    
    /**
     * A null token throws MarshallTypeError only after type and flags have already been written to
     * c.
     */
    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        c.stuffWord(type);
        c.stuffWord(flags);
        if ( token == null )
            throw new MarshallTypeError
                          ("Field token of M_SlotListData may not be null");
        token.marshall(c);
        // The switch sees only the low 32 bits of type, so (int)4294967297L takes the DataKey case.
        switch ( (int)type ) {
        case M_SlotType.DataKey:
        case M_SlotType.SmartCard:
        case M_SlotType.Emulated:
        case M_SlotType.SoftToken:
        case M_SlotType.Unknown:
            if ( exdata != null ) throw new MarshallTypeError
                                                ("non null exdata while marshalling varadic type");
            break;
        // Any tag outside the five cases needs a non-null exdata, which receives the tag as an int
        // so its own tagged marshall is used.
        default:
            if ( exdata == null )
                throw new MarshallTypeError
                              ("Field exdata of M_SlotListData may not be null");
            exdata.marshall(c, (int)type);
            break;
        }
    }
    
    /**
     * Prints the type name followed by its number, then the name of each set flag bit and the raw
     * flags value. token must be non-null here.
     */
    public void printout(PrintoutContext c)
    {
        c.println
          (".type= " + M_SlotType.toString(type) + " " + type);
        c.print(".flags= ");
        if ( (flags&M_SlotListData.flags_ProtectedPINPath) != 0 )
            c.print("ProtectedPINPath ");
        if ( (flags&M_SlotListData.flags_SupportsAuthentication) !=
               0 )
            c.print("SupportsAuthentication ");
        if ( (flags&M_SlotListData.flags_NotSoftSlot) != 0 )
            c.print("NotSoftSlot ");
        c.print(flags);
        c.println("");
        c.pushIndent(".token");
        token.printout(c);
        c.popIndent();
        c.pushIndent(".exdata");
        // Known tags print " empty" under .exdata; for any other tag nothing is printed under that
        // label.
        switch ( (int)type ) {
        case M_SlotType.Unknown:
            c.println(" empty");
            break;
        case M_SlotType.DataKey:
            c.println(" empty");
            break;
        case M_SlotType.SmartCard:
            c.println(" empty");
            break;
        case M_SlotType.Emulated:
            c.println(" empty");
            break;
        case M_SlotType.SoftToken:
            c.println(" empty");
            break;
        default:
            break;
        }
        c.popIndent();
    }
    
    public boolean equals(Object o)
    {
        if ( !(o instanceof M_SlotListData) ) return false;
        M_SlotListData _r2 = (M_SlotListData)o;
        if ( type != _r2.type ) return false;
        if ( flags != _r2.flags ) return false;
        if ( token == null ) {
            if ( _r2.token != null ) return false;
        } else if ( !token.equals(_r2.token) ) {
            return false;
        }
        if ( exdata == null ) {
            if ( _r2.exdata != null ) return false;
        } else if ( !exdata.equals(_r2.exdata) ) {
            return false;
        }
        return true;
    }
    
    public int hashCode()
    {
        long _hash_accumulator = 0;
        // type and flags are long values added straight into the accumulator rather than hashed
        // separately.
        _hash_accumulator = ((_hash_accumulator*31L) + type);
        _hash_accumulator = ((_hash_accumulator*31L) + flags);
        _hash_accumulator =
          ((_hash_accumulator*31L) +
                   (token == null
                        ? 0
                        : token.hashCode()));
        _hash_accumulator =
          ((_hash_accumulator*31L) +
                   (exdata == null
                        ? 0
                        : exdata.hashCode()));
        return (int)_hash_accumulator;
    }
    
    public M_SlotListData() {}
    
    /**
     * Consumes type, flags and the token, then validates the tag. An unrecognised tag throws after
     * those words have already been pulled from c, and exdata is left unset in every case.
     */
    public M_SlotListData (UnmarshallContext c)
                           throws UnmarshallNoDataLeft,
                                  MarshallTypeError
    {
        type = c.pullWord();
        flags = c.pullWord();
        token = new M_PhysToken (c);
        switch ( (int)type ) {
        case M_SlotType.Unknown:
            break;
        case M_SlotType.DataKey:
            break;
        case M_SlotType.SmartCard:
            break;
        case M_SlotType.Emulated:
            break;
        case M_SlotType.SoftToken:
            break;
        default:
            throw new MarshallTypeError
                          ("Bad tag while unmarshalling varadic type");
        }
    }
}
