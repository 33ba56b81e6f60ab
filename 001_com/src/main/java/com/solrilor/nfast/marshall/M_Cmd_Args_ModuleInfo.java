/*
 * Holds a module identifier, a flags word and an optional word value, encoded in that order and
 * decoded in the same order by the stream constructor. marshall throws MarshallTypeError if module
 * is null. A null format is written through M_Word.marshallNull instead. equals and hashCode cover
 * all three fields.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_ModuleInfo
   extends M_Cmd_Args
   implements Marshallable
{
    public M_ModuleID module;
    public long flags;
    public M_Word format;


    public void marshall(MarshallContext mc)
	throws MarshallTypeError
    {
	marshall(mc, -1);
    }

    public void marshall(MarshallContext mc, int expectTag)
	throws MarshallTypeError
    {
      if (expectTag != -1 && expectTag != 0x38)
        throw new MarshallTypeError("In M_Cmd_Args_ModuleInfo tag not legal value: " + (expectTag));
      // module is the first field, so a null module aborts before anything for this object is
      // written.
      if (module == null)
        throw new MarshallTypeError("Field module of M_Cmd_Args_ModuleInfo may not be null");
      module.marshall(mc);
      mc.stuffWord(flags);
      // format may be null. M_Word's own helper encodes the null case instead of rejecting it.
      if (format == null) M_Word.marshallNull(mc); else format.marshall(mc);
    }

    public void printout(PrintoutContext pc)
    {
      pc.pushIndent(".module");
        module.printout(pc);
      pc.popIndent();
      pc.print(".flags= ");
      pc.print(flags);
      pc.println("");
      pc.pushIndent(".format");
	if (format == null) M_Word.printoutNull(pc); else format.printout(pc);
      pc.popIndent();
    }

    public boolean equals(Object a)
    {
    	if(!(a instanceof M_Cmd_Args_ModuleInfo)) return false;
    	M_Cmd_Args_ModuleInfo aa = (M_Cmd_Args_ModuleInfo) a;
    	if(module == null)
        {
    	    if(aa.module != null) return false;
        }
        else if(!module.equals(aa.module)) return false;
    	if(flags != aa.flags) return false;
    	if(format == null)
        {
    	    if(aa.format != null) return false;
        }
        else if(!format.equals(aa.format)) return false;
    	return true;
    }
    
    public int hashCode()
    {
    	long hashCode = 0;
    	// A null module contributes 0. flags is added whole as a long before the final cast to
    	// int.
    	hashCode = 31*hashCode + (module == null ? 0 : module.hashCode());
    	hashCode = 31*hashCode + flags;
    	hashCode = 31*hashCode + (format == null ? 0 : format.hashCode());
    	return (int) hashCode;
    }

    public M_Cmd_Args_ModuleInfo()
    {
    }
    public M_Cmd_Args_ModuleInfo(UnmarshallContext uc)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
      // The order module, flags, format matches marshall.
      module = new M_ModuleID(uc);
      flags = uc.pullWord();
    format = new M_Word(uc);
    }}
