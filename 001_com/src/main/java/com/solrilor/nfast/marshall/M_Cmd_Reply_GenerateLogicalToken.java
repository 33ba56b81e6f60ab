/*
 * Holds a reply with a key ID (idkt) and a token hash (hkt), and converts it to and from a
 * marshalled stream. The unmarshalling constructor reads idkt and then hkt, and marshall writes
 * them in that same order, so the two must change together. printout writes an indented dump of
 * each field. equals and hashCode both treat the reply as a value made of the two fields in order.
 */
package com.solrilor.nfast.marshall;

/* MARSHALLING */
public class M_Cmd_Reply_GenerateLogicalToken extends M_Cmd_Reply implements Marshallable 
{
  public M_KeyID idkt;
  public M_TokenHash hkt;

  public M_Cmd_Reply_GenerateLogicalToken ()
  { }

  public M_Cmd_Reply_GenerateLogicalToken (UnmarshallContext c) 
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.idkt = new M_KeyID (c);
    this.hkt = new M_TokenHash (c);
  }

  public void marshall(MarshallContext c)
      throws MarshallTypeError
  {
    this.marshall (c, -1);
  }

  public void marshall (MarshallContext c, int implicit_tag)
       throws MarshallTypeError
  {
    // A tag of -1 means no implicit tag was given, and 26 is the only other value allowed;
    // anything else throws before any byte is written.
    if (!((implicit_tag == -1) || (implicit_tag == 26)))
         throw (new MarshallTypeError ("In M_Cmd_Reply_GenerateLogicalToken tag not legal value: " + implicit_tag));
    if (this.idkt == null) throw (new MarshallTypeError ("Field idkt of M_Cmd_Reply_GenerateLogicalToken may not be null"));
    this.idkt.marshall(c);
    // A null hkt throws only after idkt has already been written, so the context may be left
    // holding a partial reply.
    if (this.hkt == null) throw (new MarshallTypeError ("Field hkt of M_Cmd_Reply_GenerateLogicalToken may not be null"));
    this.hkt.marshall(c);
  }

  public void printout (PrintoutContext c)
  {
    c.pushIndent (".idkt");
    this.idkt.printout(c);
    c.popIndent ();
    c.pushIndent (".hkt");
    this.hkt.printout(c);
    c.popIndent ();
  }

  public boolean equals (Object m0)
  {
    if (!(m0 instanceof M_Cmd_Reply_GenerateLogicalToken)) return false;
    M_Cmd_Reply_GenerateLogicalToken mx = (M_Cmd_Reply_GenerateLogicalToken) m0;
    if (this.idkt == null) { if (mx.idkt != null) return false; } else if (!this.idkt.equals(mx.idkt)) return false;
    if (this.hkt == null) { if (mx.hkt != null) return false; } else if (!this.hkt.equals(mx.hkt)) return false;
    return true;
  }

  public int hashCode()
  {
    long hc = 0;
    hc = 31 * hc + (this.idkt == null ? 0 : this.idkt.hashCode());
    // The hash combines both fields as 31 * hash(idkt) + hash(hkt), using 0 for a null field, and
    // is then narrowed from long to int.
    hc = 31 * hc + (this.hkt == null ? 0 : this.hkt.hashCode());
    return (int)hc;
  }

}
