/*
 * Defines twenty stack operation codes, numbered 0 to 19 in declaration order, with lookups in
 * both directions between a code and its name. toString maps a number to a name, and toInt maps a
 * name back to a number. For every code listed, the two lookups invert each other.
 */
package com.solrilor.nfast.marshall;

public class M_StackOp
{
    public static final int NoOp = 0;
    public static final int Add = 1;
    public static final int Sub = 2;
    public static final int RSub = 3;
    public static final int Mul = 4;
    public static final int Div = 5;
    public static final int Mod = 6;
    public static final int DivMod = 7;
    public static final int ModExp = 8;
    public static final int ModInv = 9;
    public static final int Dup = 10;
    public static final int Drop = 11;
    public static final int Rot = 12;
    public static final int Set = 13;
    public static final int Test = 14;
    public static final int TestPrime = 15;
    public static final int Neg = 16;
    public static final int Abs = 17;
    public static final int GCD = 18;
    public static final int LCM = 19;
    int value;
    /**
     * Casts to int, so only the low 32 bits pick the case. Example: 18 gives "GCD", 4294967297L
     * gives "Add", and 20 gives "???".
     */
    public static String toString(long val)
    {
        String value = null;
        switch (((int)val)) {
        case NoOp: value = "NoOp"; break;
        case Add: value = "Add"; break;
        case Sub: value = "Sub"; break;
        case RSub: value = "RSub"; break;
        case Mul: value = "Mul"; break;
        case Div: value = "Div"; break;
        case Mod: value = "Mod"; break;
        case DivMod: value = "DivMod"; break;
        case ModExp: value = "ModExp"; break;
        case ModInv: value = "ModInv"; break;
        case Dup: value = "Dup"; break;
        case Drop: value = "Drop"; break;
        case Rot: value = "Rot"; break;
        case Set: value = "Set"; break;
        case Test: value = "Test"; break;
        case TestPrime: value = "TestPrime"; break;
        case Neg: value = "Neg"; break;
        case Abs: value = "Abs"; break;
        case GCD: value = "GCD"; break;
        case LCM: value = "LCM"; break;
        default: value = "???"; break;
        }
        return value;
    }
    /**
     * Checks names in declaration order and returns on the first exact, case-sensitive match.
     * "TestPrime" therefore returns 15 rather than matching "Test". An unknown name returns -1,
     * which lies outside the 0 to 19 range of valid codes. A null val throws NullPointerException.
     */
    public static int toInt(String val)
    {
        if (val.compareTo("NoOp") == 0) return NoOp;
        if (val.compareTo("Add") == 0) return Add;
        if (val.compareTo("Sub") == 0) return Sub;
        if (val.compareTo("RSub") == 0) return RSub;
        if (val.compareTo("Mul") == 0) return Mul;
        if (val.compareTo("Div") == 0) return Div;
        if (val.compareTo("Mod") == 0) return Mod;
        if (val.compareTo("DivMod") == 0) return DivMod;
        if (val.compareTo("ModExp") == 0) return ModExp;
        if (val.compareTo("ModInv") == 0) return ModInv;
        if (val.compareTo("Dup") == 0) return Dup;
        if (val.compareTo("Drop") == 0) return Drop;
        if (val.compareTo("Rot") == 0) return Rot;
        if (val.compareTo("Set") == 0) return Set;
        if (val.compareTo("Test") == 0) return Test;
        if (val.compareTo("TestPrime") == 0) return TestPrime;
        if (val.compareTo("Neg") == 0) return Neg;
        if (val.compareTo("Abs") == 0) return Abs;
        if (val.compareTo("GCD") == 0) return GCD;
        if (val.compareTo("LCM") == 0) return LCM;
        return -1;
    }
}
