/*
 * Holds a reply carrying one app-data value, read from an unmarshall context or written to a
 * marshall context with no length prefix of its own. printout gives an indented dump, and equals
 * and hashCode compare by that value. The appdata field is required when marshalling: a null value
 * throws instead of being written as a placeholder.
 */
package com.solrilor.nfast.marshall;

/* MARSHALLING */
public class M_Cmd_Reply_GetAppData extends M_Cmd_Reply implements Marshallable 
{
  public M_AppData appdata;

  public M_Cmd_Reply_GetAppData ()
  { }

  public M_Cmd_Reply_GetAppData (UnmarshallContext c) 
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.appdata = new M_AppData (c);
  }

  public void marshall(MarshallContext c)
      throws MarshallTypeError
  {
    this.marshall (c, -1);
  }

  public void marshall (MarshallContext c, int implicit_tag)
       throws MarshallTypeError
  {
    // Tag -1 means no implicit tag; 19 is the only other accepted value.
    if (!((implicit_tag == -1) || (implicit_tag == 19)))
         throw (new MarshallTypeError ("In M_Cmd_Reply_GetAppData tag not legal value: " + implicit_tag));
    if (this.appdata == null) throw (new MarshallTypeError ("Field appdata of M_Cmd_Reply_GetAppData may not be null"));
    this.appdata.marshall(c);
  }

  public void printout (PrintoutContext c)
  {
    c.pushIndent (".appdata");
    this.appdata.printout(c);
    c.popIndent ();
  }

  public boolean equals (Object m0)
  {
    if (!(m0 instanceof M_Cmd_Reply_GetAppData)) return false;
    M_Cmd_Reply_GetAppData mx = (M_Cmd_Reply_GetAppData) m0;
    if (this.appdata == null) { if (mx.appdata != null) return false; } else if (!this.appdata.equals(mx.appdata)) return false;
    return true;
  }

  public int hashCode()
  {
    long hc = 0;
    // The hash reduces to appdata's hash, or 0 if it is null.
    hc = 31 * hc + (this.appdata == null ? 0 : this.appdata.hashCode());
    return (int)hc;
  }

}
