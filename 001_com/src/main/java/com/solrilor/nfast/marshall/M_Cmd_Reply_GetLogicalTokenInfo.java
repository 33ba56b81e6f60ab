/*
 * Holds a reply describing a token: a state word, a token hash hkt, a counted array of share
 * records and an optional sharesneeded word. The constructor reads them in that order, and
 * marshall writes them in the same order, with the array as a count word followed by its entries.
 * printout shows the state by name and number and each share under an indexed label. equals and
 * hashCode walk every field, including each array element in order.
 */
package com.solrilor.nfast.marshall;

/* MARSHALLING */
public class M_Cmd_Reply_GetLogicalTokenInfo extends M_Cmd_Reply implements Marshallable 
{
  /**
   * Raw state word, decoded only for display by M_LogTokenState.toString.
   */
  public long state;
  public M_TokenHash hkt;
  public M_LogTokenShareInfo shares[];
  /**
   * Optional field: when null it is written with M_Word.marshallNull and printed with
   * M_Word.printoutNull, rather than throwing.
   */
  public M_Word sharesneeded;

  public M_Cmd_Reply_GetLogicalTokenInfo ()
  { }

  public M_Cmd_Reply_GetLogicalTokenInfo (UnmarshallContext c) 
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.state = c.pullWord ();
    this.hkt = new M_TokenHash (c);
    // The share count is read as a word and cast to int, and the next that many records are parsed
    // into the array.
    int shares_count = (int)c.pullWord ();
    this.shares = new M_LogTokenShareInfo [shares_count];
    for (int i = 0; i < shares_count; i++) {
      this.shares[i] = new M_LogTokenShareInfo (c);
    }
    this.sharesneeded = new M_Word (c);
  }

  public void marshall(MarshallContext c)
      throws MarshallTypeError
  {
    this.marshall (c, -1);
  }

  public void marshall (MarshallContext c, int implicit_tag)
       throws MarshallTypeError
  {
    // Only -1, meaning no implicit tag, or 63 is accepted.
    if (!((implicit_tag == -1) || (implicit_tag == 63)))
         throw (new MarshallTypeError ("In M_Cmd_Reply_GetLogicalTokenInfo tag not legal value: " + implicit_tag));
    c.stuffWord (this.state);
    if (this.hkt == null) throw (new MarshallTypeError ("Field hkt of M_Cmd_Reply_GetLogicalTokenInfo may not be null"));
    this.hkt.marshall(c);
    // A null shares array is sent as a count of 0 and so comes back as an empty array.
    int shares_count = ((this.shares == null) ? 0 : this.shares.length);
    c.stuffWord (shares_count);
    for (int i = 0; i < shares_count; i++) {
      // A null share throws after state, hkt, the count and earlier shares have already gone into
      // the context.
      if (this.shares[i] == null) throw (new MarshallTypeError ("Member " + i + " of field shares of M_Cmd_Reply_GetLogicalTokenInfo may not be null"));
      this.shares[i].marshall(c);
    }
    if (this.sharesneeded == null) M_Word.marshallNull (c);
    else this.sharesneeded.marshall(c);
  }

  public void printout (PrintoutContext c)
  {
      c.println(".state= " + M_LogTokenState.toString(this.state) + " " + this.state);
    c.pushIndent (".hkt");
    this.hkt.printout(c);
    c.popIndent ();
    int shares_count = (this.shares == null ? 0 : this.shares.length);
    // The count is printed first, then each share as ".shares[i]", e.g. two shares give
    // ".n_shares= 2", then indices 0 and 1.
    c.println (".n_shares= " + shares_count);
    for (int i = 0; i < shares_count; i++) {
      c.pushIndent (".shares[" + i + "]");
      this.shares[i].printout(c);
      c.popIndent ();
    }
    c.pushIndent (".sharesneeded");
    if (this.sharesneeded == null) M_Word.printoutNull (c);
    else this.sharesneeded.printout(c);
    c.popIndent ();
  }

  public boolean equals (Object m0)
  {
    if (!(m0 instanceof M_Cmd_Reply_GetLogicalTokenInfo)) return false;
    M_Cmd_Reply_GetLogicalTokenInfo mx = (M_Cmd_Reply_GetLogicalTokenInfo) m0;
    if (this.state != mx.state) return false;
    if (this.hkt == null) { if (mx.hkt != null) return false; } else if (!this.hkt.equals(mx.hkt)) return false;
    // Both arrays must be null or both non-null; after that, the lengths and each entry at the
    // same index must match.
    if ((this.shares == null) ? (mx.shares != null) : (mx.shares == null)) return false;
    if (this.shares != null) {
      if (this.shares.length != mx.shares.length) return false;
      for (int i = 0; i < this.shares.length; i++) {
        if (!this.shares[i].equals(mx.shares[i])) return false;

      }

    }
    if (this.sharesneeded == null) { if (mx.sharesneeded != null) return false; } else if (!this.sharesneeded.equals(mx.sharesneeded)) return false;
    return true;
  }

  public int hashCode()
  {
    long hc = 0;
    hc = 31 * hc + this.state;
    hc = 31 * hc + (this.hkt == null ? 0 : this.hkt.hashCode());
    if (this.shares != null)
      for (int i = 0; i < this.shares.length; i++)
        hc = 31 * hc + this.shares[i].hashCode();
    // sharesneeded is folded in last, after every share, matching the field order used by
    // marshall.
    hc = 31 * hc + (this.sharesneeded == null ? 0 : this.sharesneeded.hashCode());
    return (int)hc;
  }

}
