/*
 * Carries the GetSlotInfo arguments, a required module and an optional slot word, between object
 * and wire form. marshall writes module, then either slot or, when slot is null, whatever
 * M_Word.marshallNull writes. The UnmarshallContext constructor reads module and then slot in the
 * same order. printout, equals and hashCode all treat a null slot as a legal value.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_GetSlotInfo extends M_Cmd_Args
implements Marshallable
{
    public M_ModuleID module;
    public M_Word slot;

    public void marshall(MarshallContext c)
            throws MarshallTypeError
    {

        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag)
            throws MarshallTypeError
    {
        if(tag != -1 && tag != M_Cmd.GetSlotInfo)
            throw new MarshallTypeError("In M_Cmd_Args_GetSlotInfo tag not legal value: " + tag);
        if(module == null)
            throw new MarshallTypeError("Field module of M_Cmd_Args_GetSlotInfo may not be null");
        module.marshall(c);
        // Unlike module, a null slot is not an error: M_Word.marshallNull fills its place in the
        // stream instead.
        if(slot == null)
            M_Word.marshallNull(c);
        else
            slot.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.pushIndent(".module");
        module.printout(c);
        c.popIndent();
        c.pushIndent(".slot");
        // A null slot is printed through M_Word.printoutNull rather than skipped, so the field
        // stays visible in the output.
        if(slot == null)
            M_Word.printoutNull(c);
        else
            slot.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof M_Cmd_Args_GetSlotInfo))
            return false;
        M_Cmd_Args_GetSlotInfo v = (M_Cmd_Args_GetSlotInfo)o;
        if(module == null)
        {
            if(v.module != null)
                return false;
        } else
        if(!module.equals(v.module))
            return false;
        if(slot == null)
        {
            if(v.slot != null)
                return false;
        } else
        if(!slot.equals(v.slot))
            return false;
        return true;
    }

    public int hashCode()
    {
        long r = 0L;
        r = 31L * r + (long)(module != null ? module.hashCode() : 0);
        // The two hashes combine as 31 times module's hash plus slot's hash, with 0 for whichever
        // field is null.
        r = 31L * r + (long)(slot != null ? slot.hashCode() : 0);
        return (int)r;
    }

    public M_Cmd_Args_GetSlotInfo()
    {
    }

    public M_Cmd_Args_GetSlotInfo(UnmarshallContext c)
            throws UnmarshallNoDataLeft, MarshallTypeError
    {

        module = new M_ModuleID(c);
        slot = new M_Word(c);
    }
}
