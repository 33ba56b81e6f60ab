package com.solrilor.nfast.marshall;

/**
 * Key generation parameters: the key type word, then the M_KeyType_GenParams variant that type
 * selects.
 */
public class M_KeyGenParams implements Marshallable
{
    public long type;
    public M_KeyType_GenParams params;

    public void marshall(MarshallContext c) throws MarshallTypeError
    {
        // A null params throws after the type word is already written.
        c.stuffWord(type);
        if (params == null) throw new MarshallTypeError("Field params of M_KeyGenParams may not be null");
        // The type word is the variant's tag, so params must be the variant that this type
        // selects.
        params.marshall(c, (int)type);
    }

    public void printout(PrintoutContext c)
    {
        c.println(".type= " + M_KeyType.toString(type) + " " + type);
        c.pushIndent(".params");
        params.printout(c);
        c.popIndent();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof M_KeyGenParams)) return false;
        M_KeyGenParams x = (M_KeyGenParams)o;
        return type == x.type && (params == null ? x.params == null : params.equals(x.params));
    }

    public int hashCode()
    {
        return (int)(31 * type + (params == null ? 0 : params.hashCode()));
    }

    public M_KeyGenParams() {}

    public M_KeyGenParams(UnmarshallContext c) throws UnmarshallNoDataLeft, MarshallTypeError
    {
        // The type word is read first because it decides which variant follows.
        type = c.pullWord();
        switch ((int)type) {
        case M_KeyType.RSAPrivate: params = new M_KeyType_GenParams_RSAPrivate(c); break;
        // Values 15, 18 and 25 to 28 also decode as the Random variant.
        case M_KeyType.Random: case 15: case 18: case 25: case 26: case 27: case 28:
            params = new M_KeyType_GenParams_Random(c); break;
        case M_KeyType.RC2: params = new M_KeyType_GenParams_RC2(c); break;
        case M_KeyType.RC5: params = new M_KeyType_GenParams_RC5(c); break;
        case M_KeyType.DSAPrivate: params = new M_KeyType_GenParams_DSAPrivate(c); break;
        case M_KeyType.Wrapped: params = new M_KeyType_GenParams_Wrapped(c); break;
        // Any type with no variant here throws.
        default: throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        }
    }
}
