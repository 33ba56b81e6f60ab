/*
 * Holds only a module identifier and a flags word. marshall checks the optional tag, requires
 * module and writes both fields. The stream constructor reads them in the same order, and equals
 * and hashCode combine the same two fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_NVMemList
   extends M_Cmd_Args
   implements Marshallable
{
    public M_ModuleID module;
    public long flags;


    public void marshall(MarshallContext mc)
	throws MarshallTypeError
    {
	marshall(mc, -1);
    }

    public void marshall(MarshallContext mc, int expectTag)
	throws MarshallTypeError
    {
      // Accepts -1 (no check) or this class's one tag value.
      if (expectTag != -1 && expectTag != 0x59)
        throw new MarshallTypeError("In M_Cmd_Args_NVMemList tag not legal value: " + (expectTag));
      if (module == null)
        throw new MarshallTypeError("Field module of M_Cmd_Args_NVMemList may not be null");
      module.marshall(mc);
      mc.stuffWord(flags);
    }

    public void printout(PrintoutContext pc)
    {
      pc.pushIndent(".module");
        module.printout(pc);
      pc.popIndent();
      pc.print(".flags= ");
      pc.print(flags);
      pc.println("");
    }

    public boolean equals(Object a)
    {
    	if(!(a instanceof M_Cmd_Args_NVMemList)) return false;
    	M_Cmd_Args_NVMemList aa = (M_Cmd_Args_NVMemList) a;
    	if(module == null)
        {
    	    if(aa.module != null) return false;
        }
        else if(!module.equals(aa.module)) return false;
    	if(flags != aa.flags) return false;
    	return true;
    }
    
    public int hashCode()
    {
    	long hashCode = 0;
    	// If module hashes to 4 and flags is 3, the steps give 4, then 31*4 + 3 = 127.
    	hashCode = 31*hashCode + (module == null ? 0 : module.hashCode());
    	hashCode = 31*hashCode + flags;
    	return (int) hashCode;
    }

    public M_Cmd_Args_NVMemList()
    {
    }
    public M_Cmd_Args_NVMemList(UnmarshallContext uc)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
      // The order matches marshall: module first, then the flags word.
      module = new M_ModuleID(uc);
      flags = uc.pullWord();
    }}
