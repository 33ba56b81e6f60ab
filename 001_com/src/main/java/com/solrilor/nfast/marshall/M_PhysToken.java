package com.solrilor.nfast.marshall;

/**
 * A physical token: the module and the slot it sits in.
 */
public class M_PhysToken implements Marshallable
{
    public M_ModuleID module;
    public M_SlotID slot;

    /**
     * Both fields are required and have no null form. A null slot throws after module's bytes are
     * already in the context.
     */
    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        if (module == null)
            throw new MarshallTypeError("Field module of M_PhysToken may not be null");
        module.marshall(c);
        if (slot == null)
            throw new MarshallTypeError("Field slot of M_PhysToken may not be null");
        slot.marshall(c);
    }

    /**
     * Call only with both fields set; there is no null form to print here.
     */
    public void printout(PrintoutContext c)
    {
        c.pushIndent(".module");
        module.printout(c);
        c.popIndent();
        c.pushIndent(".slot");
        slot.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_PhysToken)) return false;
        M_PhysToken x = (M_PhysToken)o;
        if (module == null ? x.module != null : !module.equals(x.module)) return false;
        if (slot == null ? x.slot != null : !slot.equals(x.slot)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        h = 31 * h + (module == null ? 0 : module.hashCode());
        h = 31 * h + (slot == null ? 0 : slot.hashCode());
        return (int)h;
    }

    public M_PhysToken() {}

    public M_PhysToken(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        module = new M_ModuleID(c);
        slot = new M_SlotID(c);
    }
}
