/*
 * Holds a reply made of a flags word, a key hash hknso and a variable-length array of hkms hashes.
 * On the wire these go as flags, hknso, a count word and then that many entries, and the
 * constructor and marshall both follow this order. printout names the one known flag bit before
 * the raw number. equals and hashCode walk the array element by element.
 */
package com.solrilor.nfast.marshall;

/* MARSHALLING */
public class M_Cmd_Reply_GetKMList extends M_Cmd_Reply implements Marshallable 
{
  /**
   * Bit set tested against the flags_ constant, carried as one word and compared and hashed as a
   * raw long.
   */
  public long flags;

// Flags bitmask values
public static final int flags_KNSOset = 1;

  public M_KeyHash hknso;
  public M_KMHash hkms[];

  public M_Cmd_Reply_GetKMList ()
  { }

  public M_Cmd_Reply_GetKMList (UnmarshallContext c) 
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.flags = c.pullWord ();
    this.hknso = new M_KeyHash (c);
    // The count word is cast to int and sizes the array directly, so a count of 0 gives an empty,
    // non-null array.
    int hkms_count = (int)c.pullWord ();
    this.hkms = new M_KMHash [hkms_count];
    for (int i = 0; i < hkms_count; i++) {
      this.hkms[i] = new M_KMHash (c);
    }
  }

  public void marshall(MarshallContext c)
      throws MarshallTypeError
  {
    this.marshall (c, -1);
  }

  public void marshall (MarshallContext c, int implicit_tag)
       throws MarshallTypeError
  {
    // Accepts only -1, meaning no implicit tag, or 49.
    if (!((implicit_tag == -1) || (implicit_tag == 49)))
         throw (new MarshallTypeError ("In M_Cmd_Reply_GetKMList tag not legal value: " + implicit_tag));
    c.stuffWord (this.flags);
    if (this.hknso == null) throw (new MarshallTypeError ("Field hknso of M_Cmd_Reply_GetKMList may not be null"));
    this.hknso.marshall(c);
    // A null array is sent as a count of 0, so after a round trip it comes back as an empty array
    // rather than null.
    int hkms_count = ((this.hkms == null) ? 0 : this.hkms.length);
    c.stuffWord (hkms_count);
    for (int i = 0; i < hkms_count; i++) {
      // A null entry throws only after flags, hknso, the count and any earlier entries have
      // already been written.
      if (this.hkms[i] == null) throw (new MarshallTypeError ("Member " + i + " of field hkms of M_Cmd_Reply_GetKMList may not be null"));
      this.hkms[i].marshall(c);
    }
  }

  public void printout (PrintoutContext c)
  {
      c.print(".flags= ");
      // E.g. flags 1 prints ".flags= KNSOset 1", and flags 0 prints ".flags= 0".
      if ((this.flags & flags_KNSOset) != 0) c.print("KNSOset ");
      c.print (this.flags);
      c.println("");
    c.pushIndent (".hknso");
    this.hknso.printout(c);
    c.popIndent ();
    int hkms_count = (this.hkms == null ? 0 : this.hkms.length);
    c.println (".n_hkms= " + hkms_count);
    for (int i = 0; i < hkms_count; i++) {
      c.pushIndent (".hkms[" + i + "]");
      this.hkms[i].printout(c);
      c.popIndent ();
    }
  }

  public boolean equals (Object m0)
  {
    if (!(m0 instanceof M_Cmd_Reply_GetKMList)) return false;
    M_Cmd_Reply_GetKMList mx = (M_Cmd_Reply_GetKMList) m0;
    if (this.flags != mx.flags) return false;
    if (this.hknso == null) { if (mx.hknso != null) return false; } else if (!this.hknso.equals(mx.hknso)) return false;
    // Arrays match only if both are null, or both are non-null with equal length and equal entries
    // at each index.
    if ((this.hkms == null) ? (mx.hkms != null) : (mx.hkms == null)) return false;
    if (this.hkms != null) {
      if (this.hkms.length != mx.hkms.length) return false;
      for (int i = 0; i < this.hkms.length; i++) {
        if (!this.hkms[i].equals(mx.hkms[i])) return false;

      }

    }
    return true;
  }

  public int hashCode()
  {
    long hc = 0;
    hc = 31 * hc + this.flags;
    hc = 31 * hc + (this.hknso == null ? 0 : this.hknso.hashCode());
    // Each entry is folded into the running hash in turn, so the order of entries affects the
    // result.
    if (this.hkms != null)
      for (int i = 0; i < this.hkms.length; i++)
        hc = 31 * hc + this.hkms[i].hashCode();
    return (int)hc;
  }

}
