package COM.velderia.api.client;

import java.util.ListIterator;

/**
 * Iterates over the members of a <code>NativeStruct</code> in order; <code>add</code> inserts a
 * member at the current position.
 */
public class NativeFieldIterator
{
    private final NativeStruct struct;
    private final ListIterator it;

    public NativeFieldIterator(NativeStruct struct)
    {
        this.struct = struct;
        this.it = struct.fieldList.listIterator();
    }

    public boolean hasNext()
    {
        return it.hasNext();
    }

    public NativeField next()
    {
        return (NativeField) it.next();
    }

    public void add(NativeField field)
    {
        // A ListIterator inserts before the element the next call to next() would return, so the
        // new member is not visited by this iteration.
        it.add(field);
        // The name lookup is updated along with the list, so a member added here can be found by
        // name as well as reached by iteration.
        struct.fieldMap.put(field.name, field);
    }
}
