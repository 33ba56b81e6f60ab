/*
 * Carries RSA private key generation parameters: a flags word, a length word and up to two
 * optional parts, a given exponent and a check count, each present only when its flag bit is set.
 * marshall writes flags first, so the UnmarshallContext constructor can read them and then decide
 * which optional parts follow. Both sides keep the order flags, lenbits, given_e, nchecks.
 * printout names the set bits, including UseStrongPrimes, which adds no field. equals and hashCode
 * compare every field whatever the flags.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_GenParams_RSAPrivate extends M_KeyType_GenParams implements Marshallable
{
  public long flags;
  
  public M_Word lenbits;
  
  public M_Bignum given_e;
  
  public M_Word nchecks;
  
  public void marshall(MarshallContext context)
    throws MarshallTypeError
  {
    marshall(context, -1);
  }

  public void marshall(MarshallContext context, int tag) throws MarshallTypeError {
    if ((tag != -1) && (tag != M_KeyType.RSAPrivate))
      throw new MarshallTypeError("In M_KeyType_GenParams_RSAPrivate tag not legal value: " + tag);
    context.stuffWord(this.flags);
    if (this.lenbits == null)
      M_Word.marshallNull(context);
    else {
      this.lenbits.marshall(context);
    }
    // Example: flags 3 writes given_e and then nchecks after lenbits, while flags 4 writes
    // neither, since UseStrongPrimes carries no data. Whichever of the first two bits is set, its
    // field must be non-null.
    if ((this.flags & flags_given_e) != 0L)
      this.given_e.marshall(context);
    if ((this.flags & flags_nchecks) != 0L)
      this.nchecks.marshall(context);
  }

  public void printout(PrintoutContext context)
  {
    context.print(".flags= ");
    if ((this.flags & flags_given_e) != 0L)
      context.print("given_e ");
    if ((this.flags & flags_nchecks) != 0L)
      context.print("nchecks ");
    if ((this.flags & flags_UseStrongPrimes) != 0L)
      context.print("UseStrongPrimes ");
    // The raw number follows the bit names, so bits with no name still show in the output.
    context.print(this.flags);
    context.println("");
    context.pushIndent(".lenbits");
    if (this.lenbits == null)
      M_Word.printoutNull(context);
    else {
      this.lenbits.printout(context);
    }
    context.popIndent();
    if ((this.flags & flags_given_e) != 0L)
    {
      context.pushIndent(".given_e=");
      this.given_e.printout(context);
      context.popIndent();
    }
    if ((this.flags & flags_nchecks) != 0L)
    {
      context.pushIndent(".nchecks=");
      this.nchecks.printout(context);
      context.popIndent();
    }
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof M_KeyType_GenParams_RSAPrivate)) {
      return false;
    }
    M_KeyType_GenParams_RSAPrivate t = (M_KeyType_GenParams_RSAPrivate)other;
    if (this.flags != t.flags)
      return false;
    if (this.lenbits == null)
    {
      if (t.lenbits != null)
        return false; } else if (!this.lenbits.equals(t.lenbits)) {
      return false;
    }
    if (this.given_e == null)
    {
      if (t.given_e != null)
        return false; } else if (!this.given_e.equals(t.given_e)) {
      return false;
    }
    if (this.nchecks == null)
    {
      if (t.nchecks != null)
        return false; } else if (!this.nchecks.equals(t.nchecks)) {
      return false;
    }
    return true;
  }

  public int hashCode()
  {
    int result = 0;
    // Only the low 32 bits of flags feed the hash; equals compares the full long.
    result = 31 * result + (int)this.flags;
    result = 31 * result + (this.lenbits == null ? 0 : this.lenbits.hashCode());
    result = 31 * result + (this.given_e == null ? 0 : this.given_e.hashCode());
    result = 31 * result + (this.nchecks == null ? 0 : this.nchecks.hashCode());
    return result;
  }

  public M_KeyType_GenParams_RSAPrivate()
  {
  }

  public M_KeyType_GenParams_RSAPrivate(UnmarshallContext context)
    throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.flags = context.pullWord();
    this.lenbits = new M_Word(context);
    // A field whose bit is clear stays null, and equals then matches it only against another null.
    if ((this.flags & flags_given_e) != 0L)
      this.given_e = new M_Bignum(context);
    if ((this.flags & flags_nchecks) != 0L)
      this.nchecks = new M_Word(context);
  }

  public static final int flags_given_e = 1;

  public static final int flags_nchecks = 2;

  public static final int flags_UseStrongPrimes = 4;
}
