/*
 * Holds the arguments of a command whose wire form is a flags word, a format word, a key
 * identifier, a parameter block and an ACL that is present only when the acl bit of flags is set.
 * marshall and the stream constructor walk these fields in the same order, so the two must change
 * together. The format word links them: marshall passes it to the parameter block as that block's
 * expected tag, and the constructor uses it to choose which subclass to build. printout, equals
 * and hashCode cover the same five fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_MakeBlob
   extends M_Cmd_Args
   implements Marshallable
{
    public long flags;
    public long format;
    public M_KeyID idka;
    public M_BlobFormat_MkBlobParams blobkey;
    public M_ACL acl;

    /**
     * Bit tested in flags to decide whether acl is written, read and printed. With flags 3, 3 & 1
     * = 1 and acl is included; with flags 2 it is skipped.
     */
    public static final int flags_acl = 0x1;

    public void marshall(MarshallContext mc)
	throws MarshallTypeError
    {
	// Passing -1 tells the two-argument overload to skip the tag check.
	marshall(mc, -1);
    }

    public void marshall(MarshallContext mc, int expectTag)
	throws MarshallTypeError
    {
      // A caller that knows a tag may pass it in. Any value other than -1 or this class's own tag
      // is rejected before any bytes are written.
      if (expectTag != -1 && expectTag != 0x3e)
        throw new MarshallTypeError("In M_Cmd_Args_MakeBlob tag not legal value: " + (expectTag));
      mc.stuffWord(flags);
      mc.stuffWord(format);
      if (idka == null)
        throw new MarshallTypeError("Field idka of M_Cmd_Args_MakeBlob may not be null");
      idka.marshall(mc);
      if (blobkey == null)
        throw new MarshallTypeError("Field blobkey of M_Cmd_Args_MakeBlob may not be null");
      // The format word also serves as the expected tag, so a parameter block of a different
      // variant than format names is rejected here.
      blobkey.marshall(mc, (int) format);
        // acl is written only when the flag bit is set. Otherwise nothing follows, which matches
        // the constructor's conditional read.
        if ((flags & flags_acl) != 0) acl.marshall(mc);
    }

    public void printout(PrintoutContext pc)
    {
        pc.print(".flags= ");
        // Flag names come before the raw number, so flags 1 prints as ".flags= acl 1".
        if((flags & flags_acl) != 0) pc.print("acl ");
        pc.print(flags);
        pc.println("");
        pc.println(".format= " + M_BlobFormat.toString(format) + " " + format);
        pc.pushIndent(".idka");
        idka.printout(pc);
        pc.popIndent();
        pc.pushIndent(".blobkey");
        // The nested label is chosen by format. An unrecognised format prints the ".blobkey"
        // heading with nothing under it.
        switch((int)format)
        {
        case M_BlobFormat.Module:
            pc.pushIndent(".module");
            blobkey.printout(pc);
            pc.popIndent();
            break;
        case M_BlobFormat.Token:
            pc.pushIndent(".token");
            blobkey.printout(pc);
            pc.popIndent();
            break;
        case M_BlobFormat.Direct:
            pc.pushIndent(".direct");
            blobkey.printout(pc);
            pc.popIndent();
            break;
        case M_BlobFormat.Indirect:
            pc.pushIndent(".indirect");
            blobkey.printout(pc);
            pc.popIndent();
            break;
        default:
            break;
        }
        pc.popIndent();
        if((flags & flags_acl) != 0)
        {
            pc.pushIndent(".acl");
            acl.printout(pc);
            pc.popIndent();
        }
    }

    /**
     * Compares all five fields and treats two nulls as equal. acl is compared even when the flag
     * bit is clear.
     */
    public boolean equals(Object a)
    {
    	if(!(a instanceof M_Cmd_Args_MakeBlob)) return false;
    	M_Cmd_Args_MakeBlob aa = (M_Cmd_Args_MakeBlob) a;
    	if(flags != aa.flags) return false;
    	if(format != aa.format) return false;
    	if(idka == null)
        {
    	    if(aa.idka != null) return false;
        }
        else if(!idka.equals(aa.idka)) return false;
    	if(blobkey == null)
        {
    	    if(aa.blobkey != null) return false;
        }
        else if(!blobkey.equals(aa.blobkey)) return false;
    	if(acl == null)
        {
    	    if(aa.acl != null) return false;
        }
        else if(!acl.equals(aa.acl)) return false;
    	return true;
    }
    
    public int hashCode()
    {
    	// Uses the same fields as equals, folded with multiplier 31 in a long, then keeps only the
    	// low 32 bits. With flags 1, format 2 and all objects null, the steps give 1, 33, 1023,
    	// 31713 and 983103.
    	long hashCode = 0;
    	hashCode = 31*hashCode + flags;
    	hashCode = 31*hashCode + format;
    	hashCode = 31*hashCode + (idka == null ? 0 : idka.hashCode());
    	hashCode = 31*hashCode + (blobkey == null ? 0 : blobkey.hashCode());
    	hashCode = 31*hashCode + (acl == null ? 0 : acl.hashCode());
    	return (int) hashCode;
    }

    public M_Cmd_Args_MakeBlob()
    {
    }
    /**
     * Reads in exactly the order marshall writes. If the stream runs out before all fields are
     * read, it throws UnmarshallNoDataLeft.
     */
    public M_Cmd_Args_MakeBlob(UnmarshallContext uc)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
      flags = uc.pullWord();
      format = uc.pullWord();
      idka = new M_KeyID(uc);
      // format selects which subclass decodes the parameter block. A value outside the four known
      // formats throws MarshallTypeError.
      switch((int)format)
      {
      case M_BlobFormat.Module:
          blobkey = new M_BlobFormat_MkBlobParams_Module(uc);
          break;
      case M_BlobFormat.Token:
          blobkey = new M_BlobFormat_MkBlobParams_Token(uc);
          break;
      case M_BlobFormat.Direct:
          blobkey = new M_BlobFormat_MkBlobParams_Direct(uc);
          break;
      case M_BlobFormat.Indirect:
          blobkey = new M_BlobFormat_MkBlobParams_Indirect(uc);
          break;
      default:
          throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
      }
        // acl is read only when the flag bit is set in the flags word just pulled; otherwise it
        // stays null.
        if ((flags & flags_acl) != 0)
	  acl = new M_ACL(uc);
    }
}
