/*
 * Holds a module identifier, a flags word, file information and an ACL. marshall writes them in
 * that order and the stream constructor reads them back in the same order. All three object fields
 * are required for marshalling, and each null throws MarshallTypeError. Because each check runs
 * just before its own field, earlier fields may already be in the context when a later field
 * fails. printout, equals and hashCode cover the same four fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_NVMemAlloc
   extends M_Cmd_Args
   implements Marshallable
{
    public M_ModuleID module;
    public long flags;
    public M_FileInfo info;
    public M_ACL acl;


    public void marshall(MarshallContext mc)
	throws MarshallTypeError
    {
	marshall(mc, -1);
    }

    public void marshall(MarshallContext mc, int expectTag)
	throws MarshallTypeError
    {
      // Only -1 or this class's single tag value passes.
      if (expectTag != -1 && expectTag != 0x58)
        throw new MarshallTypeError("In M_Cmd_Args_NVMemAlloc tag not legal value: " + (expectTag));
      if (module == null)
        throw new MarshallTypeError("Field module of M_Cmd_Args_NVMemAlloc may not be null");
      module.marshall(mc);
      // flags sits between module and info on the wire. It is a primitive, so it is always written
      // as one word with no null check.
      mc.stuffWord(flags);
      if (info == null)
        throw new MarshallTypeError("Field info of M_Cmd_Args_NVMemAlloc may not be null");
      info.marshall(mc);
      if (acl == null)
        throw new MarshallTypeError("Field acl of M_Cmd_Args_NVMemAlloc may not be null");
      acl.marshall(mc);
    }

    public void printout(PrintoutContext pc)
    {
      pc.pushIndent(".module");
        module.printout(pc);
      pc.popIndent();
      pc.print(".flags= ");
      pc.print(flags);
      pc.println("");
      pc.pushIndent(".info");
        info.printout(pc);
      pc.popIndent();
      pc.pushIndent(".acl");
        acl.printout(pc);
      pc.popIndent();
    }

    public boolean equals(Object a)
    {
    	if(!(a instanceof M_Cmd_Args_NVMemAlloc)) return false;
    	M_Cmd_Args_NVMemAlloc aa = (M_Cmd_Args_NVMemAlloc) a;
    	if(module == null)
        {
    	    if(aa.module != null) return false;
        }
        else if(!module.equals(aa.module)) return false;
    	if(flags != aa.flags) return false;
    	if(info == null)
        {
    	    if(aa.info != null) return false;
        }
        else if(!info.equals(aa.info)) return false;
    	if(acl == null)
        {
    	    if(aa.acl != null) return false;
        }
        else if(!acl.equals(aa.acl)) return false;
    	return true;
    }
    
    /**
     * With module hashing to 1, flags 0, and info and acl null, the steps give 1, 31, 961 and
     * 29791.
     */
    public int hashCode()
    {
    	long hashCode = 0;
    	hashCode = 31*hashCode + (module == null ? 0 : module.hashCode());
    	hashCode = 31*hashCode + flags;
    	hashCode = 31*hashCode + (info == null ? 0 : info.hashCode());
    	hashCode = 31*hashCode + (acl == null ? 0 : acl.hashCode());
    	return (int) hashCode;
    }

    public M_Cmd_Args_NVMemAlloc()
    {
    }
    public M_Cmd_Args_NVMemAlloc(UnmarshallContext uc)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
      // The order module, flags, info, acl matches marshall.
      module = new M_ModuleID(uc);
      flags = uc.pullWord();
    info = new M_FileInfo(uc);
    acl = new M_ACL(uc);
    }}
