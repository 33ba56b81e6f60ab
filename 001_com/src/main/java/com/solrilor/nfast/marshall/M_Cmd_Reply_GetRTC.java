/*
 * Holds a reply carrying one real-time-clock value, time, parsed from an unmarshall context and
 * written back by marshall. printout shows it under an indented ".time" label, and equals and
 * hashCode depend only on it. marshall rejects a null time with a MarshallTypeError instead of
 * writing a placeholder.
 */
package com.solrilor.nfast.marshall;

/* MARSHALLING */
public class M_Cmd_Reply_GetRTC extends M_Cmd_Reply implements Marshallable 
{
  public M_RTCTime time;

  public M_Cmd_Reply_GetRTC ()
  { }

  public M_Cmd_Reply_GetRTC (UnmarshallContext c) 
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.time = new M_RTCTime (c);
  }

  public void marshall(MarshallContext c)
      throws MarshallTypeError
  {
    this.marshall (c, -1);
  }

  public void marshall (MarshallContext c, int implicit_tag)
       throws MarshallTypeError
  {
    // Tag -1 means no implicit tag; 92 is the only other legal value.
    if (!((implicit_tag == -1) || (implicit_tag == 92)))
         throw (new MarshallTypeError ("In M_Cmd_Reply_GetRTC tag not legal value: " + implicit_tag));
    if (this.time == null) throw (new MarshallTypeError ("Field time of M_Cmd_Reply_GetRTC may not be null"));
    this.time.marshall(c);
  }

  public void printout (PrintoutContext c)
  {
    c.pushIndent (".time");
    this.time.printout(c);
    c.popIndent ();
  }

  public boolean equals (Object m0)
  {
    if (!(m0 instanceof M_Cmd_Reply_GetRTC)) return false;
    M_Cmd_Reply_GetRTC mx = (M_Cmd_Reply_GetRTC) m0;
    if (this.time == null) { if (mx.time != null) return false; } else if (!this.time.equals(mx.time)) return false;
    return true;
  }

  public int hashCode()
  {
    long hc = 0;
    // The hash is time's hash, or 0 when it is null, narrowed to int.
    hc = 31 * hc + (this.time == null ? 0 : this.time.hashCode());
    return (int)hc;
  }

}
