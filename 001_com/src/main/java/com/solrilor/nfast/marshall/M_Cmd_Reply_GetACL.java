/*
 * Holds a reply with one ACL, which travels as a length word, the ACL bytes, and then padding up
 * to a 4-byte boundary. The constructor reads the length, parses the ACL and then calls skipPad
 * with that length. marshall reserves the length word, writes the ACL, back-fills the real length
 * and pads, so both sides must agree on this layout.
 */
package com.solrilor.nfast.marshall;

/* MARSHALLING */
public class M_Cmd_Reply_GetACL extends M_Cmd_Reply implements Marshallable 
{
  public M_ACL acl;

  public M_Cmd_Reply_GetACL ()
  { }

  public M_Cmd_Reply_GetACL (UnmarshallContext c) 
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    // The length must be read before the ACL because skipPad uses it afterwards to step past the
    // trailing padding.
    int length = (int) c.pullWord (); // Length
    this.acl = new M_ACL (c);
    c.skipPad (length);
  }

  public void marshall(MarshallContext c)
      throws MarshallTypeError
  {
    this.marshall (c, -1);
  }

  public void marshall (MarshallContext c, int implicit_tag)
       throws MarshallTypeError
  {
    if (!((implicit_tag == -1) || (implicit_tag == 73)))
         throw (new MarshallTypeError ("In M_Cmd_Reply_GetACL tag not legal value: " + implicit_tag));
    if (this.acl == null) throw (new MarshallTypeError ("Field acl of M_Cmd_Reply_GetACL may not be null"));
    // marshall length-prefixed acl, padded to a word boundary
    int bookmark = c.getPos (); c.stuffWord (0); this.acl.marshall(c);
    // The length excludes the 4-byte placeholder itself; e.g. bookmark 100 and position 111 after
    // the ACL give a length of 7.
    int stringlength = c.getPos () - bookmark - 4;
    c.pushWordAtPos (stringlength, bookmark);
    // The low two bits give the overhang past a word: 7 & 3 = 3, so 1 pad byte is added to reach
    // 8, while a multiple of 4 adds nothing.
    if ((stringlength &= 3) != 0) c.pad (4 - stringlength);
  }

  public void printout (PrintoutContext c)
  {
    c.pushIndent (".acl");
    this.acl.printout(c);
    c.popIndent ();
  }

  public boolean equals (Object m0)
  {
    if (!(m0 instanceof M_Cmd_Reply_GetACL)) return false;
    M_Cmd_Reply_GetACL mx = (M_Cmd_Reply_GetACL) m0;
    if (this.acl == null) { if (mx.acl != null) return false; } else if (!this.acl.equals(mx.acl)) return false;
    return true;
  }

  public int hashCode()
  {
    long hc = 0;
    hc = 31 * hc + (this.acl == null ? 0 : this.acl.hashCode());
    return (int)hc;
  }

}
