/*
 * Holds a reply whose only content is a nonce, parsed in the constructor from an unmarshall
 * context and written back by marshall. printout wraps it in an indented ".nonce" section, and
 * equals and hashCode depend on it alone. marshall refuses a null nonce with a MarshallTypeError
 * rather than writing an empty value.
 */
package com.solrilor.nfast.marshall;

/* MARSHALLING */
public class M_Cmd_Reply_GetChallenge extends M_Cmd_Reply implements Marshallable 
{
  public M_Nonce nonce;

  public M_Cmd_Reply_GetChallenge ()
  { }

  public M_Cmd_Reply_GetChallenge (UnmarshallContext c) 
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.nonce = new M_Nonce (c);
  }

  public void marshall(MarshallContext c)
      throws MarshallTypeError
  {
    this.marshall (c, -1);
  }

  public void marshall (MarshallContext c, int implicit_tag)
       throws MarshallTypeError
  {
    // Accepts only -1, meaning no implicit tag, or 60; any other tag throws first.
    if (!((implicit_tag == -1) || (implicit_tag == 60)))
         throw (new MarshallTypeError ("In M_Cmd_Reply_GetChallenge tag not legal value: " + implicit_tag));
    if (this.nonce == null) throw (new MarshallTypeError ("Field nonce of M_Cmd_Reply_GetChallenge may not be null"));
    this.nonce.marshall(c);
  }

  public void printout (PrintoutContext c)
  {
    c.pushIndent (".nonce");
    this.nonce.printout(c);
    c.popIndent ();
  }

  public boolean equals (Object m0)
  {
    if (!(m0 instanceof M_Cmd_Reply_GetChallenge)) return false;
    M_Cmd_Reply_GetChallenge mx = (M_Cmd_Reply_GetChallenge) m0;
    if (this.nonce == null) { if (mx.nonce != null) return false; } else if (!this.nonce.equals(mx.nonce)) return false;
    return true;
  }

  public int hashCode()
  {
    long hc = 0;
    // The hash is the nonce's own hash, or 0 when it is null, narrowed from long to int.
    hc = 31 * hc + (this.nonce == null ? 0 : this.nonce.hashCode());
    return (int)hc;
  }

}
