package com.solrilor.nfast.marshall;

/**
 * Argument block of EraseFile: the token and the file.
 */
public class M_Cmd_Args_EraseFile extends M_Cmd_Args implements Marshallable
{
    public long flags;
    public M_PhysToken token;
    public M_FileInfo file;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        // Passing -1 skips the tag check.
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag) throws MarshallTypeError
    {
        // Any tag but -1 must be the EraseFile code.
        if (tag != -1 && tag != M_Cmd.EraseFile)
            throw new MarshallTypeError("In M_Cmd_Args_EraseFile tag not legal value: " + tag);
        // The wire order is flags, token, file, matching the unmarshalling constructor.
        c.stuffWord(flags);
        if (token == null)
            throw new MarshallTypeError("Field token of M_Cmd_Args_EraseFile may not be null");
        token.marshall(c);
        // A null file throws after flags and token are already written.
        if (file == null)
            throw new MarshallTypeError("Field file of M_Cmd_Args_EraseFile may not be null");
        file.marshall(c);
    }

    public void printout(PrintoutContext c)
    {
        c.println(".flags= " + flags);
        c.pushIndent(".token");
        token.printout(c);
        c.popIndent();
        c.pushIndent(".file");
        file.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_Cmd_Args_EraseFile)) return false;
        M_Cmd_Args_EraseFile x = (M_Cmd_Args_EraseFile)o;
        if (flags != x.flags) return false;
        if (token == null ? x.token != null : !token.equals(x.token)) return false;
        if (file == null ? x.file != null : !file.equals(x.file)) return false;
        return true;
    }

    public int hashCode()
    {
        long h = 0;
        // Each field is folded in with multiplier 31, and the cast keeps the low 32 bits of the
        // long.
        h = 31 * h + flags;
        h = 31 * h + (token == null ? 0 : token.hashCode());
        h = 31 * h + (file == null ? 0 : file.hashCode());
        return (int)h;
    }

    public M_Cmd_Args_EraseFile() {}

    public M_Cmd_Args_EraseFile(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // The read order must stay flags, token, file.
        flags = c.pullWord();
        token = new M_PhysToken(c);
        file = new M_FileInfo(c);
    }
}
