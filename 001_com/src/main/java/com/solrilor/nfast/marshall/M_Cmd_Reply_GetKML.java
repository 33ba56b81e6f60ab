/*
 * Holds a reply carrying one key ID, idka, and converts it to and from a marshalled stream. It
 * also prints the ID under an indented ".idka" label and compares it by value. The field is
 * required: marshall throws on null instead of writing a placeholder.
 */
package com.solrilor.nfast.marshall;

/* MARSHALLING */
public class M_Cmd_Reply_GetKML extends M_Cmd_Reply implements Marshallable 
{
  public M_KeyID idka;

  public M_Cmd_Reply_GetKML ()
  { }

  public M_Cmd_Reply_GetKML (UnmarshallContext c) 
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.idka = new M_KeyID (c);
  }

  public void marshall(MarshallContext c)
      throws MarshallTypeError
  {
    this.marshall (c, -1);
  }

  public void marshall (MarshallContext c, int implicit_tag)
       throws MarshallTypeError
  {
    // Only -1, meaning no implicit tag, or 64 passes this check.
    if (!((implicit_tag == -1) || (implicit_tag == 64)))
         throw (new MarshallTypeError ("In M_Cmd_Reply_GetKML tag not legal value: " + implicit_tag));
    if (this.idka == null) throw (new MarshallTypeError ("Field idka of M_Cmd_Reply_GetKML may not be null"));
    this.idka.marshall(c);
  }

  public void printout (PrintoutContext c)
  {
    c.pushIndent (".idka");
    this.idka.printout(c);
    c.popIndent ();
  }

  public boolean equals (Object m0)
  {
    if (!(m0 instanceof M_Cmd_Reply_GetKML)) return false;
    M_Cmd_Reply_GetKML mx = (M_Cmd_Reply_GetKML) m0;
    if (this.idka == null) { if (mx.idka != null) return false; } else if (!this.idka.equals(mx.idka)) return false;
    return true;
  }

  public int hashCode()
  {
    long hc = 0;
    // The hash is idka's hash, or 0 for null.
    hc = 31 * hc + (this.idka == null ? 0 : this.idka.hashCode());
    return (int)hc;
  }

}
