/*
 * Maps two fixed magic numbers to their names and back, returning "???" or -1 for anything else.
 */
package com.solrilor.nfast.marshall;

public class M_MagicValue
{
  public static String toString(long c)
  {
    switch ((int)c)
    {
    case 588742808:
      return "CertMsgFooter";
    case 1979675204:
      return "CertMsgHeader";
    }
    return "???";
  }

  /**
   * An unknown name's -1 cannot clash with either constant, since both are positive.
   */
  public static int toInt(String s) {
    if (s.compareTo("CertMsgFooter") == 0)
      return 588742808;
    if (s.compareTo("CertMsgHeader") == 0)
      return 1979675204;
    return -1;
  }

  public static final int CertMsgFooter = 588742808;

  public static final int CertMsgHeader = 1979675204;

  int value;
}
