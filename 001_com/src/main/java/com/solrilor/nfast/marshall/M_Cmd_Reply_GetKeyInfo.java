/*
 * Holds a reply made of a key type word and a key hash, read in that order by the constructor and
 * written in that order by marshall. printout shows the type both as text, via M_KeyType.toString,
 * and as its number, then dumps the hash indented. equals and hashCode use both fields.
 */
package com.solrilor.nfast.marshall;

/* MARSHALLING */
public class M_Cmd_Reply_GetKeyInfo extends M_Cmd_Reply implements Marshallable 
{
  public long type;
  public M_KeyHash hash;

  public M_Cmd_Reply_GetKeyInfo ()
  { }

  public M_Cmd_Reply_GetKeyInfo (UnmarshallContext c) 
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.type = c.pullWord ();
    this.hash = new M_KeyHash (c);
  }

  public void marshall(MarshallContext c)
      throws MarshallTypeError
  {
    this.marshall (c, -1);
  }

  public void marshall (MarshallContext c, int implicit_tag)
       throws MarshallTypeError
  {
    // Legal tags are -1, meaning no implicit tag, and 13.
    if (!((implicit_tag == -1) || (implicit_tag == 13)))
         throw (new MarshallTypeError ("In M_Cmd_Reply_GetKeyInfo tag not legal value: " + implicit_tag));
    // type is written before the null check on hash, so a null hash still leaves the type word in
    // the context.
    c.stuffWord (this.type);
    if (this.hash == null) throw (new MarshallTypeError ("Field hash of M_Cmd_Reply_GetKeyInfo may not be null"));
    this.hash.marshall(c);
  }

  public void printout (PrintoutContext c)
  {
      c.println(".type= " + M_KeyType.toString(this.type) + " " + this.type);
    c.pushIndent (".hash");
    this.hash.printout(c);
    c.popIndent ();
  }

  public boolean equals (Object m0)
  {
    if (!(m0 instanceof M_Cmd_Reply_GetKeyInfo)) return false;
    M_Cmd_Reply_GetKeyInfo mx = (M_Cmd_Reply_GetKeyInfo) m0;
    if (this.type != mx.type) return false;
    if (this.hash == null) { if (mx.hash != null) return false; } else if (!this.hash.equals(mx.hash)) return false;
    return true;
  }

  public int hashCode()
  {
    long hc = 0;
    // The hash is 31 * type + hash(hash), with 0 standing in for a null key hash, then cast to
    // int.
    hc = 31 * hc + this.type;
    hc = 31 * hc + (this.hash == null ? 0 : this.hash.hashCode());
    return (int)hc;
  }

}
