/*
 * Maps the numeric cross-module reason codes to their names and back; toString and toInt cover the
 * same five constants.
 */
package com.solrilor.nfast.marshall;

public class M_CrossModReason
{

  public static final int ExplicitRequest = 1;
  public static final int Key             = 2;
  public static final int Mode            = 4;
  public static final int HardwareFailed  = 5;
  public static final int UnitReset       = 6;

  int value;

  /**
   * The long is narrowed to int before matching. Any other value, such as 3, which no constant
   * uses, gives "???".
   */
  public static String toString( long v )
  {
    switch((int)v)
    {
    	case ExplicitRequest: return "ExplicitRequest";
    	case Key: return "Key";
    	case Mode: return "Mode";
    	case HardwareFailed: return "HardwareFailed";
    	case UnitReset: return "UnitReset";
    		
      default : return "???";
    }
  }

   /**
    * Needs an exact, case-sensitive name match; any other name returns -1, which no constant uses.
    */
   public static int toInt( String s )
  {
    if( s.compareTo( "ExplicitRequest" ) == 0) return ExplicitRequest;
    if( s.compareTo( "Key" ) == 0) return Key;
    if( s.compareTo( "Mode" ) == 0) return Mode;
    if( s.compareTo( "HardwareFailed" ) == 0) return HardwareFailed;
    if( s.compareTo( "UnitReset" ) == 0) return UnitReset;
    
   return( -1 );
  }



}
