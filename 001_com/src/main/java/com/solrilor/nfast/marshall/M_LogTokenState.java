/*
 * Maps token state codes to names and back. The codes are 1, 2, 3, 5, 6 and 7, with no 4, so
 * toString(4) returns "???".
 */
package com.solrilor.nfast.marshall;

public class M_LogTokenState
{
  public static String toString(long c)
  {
    switch ((int)c)
    {
    case 1:
      return "Present";
    case 2:
      return "Reading";
    case 3:
      return "Writing";
    case 5:
      return "TokenAssemblyFailed";
    case 6:
      return "PhysTokenNotPresent";
    case 7:
      return "TimeLimitExceeded";
    }
    return "???";
  }

  /**
   * Names are matched exactly and case-sensitively with compareTo, so a string such as "present"
   * yields -1.
   */
  public static int toInt(String s) {
    if (s.compareTo("Present") == 0)
      return 1;
    if (s.compareTo("Reading") == 0)
      return 2;
    if (s.compareTo("Writing") == 0)
      return 3;
    if (s.compareTo("TokenAssemblyFailed") == 0)
      return 5;
    if (s.compareTo("PhysTokenNotPresent") == 0)
      return 6;
    if (s.compareTo("TimeLimitExceeded") == 0)
      return 7;
    return -1;
  }

  public static final int Present = 1;

  public static final int Reading = 2;

  public static final int Writing = 3;

  public static final int TokenAssemblyFailed = 5;

  public static final int PhysTokenNotPresent = 6;

  public static final int TimeLimitExceeded = 7;

  int value;
}
