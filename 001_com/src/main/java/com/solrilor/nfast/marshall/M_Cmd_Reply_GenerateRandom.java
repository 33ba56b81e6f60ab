/*
 * Holds a reply whose one field is a block of bytes, data, and reads it from or writes it to a
 * marshalled stream. It also prints it indented and compares it by value. A null data is allowed:
 * marshall and printout then use M_ByteBlock's null helpers instead of throwing.
 */
package com.solrilor.nfast.marshall;

/* MARSHALLING */
public class M_Cmd_Reply_GenerateRandom extends M_Cmd_Reply implements Marshallable 
{
  public M_ByteBlock data;

  public M_Cmd_Reply_GenerateRandom ()
  { }

  public M_Cmd_Reply_GenerateRandom (UnmarshallContext c) 
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.data = new M_ByteBlock (c);
  }

  public void marshall(MarshallContext c)
      throws MarshallTypeError
  {
    this.marshall (c, -1);
  }

  public void marshall (MarshallContext c, int implicit_tag)
       throws MarshallTypeError
  {
    // Only -1, meaning no implicit tag, or 8 is a legal tag; the check runs before data is
    // touched.
    if (!((implicit_tag == -1) || (implicit_tag == 8)))
         throw (new MarshallTypeError ("In M_Cmd_Reply_GenerateRandom tag not legal value: " + implicit_tag));
    if (this.data == null) M_ByteBlock.marshallNull (c);
    else this.data.marshall(c);
  }

  public void printout (PrintoutContext c)
  {
    c.pushIndent (".data");
    if (this.data == null) M_ByteBlock.printoutNull (c);
    else this.data.printout(c);
    c.popIndent ();
  }

  public boolean equals (Object m0)
  {
    if (!(m0 instanceof M_Cmd_Reply_GenerateRandom)) return false;
    M_Cmd_Reply_GenerateRandom mx = (M_Cmd_Reply_GenerateRandom) m0;
    if (this.data == null) { if (mx.data != null) return false; } else if (!this.data.equals(mx.data)) return false;
    return true;
  }

  public int hashCode()
  {
    long hc = 0;
    // The hash equals data's own hash (31 * 0 + h), or 0 for a null block, cast from long to int.
    hc = 31 * hc + (this.data == null ? 0 : this.data.hashCode());
    return (int)hc;
  }

}
