/*
 * Maps share state codes 1 to 3 to names and back; unknown codes give "???" and unknown names give
 * -1.
 */
package com.solrilor.nfast.marshall;

public class M_LogTokenShareState
{
  public static String toString(long c)
  {
    // Only the low 32 bits of c, after the int cast, select the name.
    switch ((int)c)
    {
    case 1:
      return "OK";
    case 2:
      return "NotYetWritten";
    case 3:
      return "NotYetRead";
    }
    return "???";
  }

  public static int toInt(String s) {
    if (s.compareTo("OK") == 0)
      return 1;
    if (s.compareTo("NotYetWritten") == 0)
      return 2;
    if (s.compareTo("NotYetRead") == 0)
      return 3;
    return -1;
  }

  public static final int OK = 1;

  public static final int NotYetWritten = 2;

  public static final int NotYetRead = 3;

  int value;
}
