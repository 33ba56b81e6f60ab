package com.solrilor.nfast.marshall;

/**
 * Why a command spanned modules: the M_CrossModReason code, then for Key and UnitReset the key
 * concerned; the other codes carry nothing more.
 */
public class M_CrossModuleReason implements Marshallable
{
    public long reason;
    public M_CrossModReason_Info info;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        c.stuffWord(reason);
        // Only Key and UnitReset carry info. The info gets the reason as its tag, so the variant
        // can reject a mismatch.
        if (reason == M_CrossModReason.Key || reason == M_CrossModReason.UnitReset) {
            if (info == null)
                throw new MarshallTypeError("Field info of M_CrossModuleReason may not be null");
            info.marshall(c, (int)reason);
        } else if (info != null) {
            throw new MarshallTypeError("non null info while marshalling varadic type");
        }
    }

    public void printout(PrintoutContext c)
    {
        c.println(".reason= " + M_CrossModReason.toString(reason) + " " + reason);
        c.pushIndent(".info");
        // Printout shows empty for reasons that carry no info.
        if (info == null) c.println(" empty");
        else info.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_CrossModuleReason)) return false;
        M_CrossModuleReason x = (M_CrossModuleReason)o;
        return reason == x.reason && (info == null ? x.info == null : info.equals(x.info));
    }

    public int hashCode()
    {
        // Example: reason 3 with null info hashes to 93.
        return (int)(31 * reason + (info == null ? 0 : info.hashCode()));
    }

    public M_CrossModuleReason() {}

    public M_CrossModuleReason(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        reason = c.pullWord();
        // Reason values not listed here throw instead of being read.
        switch ((int)reason) {
        case M_CrossModReason.Key:
        // Both reasons decode the same key variant.
        case M_CrossModReason.UnitReset: info = new M_CrossModReason_Info_Key(c); break;
        case M_CrossModReason.ExplicitRequest:
        case M_CrossModReason.Mode:
        case M_CrossModReason.HardwareFailed: break;
        default: throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        }
    }
}
