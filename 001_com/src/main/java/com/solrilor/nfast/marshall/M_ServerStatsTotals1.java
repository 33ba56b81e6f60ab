/*
 * Carries eight word-valued running totals and converts them between object form, a marshalled
 * stream and an indented printout. marshall and the UnmarshallContext constructor handle the
 * fields in the same declaration order, so the two must always be edited together. equals and
 * hashCode treat a null field as a distinct value and visit the fields in that same order, so two
 * default-constructed objects compare equal and both hash to 0.
 */
package com.solrilor.nfast.marshall;

public class M_ServerStatsTotals1 implements Marshallable
{
    /**
     * Declaration order is the wire order: totalstarvations is the first word written and read,
     * and totaldevicereturned is the last.
     */
    public M_Word totalstarvations;
    public M_Word totalclients;
    public M_Word totalclientsubmitted;
    public M_Word totalclientreturned;
    public M_Word totalprocessedexternally;
    public M_Word totalprocessedinternally;
    public M_Word totaldevicesubmitted;
    public M_Word totaldevicereturned;
    /**
     * Writes the eight fields in order. A null field is passed to M_Word.marshallNull rather than
     * dereferenced. A MarshallTypeError from any field aborts the rest of the write and reaches
     * the caller.
     */
    public void marshall (MarshallContext c) throws MarshallTypeError
    {
        if ( totalstarvations == null ) M_Word.marshallNull (c);
        else totalstarvations.marshall (c);
        if ( totalclients == null ) M_Word.marshallNull (c);
        else totalclients.marshall (c);
        if ( totalclientsubmitted == null ) M_Word.marshallNull (c);
        else totalclientsubmitted.marshall (c);
        if ( totalclientreturned == null ) M_Word.marshallNull (c);
        else totalclientreturned.marshall (c);
        if ( totalprocessedexternally == null ) M_Word.marshallNull (c);
        else totalprocessedexternally.marshall (c);
        if ( totalprocessedinternally == null ) M_Word.marshallNull (c);
        else totalprocessedinternally.marshall (c);
        if ( totaldevicesubmitted == null ) M_Word.marshallNull (c);
        else totaldevicesubmitted.marshall (c);
        if ( totaldevicereturned == null ) M_Word.marshallNull (c);
        else totaldevicereturned.marshall (c);
    }
    
    /**
     * Emits each field under a dotted label inside a pushIndent/popIndent pair, so the indent
     * level after this method equals the level before it. Null fields are printed by
     * M_Word.printoutNull.
     */
    public void printout(PrintoutContext c)
    {
        c.pushIndent(".totalstarvations");
        if ( totalstarvations == null ) M_Word.printoutNull(c);
        else totalstarvations.printout(c);
        c.popIndent();
        c.pushIndent(".totalclients");
        if ( totalclients == null ) M_Word.printoutNull(c);
        else totalclients.printout(c);
        c.popIndent();
        c.pushIndent(".totalclientsubmitted");
        if ( totalclientsubmitted == null ) M_Word.printoutNull(c);
        else totalclientsubmitted.printout(c);
        c.popIndent();
        c.pushIndent(".totalclientreturned");
        if ( totalclientreturned == null ) M_Word.printoutNull(c);
        else totalclientreturned.printout(c);
        c.popIndent();
        c.pushIndent(".totalprocessedexternally");
        if ( totalprocessedexternally == null ) M_Word.printoutNull(c);
        else totalprocessedexternally.printout(c);
        c.popIndent();
        c.pushIndent(".totalprocessedinternally");
        if ( totalprocessedinternally == null ) M_Word.printoutNull(c);
        else totalprocessedinternally.printout(c);
        c.popIndent();
        c.pushIndent(".totaldevicesubmitted");
        if ( totaldevicesubmitted == null ) M_Word.printoutNull(c);
        else totaldevicesubmitted.printout(c);
        c.popIndent();
        c.pushIndent(".totaldevicereturned");
        if ( totaldevicereturned == null ) M_Word.printoutNull(c);
        else totaldevicereturned.printout(c);
        c.popIndent();
    }
    
    /**
     * Returns false for null or non-M_ServerStatsTotals1 arguments, and on the first field pair
     * that differs. A pair of nulls counts as a match, and a null paired with a non-null value
     * does not.
     */
    public boolean equals (Object o)
    {
        if ( !(o instanceof M_ServerStatsTotals1) ) return false;
        M_ServerStatsTotals1 _r2 =
            (M_ServerStatsTotals1)o;
        if ( totalstarvations == null ) {
            if ( _r2.totalstarvations != null ) return false;
        } else if ( !totalstarvations.equals(_r2.totalstarvations) ) {
            return false;
        } 
        if ( totalclients == null ) {
            if ( _r2.totalclients != null ) return false;
        } else if ( !totalclients.equals(_r2.totalclients) ) {
            return false;
        } 
        if ( totalclientsubmitted == null ) {
            if ( _r2.totalclientsubmitted != null ) return false;
        } else if ( !totalclientsubmitted.equals(_r2.totalclientsubmitted)
                    ) {
            return false;
        } 
        if ( totalclientreturned == null ) {
            if ( _r2.totalclientreturned != null ) return false;
        } else if ( !totalclientreturned.equals(_r2.totalclientreturned)
                    ) {
            return false;
        } 
        if ( totalprocessedexternally == null ) {
            if ( _r2.totalprocessedexternally != null ) return false;
        } else if ( !totalprocessedexternally.equals(_r2.totalprocessedexternally)
                    ) {
            return false;
        } 
        if ( totalprocessedinternally == null ) {
            if ( _r2.totalprocessedinternally != null ) return false;
        } else if ( !totalprocessedinternally.equals(_r2.totalprocessedinternally)
                    ) {
            return false;
        } 
        if ( totaldevicesubmitted == null ) {
            if ( _r2.totaldevicesubmitted != null ) return false;
        } else if ( !totaldevicesubmitted.equals(_r2.totaldevicesubmitted)
                    ) {
            return false;
        } 
        if ( totaldevicereturned == null ) {
            if ( _r2.totaldevicereturned != null ) return false;
        } else if ( !totaldevicereturned.equals(_r2.totaldevicereturned)
                    ) {
            return false;
        } 
        return true;
    }
    
    /**
     * Combines the field hashes in declaration order, multiplying the long accumulator by 31
     * before each addition. A null field contributes 0.
     */
    public int hashCode()
    {
        long _hash_accumulator = 0;
        _hash_accumulator =
          ((_hash_accumulator * 31L) + (totalstarvations ==
                                                        null
                                                    ? 0
                                                    : totalstarvations.hashCode
                                                        ()));
        _hash_accumulator =
          ((_hash_accumulator * 31L) + (totalclients == null
                                                    ? 0
                                                    : totalclients.hashCode
                                                        ()));
        _hash_accumulator =
          ((_hash_accumulator * 31L) + (totalclientsubmitted ==
                                                        null
                                                    ? 0
                                                    : totalclientsubmitted.hashCode
                                                        ()));
        _hash_accumulator =
          ((_hash_accumulator * 31L) + (totalclientreturned ==
                                                        null
                                                    ? 0
                                                    : totalclientreturned.hashCode
                                                        ()));
        _hash_accumulator =
          ((_hash_accumulator * 31L) +
                   (totalprocessedexternally == null
                        ? 0
                        : totalprocessedexternally.hashCode
                             ()));
        _hash_accumulator =
          ((_hash_accumulator * 31L) +
                   (totalprocessedinternally == null
                        ? 0
                        : totalprocessedinternally.hashCode
                             ()));
        _hash_accumulator =
          ((_hash_accumulator * 31L) +
                   (totaldevicesubmitted == null
                        ? 0
                        : totaldevicesubmitted.hashCode
                             ()));
        _hash_accumulator =
          ((_hash_accumulator * 31L) + (totaldevicereturned ==
                                                        null
                                                    ? 0
                                                    : totaldevicereturned.hashCode
                                                        ()));
        // Truncates to the low 32 bits. Example: with totalstarvations hashing to 1 and all other
        // fields null, the accumulator is 31 to the seventh power, 27512614111, and the result is
        // 1742810335.
        return (int)_hash_accumulator;
    }
    
    /**
     * Leaves all eight fields null; callers assign them directly because they are public.
     */
    public M_ServerStatsTotals1 ()
    { }
    
    /**
     * Reads the eight words in marshall's order. Running out of data throws UnmarshallNoDataLeft
     * from the failing M_Word constructor, and no object is returned. A successful read leaves no
     * field null.
     */
    public M_ServerStatsTotals1 (UnmarshallContext c)
                                 throws UnmarshallNoDataLeft,
                                        MarshallTypeError
    {
        // Each M_Word constructor advances c past its word, so reordering these lines would assign
        // words to the wrong fields.
        totalstarvations = new M_Word (c);
        totalclients = new M_Word (c);
        totalclientsubmitted = new M_Word (c);
        totalclientreturned = new M_Word (c);
        totalprocessedexternally = new M_Word (c);
        totalprocessedinternally = new M_Word (c);
        totaldevicesubmitted = new M_Word (c);
        totaldevicereturned = new M_Word (c);
    }
}
