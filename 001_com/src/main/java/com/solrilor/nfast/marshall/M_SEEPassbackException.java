/*
 * Carries two ASCII strings, name and string, to and from the marshalled form, writing and reading
 * name first. Both are optional: a null is marshalled through M_ASCIIString.marshallNull and
 * printed through M_ASCIIString.printoutNull.
 */
package com.solrilor.nfast.marshall;

public class M_SEEPassbackException implements Marshallable
{
    public M_ASCIIString name;
    public M_ASCIIString string;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
        if(name==null) M_ASCIIString.marshallNull(ctx); else name.marshall(ctx);
        if(string==null) M_ASCIIString.marshallNull(ctx); else string.marshall(ctx);
    }

    public void printout(PrintoutContext ctx)
    {

        ctx.pushIndent(".name");
        if(name==null) M_ASCIIString.printoutNull(ctx); else name.printout(ctx);
        ctx.popIndent();

        ctx.pushIndent(".string");
        if(string==null) M_ASCIIString.printoutNull(ctx); else string.printout(ctx);
        ctx.popIndent();
    }

    /**
     * A null field matches only a null field. Any argument that is not an M_SEEPassbackException,
     * null included, gives false.
     */
    public boolean equals(Object x)
    {
        if(!(x instanceof M_SEEPassbackException)) return false;
        M_SEEPassbackException y =(M_SEEPassbackException)x;
        if(name==null) {
                if(y.name!=null) return false;
        } else {
                if(!name.equals(y.name)) return false;
        }
        if(string==null) {
                if(y.string!=null) return false;
        } else {
                if(!string.equals(y.string)) return false;
        }
        return true;
    }

    public int hashCode()
    {
        long x=0;
        x=31*x+(name==null?0:name.hashCode());
        x=31*x+(string==null?0:string.hashCode());
        return (int)x;
    }

    public M_SEEPassbackException() { }

    /**
     * Reads name and then string, matching the order marshall writes them, and sets both fields to
     * new objects, so neither is null afterwards.
     */
    public M_SEEPassbackException(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        name=new M_ASCIIString(ctx);
        string=new M_ASCIIString(ctx);
    }
}
