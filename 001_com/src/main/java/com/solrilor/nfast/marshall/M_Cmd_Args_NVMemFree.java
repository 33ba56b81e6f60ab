/*
 * Holds a module identifier, a flags word and a file identifier. marshall writes them in that
 * order after checking the optional expected tag, and the stream constructor reads them back in
 * the same order. Both object fields are required when marshalling, and each null is rejected with
 * MarshallTypeError. equals and hashCode combine all three fields, treat two nulls as equal and
 * hash a null as 0.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_NVMemFree
   extends M_Cmd_Args
   implements Marshallable
{
    public M_ModuleID module;
    public long flags;
    public M_FileID name;


    public void marshall(MarshallContext mc)
	throws MarshallTypeError
    {
	marshall(mc, -1);
    }

    public void marshall(MarshallContext mc, int expectTag)
	throws MarshallTypeError
    {
      if (expectTag != -1 && expectTag != 0x5b)
        throw new MarshallTypeError("In M_Cmd_Args_NVMemFree tag not legal value: " + (expectTag));
      if (module == null)
        throw new MarshallTypeError("Field module of M_Cmd_Args_NVMemFree may not be null");
      module.marshall(mc);
      mc.stuffWord(flags);
      // If name is null, module and flags are already in mc when the error is thrown.
      if (name == null)
        throw new MarshallTypeError("Field name of M_Cmd_Args_NVMemFree may not be null");
      name.marshall(mc);
    }

    public void printout(PrintoutContext pc)
    {
      pc.pushIndent(".module");
        module.printout(pc);
      pc.popIndent();
      pc.print(".flags= ");
      pc.print(flags);
      pc.println("");
      pc.pushIndent(".name");
        name.printout(pc);
      pc.popIndent();
    }

    public boolean equals(Object a)
    {
    	if(!(a instanceof M_Cmd_Args_NVMemFree)) return false;
    	M_Cmd_Args_NVMemFree aa = (M_Cmd_Args_NVMemFree) a;
    	if(module == null)
        {
    	    if(aa.module != null) return false;
        }
        else if(!module.equals(aa.module)) return false;
    	if(flags != aa.flags) return false;
    	if(name == null)
        {
    	    if(aa.name != null) return false;
        }
        else if(!name.equals(aa.name)) return false;
    	return true;
    }
    
    public int hashCode()
    {
    	long hashCode = 0;
    	hashCode = 31*hashCode + (module == null ? 0 : module.hashCode());
    	// flags is added as a long; the final cast keeps only the low 32 bits.
    	hashCode = 31*hashCode + flags;
    	hashCode = 31*hashCode + (name == null ? 0 : name.hashCode());
    	return (int) hashCode;
    }

    public M_Cmd_Args_NVMemFree()
    {
    }
    public M_Cmd_Args_NVMemFree(UnmarshallContext uc)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
      // The order module, flags, name mirrors marshall.
      module = new M_ModuleID(uc);
      flags = uc.pullWord();
    name = new M_FileID(uc);
    }}
