/*
 * Wraps a fixed ten-byte value. marshall writes exactly ten bytes followed by padding, and the
 * unmarshalling constructor pulls ten bytes and then skips padding. printout shows the bytes,
 * while equals and hashCode compare and fold them one at a time.
 */
package com.solrilor.nfast.marshall;

public class M_ShortHash implements Marshallable
{
    public byte[] value;
    /**
     * value must be non-null. An 8-byte array, for example, is rejected with a message naming 8
     * before anything is added to c.
     */
    public void marshall (MarshallContext c) throws MarshallTypeError
    {
        if ( value.length != 10 )
            throw new MarshallTypeError
                        ("Wrong length of byte array (expected 10, got "
                             +value.length
                             +")");
        c.addBytes (value);
        c.pad(2);
    }
    
    public void printout(PrintoutContext c)
    {
        c.print ("= ");
        c.print (value);
    }
    
    public boolean equals (Object o)
    {
        if ( !(o instanceof M_ShortHash) ) return false;
        M_ShortHash _r2 = (M_ShortHash)o;
        // Arrays of different lengths are unequal before any byte is compared.
        if ( value.length != _r2.value.length ) return false;
        for ( int _i3 = 0; _i3<value.length; _i3++ )
            if ( value[_i3] != _r2.value[_i3] ) return false;
        return true;
    }
    
    public int hashCode()
    {
        long _hash_accumulator = 0;
        if ( value == null ) return 0;
        // Java bytes are signed, so a byte of 0xFF adds -1 to the accumulator, not 255.
        for ( int _i1 = 0; _i1<value.length; _i1++ )
            _hash_accumulator =
              ((_hash_accumulator * 31L) + value[_i1]);
        return (int)_hash_accumulator;
    }
    
    public M_ShortHash ()
    { }
    
    public M_ShortHash (UnmarshallContext c)
                        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        value = c.pullBytes(10);
        c.skipPad(10);
    }
}
