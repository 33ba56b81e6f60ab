/*
 * Holds a reply with a single big-number result r, and moves it to and from a marshalled stream.
 * It also gives an indented printout and value-based equals and hashCode. Unlike required fields,
 * r may be null, in which case marshall and printout go through M_Bignum's null helpers instead of
 * throwing.
 */
package com.solrilor.nfast.marshall;

/* MARSHALLING */
public class M_Cmd_Reply_GeneratePrime extends M_Cmd_Reply implements Marshallable 
{
  public M_Bignum r;

  public M_Cmd_Reply_GeneratePrime ()
  { }

  public M_Cmd_Reply_GeneratePrime (UnmarshallContext c) 
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.r = new M_Bignum (c);
  }

  public void marshall(MarshallContext c)
      throws MarshallTypeError
  {
    this.marshall (c, -1);
  }

  public void marshall (MarshallContext c, int implicit_tag)
       throws MarshallTypeError
  {
    // Only -1, meaning no implicit tag, or 5 is accepted; any other tag throws before anything is
    // written.
    if (!((implicit_tag == -1) || (implicit_tag == 5)))
         throw (new MarshallTypeError ("In M_Cmd_Reply_GeneratePrime tag not legal value: " + implicit_tag));
    if (this.r == null) M_Bignum.marshallNull (c);
    else this.r.marshall(c);
  }

  public void printout (PrintoutContext c)
  {
    c.pushIndent (".r");
    if (this.r == null) M_Bignum.printoutNull (c);
    else this.r.printout(c);
    c.popIndent ();
  }

  public boolean equals (Object m0)
  {
    if (!(m0 instanceof M_Cmd_Reply_GeneratePrime)) return false;
    M_Cmd_Reply_GeneratePrime mx = (M_Cmd_Reply_GeneratePrime) m0;
    if (this.r == null) { if (mx.r != null) return false; } else if (!this.r.equals(mx.r)) return false;
    return true;
  }

  public int hashCode()
  {
    long hc = 0;
    // With one field the hash is just r's hash (31 * 0 + h), or 0 when r is null.
    hc = 31 * hc + (this.r == null ? 0 : this.r.hashCode());
    return (int)hc;
  }

}
