/*
 * Holds nine word-valued timing statistics and moves them to and from a marshalled stream, a
 * printable dump and value comparison. marshall writes the fields in declaration order, and the
 * UnmarshallContext constructor reads them back in that same order, so the two must change
 * together. Adding, dropping or reordering a field in only one of them shifts every later word.
 * printout, equals and hashCode walk the same fixed order and treat every field as nullable.
 */
package com.solrilor.nfast.marshall;

public class M_ServerStatsTimings1 implements Marshallable
{
    /**
     * The nine fields fall into three name groups of ms, low and high words. Declaration order
     * here is the order every method below uses, and it is the order the words occupy when
     * marshalled.
     */
    public M_Word startms;
    public M_Word startlow;
    public M_Word starthigh;
    public M_Word timems;
    public M_Word timelow;
    public M_Word timehigh;
    public M_Word totalclientwaitms;
    public M_Word totalclientwaitlow;
    public M_Word totalclientwaithigh;
    /**
     * Writes each field in turn into the context. A null field goes to M_Word.marshallNull instead
     * of being dereferenced, so this method itself never calls a method on a null field. A
     * MarshallTypeError from any field stops the write part-way and propagates to the caller.
     */
    public void marshall (MarshallContext c) throws MarshallTypeError
    {
        // This must stay first, because the unmarshalling constructor reads startms before any
        // other word.
        if ( startms == null ) M_Word.marshallNull (c);
        else startms.marshall (c);
        if ( startlow == null ) M_Word.marshallNull (c);
        else startlow.marshall (c);
        if ( starthigh == null ) M_Word.marshallNull (c);
        else starthigh.marshall (c);
        if ( timems == null ) M_Word.marshallNull (c);
        else timems.marshall (c);
        if ( timelow == null ) M_Word.marshallNull (c);
        else timelow.marshall (c);
        if ( timehigh == null ) M_Word.marshallNull (c);
        else timehigh.marshall (c);
        if ( totalclientwaitms == null ) M_Word.marshallNull (c);
        else totalclientwaitms.marshall (c);
        if ( totalclientwaitlow == null ) M_Word.marshallNull (c);
        else totalclientwaitlow.marshall (c);
        if ( totalclientwaithigh == null ) M_Word.marshallNull (c);
        else totalclientwaithigh.marshall (c);
    }
    
    /**
     * Prints each field nested under a label such as .startms. Every pushIndent is matched by a
     * popIndent after the value, so the indent returns to its starting level and the next label is
     * a sibling rather than a child. Null fields print through M_Word.printoutNull.
     */
    public void printout(PrintoutContext c)
    {
        c.pushIndent(".startms");
        if ( startms == null ) M_Word.printoutNull(c);
        else startms.printout(c);
        c.popIndent();
        c.pushIndent(".startlow");
        if ( startlow == null ) M_Word.printoutNull(c);
        else startlow.printout(c);
        c.popIndent();
        c.pushIndent(".starthigh");
        if ( starthigh == null ) M_Word.printoutNull(c);
        else starthigh.printout(c);
        c.popIndent();
        c.pushIndent(".timems");
        if ( timems == null ) M_Word.printoutNull(c);
        else timems.printout(c);
        c.popIndent();
        c.pushIndent(".timelow");
        if ( timelow == null ) M_Word.printoutNull(c);
        else timelow.printout(c);
        c.popIndent();
        c.pushIndent(".timehigh");
        if ( timehigh == null ) M_Word.printoutNull(c);
        else timehigh.printout(c);
        c.popIndent();
        c.pushIndent(".totalclientwaitms");
        if ( totalclientwaitms == null ) M_Word.printoutNull(c);
        else totalclientwaitms.printout(c);
        c.popIndent();
        c.pushIndent(".totalclientwaitlow");
        if ( totalclientwaitlow == null ) M_Word.printoutNull(c);
        else totalclientwaitlow.printout(c);
        c.popIndent();
        c.pushIndent(".totalclientwaithigh");
        if ( totalclientwaithigh == null ) M_Word.printoutNull(c);
        else totalclientwaithigh.printout(c);
        c.popIndent();
    }
    
    /**
     * Compares field by field. Two null fields count as equal, and a null field never equals a
     * non-null one. The first mismatch returns false without checking later fields. A null or
     * foreign-typed argument fails the instanceof test, so the cast below cannot throw.
     */
    public boolean equals (Object o)
    {
        if ( !(o instanceof M_ServerStatsTimings1) ) return false;
        M_ServerStatsTimings1 _r2 =
            (M_ServerStatsTimings1)o;
        if ( startms == null ) {
            if ( _r2.startms != null ) return false;
        } else if ( !startms.equals(_r2.startms) ) {
            return false;
        } 
        if ( startlow == null ) {
            if ( _r2.startlow != null ) return false;
        } else if ( !startlow.equals(_r2.startlow) ) {
            return false;
        } 
        if ( starthigh == null ) {
            if ( _r2.starthigh != null ) return false;
        } else if ( !starthigh.equals(_r2.starthigh) ) {
            return false;
        } 
        if ( timems == null ) {
            if ( _r2.timems != null ) return false;
        } else if ( !timems.equals(_r2.timems) ) {
            return false;
        } 
        if ( timelow == null ) {
            if ( _r2.timelow != null ) return false;
        } else if ( !timelow.equals(_r2.timelow) ) {
            return false;
        } 
        if ( timehigh == null ) {
            if ( _r2.timehigh != null ) return false;
        } else if ( !timehigh.equals(_r2.timehigh) ) {
            return false;
        } 
        if ( totalclientwaitms == null ) {
            if ( _r2.totalclientwaitms != null ) return false;
        } else if ( !totalclientwaitms.equals(_r2.totalclientwaitms)
                    ) {
            return false;
        } 
        if ( totalclientwaitlow == null ) {
            if ( _r2.totalclientwaitlow != null ) return false;
        } else if ( !totalclientwaitlow.equals(_r2.totalclientwaitlow)
                    ) {
            return false;
        } 
        if ( totalclientwaithigh == null ) {
            if ( _r2.totalclientwaithigh != null ) return false;
        } else if ( !totalclientwaithigh.equals(_r2.totalclientwaithigh)
                    ) {
            return false;
        } 
        return true;
    }
    
    /**
     * Folds the field hashes in declaration order with the multiply-by-31 pattern, using 0 for a
     * null field. The sum is kept in a long until the final cast.
     */
    public int hashCode()
    {
        long _hash_accumulator = 0;
        _hash_accumulator =
          ((_hash_accumulator * 31L) + (startms == null
                                                    ? 0
                                                    : startms.hashCode
                                                        ()));
        _hash_accumulator =
          ((_hash_accumulator * 31L) + (startlow == null
                                                    ? 0
                                                    : startlow.hashCode
                                                        ()));
        _hash_accumulator =
          ((_hash_accumulator * 31L) + (starthigh == null
                                                    ? 0
                                                    : starthigh.hashCode
                                                        ()));
        _hash_accumulator =
          ((_hash_accumulator * 31L) + (timems == null
                                                    ? 0
                                                    : timems.hashCode
                                                        ()));
        _hash_accumulator =
          ((_hash_accumulator * 31L) + (timelow == null
                                                    ? 0
                                                    : timelow.hashCode
                                                        ()));
        _hash_accumulator =
          ((_hash_accumulator * 31L) + (timehigh == null
                                                    ? 0
                                                    : timehigh.hashCode
                                                        ()));
        _hash_accumulator =
          ((_hash_accumulator * 31L) + (totalclientwaitms ==
                                                        null
                                                    ? 0
                                                    : totalclientwaitms.hashCode
                                                        ()));
        _hash_accumulator =
          ((_hash_accumulator * 31L) + (totalclientwaitlow ==
                                                        null
                                                    ? 0
                                                    : totalclientwaitlow.hashCode
                                                        ()));
        _hash_accumulator =
          ((_hash_accumulator * 31L) + (totalclientwaithigh ==
                                                        null
                                                    ? 0
                                                    : totalclientwaithigh.hashCode
                                                        ()));
        // The cast keeps only the low 32 bits. Example: if startms hashes to 1 and all other
        // fields are null, the accumulator is 31 to the eighth power, 852891037441, and the
        // returned int is -1807454463.
        return (int)_hash_accumulator;
    }
    
    /**
     * Every field starts null, which marshall, printout, equals and hashCode all handle
     * explicitly.
     */
    public M_ServerStatsTimings1 ()
    { }
    
    /**
     * Decodes nine words in the order marshall writes them. If the data runs out, the exception
     * from an M_Word constructor propagates and no object is returned. On success every field is
     * non-null, unlike after the no-argument constructor.
     */
    public M_ServerStatsTimings1 (UnmarshallContext c)
                                  throws UnmarshallNoDataLeft,
                                         MarshallTypeError
    {
        // Each new M_Word consumes its own word from c, so these statements must keep this order
        // to match marshall.
        startms = new M_Word (c);
        startlow = new M_Word (c);
        starthigh = new M_Word (c);
        timems = new M_Word (c);
        timelow = new M_Word (c);
        timehigh = new M_Word (c);
        totalclientwaitms = new M_Word (c);
        totalclientwaitlow = new M_Word (c);
        totalclientwaithigh = new M_Word (c);
    }
}
