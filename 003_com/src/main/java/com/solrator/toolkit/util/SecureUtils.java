package com.solrator.toolkit.util;

import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;

/** This class defines utility methods for performing security related conversion operations.
* The following methods are defined:
* <ul>
* <li> append
* <li> charToByte
* <li> wipe
* </ul>
*/
public final class SecureUtils {

  private SecureUtils () { }

  private static final int BUFFER_SIZE = 32;

  /** Appends two byte arrays.
   * The result returned by this method is a new byte array the length of which is the sum of the lengths
   * of the byte arrays given as input. The contents of the new array is a copy of the contents of the
   * first array followed by a copy of the contents of the second array.
   * @param a  a byte array.
   * @param b  another byte array.
   * @return A new byte array whose contents is that of byte array a plus that of byte array b.
   * <br>This method has the side effect
   * of wiping byte array a and byte array b. */
  public static byte[] append (byte[] a, byte[] b) {
    if (b == null)
      return append (a, null, 0, 0);
    else
      return append (a, b, 0, b.length);
  }

  /** Appends two byte arrays.
   * The result returned by this method is a new byte array the length of which is m+n, where m is the length
   * of byte array a and n is the length of byte array b. The contents of the new array is a copy
   * of the contents of array a followed by a copy of part or all of the contents of array b.
   * @param a  a byte array.
   * @param b  another byte array.
   * @param offset  an index into byte array b.
   * @param length  a number of bytes in byte array b.
   * @return A new byte array whose contents is that of byte array a plus the specified range of byte array b.
   * @exception IndexOutOfBoundsException  thrown if, and only if, offset is less than zero,
   * or offset+length is less than zero, or the specified range of byte array b is not contained within
   * the array; if this exception is thrown, neither array a nor array b are wiped.
   * <br>This method has the side effect
   * of wiping byte array a and byte array b. */
  public static byte[] append (byte[] a, byte[] b, int offset, int length) {
    if (a==null && b==null)
      return null;
    if ((b!=null) && ((offset<0) || (offset>b.length) || (length<0) || ((offset+length)<0) || ((offset+length)>b.length)))
      throw new IndexOutOfBoundsException ();
    int m = 0, n = 0;
    if (a != null)
      m = a.length;
    if (b != null)
      n = length;
    byte[] c = new byte[m+n];
    if (m>0)
      System.arraycopy (a, 0, c, 0, m);
    if (n>0)
      System.arraycopy (b, offset, c, m, n);
    wipe (a);
    wipe (b);
    return c;
  }

  /** Appends two char arrays.
   * The result returned by this method is a new char array the length of which is the sum of the lengths
   * of the char arrays given as input. The contents of the new array is a copy of the contents of the
   * first array followed by a copy of the contents of the second array.
   * @param a  a char array.
   * @param b  another char array.
   * @return A new char array whose contents is that of char array a plus that of char array b.
   * <br>This method has the side effect
   * of wiping char array a and char array b. */
  public static char[] append (char[] a, char[] b) {
    if (b == null)
      return append (a, null, 0, 0);
    else
      return append (a, b, 0, b.length);
  }

  /** Appends two char arrays.
   * The result returned by this method is a new char array the length of which is m+n, where m is the length
   * of char array a and n is the length of char array b. The contents of the new array is a copy
   * of the contents of array a followed by a copy of part or all of the contents of array b.
   * @param a  a char array.
   * @param b  another char array.
   * @param offset  an index into char array b.
   * @param length  a number of characters in char array b.
   * @return A new char array whose contents is that of char array a plus the specified range of char array b.
   * @exception IndexOutOfBoundsException  thrown if, and only if, offset is less than zero, or
   * offset+length is less than zero, or the specified range of char array b is not contained within
   * the array; if this exception is thrown, neither array a nor array b are wiped.
   * <br>This method has the side effect
   * of wiping char array a and char array b. */
  public static char[] append (char[] a, char[] b, int offset, int length) {
    if (a==null && b==null)
      return null;
    if ((b!=null) && ((offset<0) || (offset>b.length) || (length<0) || ((offset+length)<0) || ((offset+length)>b.length)))
      throw new IndexOutOfBoundsException ();
    int m = 0, n = 0;
    if (a != null)
      m = a.length;
    if (b != null)
      n = length;
    char[] c = new char[m+n];
    if (m>0)
      System.arraycopy (a, 0, c, 0, m);
    if (n>0)
      System.arraycopy (b, offset, c, m, n);
    wipe (a);
    wipe (b);
    return c;
  }

  /** Converts a character array to a byte array.
   * @param a  the character array to be converted.
   * @return The byte array corresponding to character array a, or null if array a is null.
   * <br>This method has the side effect
   * of wiping character array a. */
  public static byte[] charToByte (char[] a) {
    if (a == null)
      return null;
    else
      return charToByte (a, 0, a.length);
  }

  /** Converts a range of a character array to a byte array.
   * @param a  the character array to be converted.
   * @param offset  an index into character array a.
   * @param length  a number of characters in character array a.
   * @return The byte array corresponding to the specified range of character array a, or null if
   * array a is null.
   * @exception IndexOutOfBoundsException  thrown if, and only if, offset is less than zero,
   * or offset+length is less than zero, or the specified range of array a is not contained within
   * the array; if this exception is thrown, array a is not wiped.
   * <br>This method has the side effect
   * of wiping character array a. */
  public static byte[] charToByte (char[] a, int offset, int length) {
    byte[] b = null;
    try {
      b = charToByte (a, null, offset, length);
    } catch (UnsupportedEncodingException e) { /* this will not occur */ }
    return b;
  }

  /** Converts a character array to a byte array using a specific encoding scheme.
   * @param a  the character array to be converted.
   * @param encoding  the encoding scheme to be used, or null to use the default encoding scheme.
   * @return The byte array corresponding to character array a.
   * @exception UnsupportedEncodingException thrown if, and only if, the encoding scheme is not supported.
   * <br>This method has the side effect
   * of wiping character array a. */
  public static byte[] charToByte (char[] a, String encoding) throws java.io.UnsupportedEncodingException {
    if (a == null)
      return null;
    else
      return charToByte (a, encoding, 0, a.length);
  }

  /** Converts a range of a character array to a byte array using a specific encoding scheme.
   * @param a  the character array to be converted.
   * @param encoding  the encoding scheme to be used, or null to use the default encoding scheme.
   * @param offset  an index into character array a.
   * @param length  a number of characters in character array a.
   * @return The byte array corresponding to the specified range of character array a or null, when a is null.
   * @exception UnsupportedEncodingException thrown if, and only if, the encoding scheme is not supported;
   * if this exception is thrown, array a is not wiped.
   * @exception IndexOutOfBoundsException  thrown if, and only if, offset is less than zero,
   * or offset+length is less than zero, or the specified range of array a is not contained within
   * the array; if this exception is thrown, array a is not wiped.
   * <br>This method has the side effect
   * of wiping character array a. */
  public static byte[] charToByte (char[] a, String encoding, int offset, int length) throws java.io.UnsupportedEncodingException
  {
    byte[] b = null, c, d;
    if (a == null) {
      b = null;
    }
    else {
      if ((offset<0) || (offset>a.length) || (length<0) || ((offset+length)<0) || ((offset+length)>a.length))
        throw new IndexOutOfBoundsException ();
      else if (length==0) {
        b = new byte[0];
      }
      else {
        c = new byte[BUFFER_SIZE];
      int i, j, k, n=0, m;
        String s;
        for (i=offset; i<(offset+length); i++) {
          k = 1;
          if (Character.isHighSurrogate (a[i]) && ((i+1) < (offset+length)) && Character.isLowSurrogate (a[i+1]))
            k = 2;
          s = new String (a, i, k);
          if (encoding != null)
            d = s.getBytes (encoding);
          else
            d = s.getBytes ();
          m = 0;
          if (i != offset) {
            // skip the byte order mark that the encoding puts before each separately encoded character
            if ((d.length == 4) || (d.length == 6)) {
              if (((d[0]==(byte)0xFF) && (d[1]==(byte)0xFE)) ||
                  ((d[0]==(byte)0xFE) && (d[1]==(byte)0xFF)))
                m = 2;
            }
            else if (d.length == 8) {

              if (((d[0]==(byte)0xFF) && (d[1]==(byte)0xFE) && (d[2]==(byte)0x00) && (d[3]==(byte)0x00)) ||
                  ((d[0]==(byte)0x00) && (d[1]==(byte)0x00) && (d[2]==(byte)0xFE) && (d[3]==(byte)0xFF)))
                m = 4;

            }
          }
          for (j=m; j<d.length; j++) {
            if (n >= c.length) {
              b = append (b, c);
              n = 0;
            }
            c[n] = d [j];
            n++;
          }
          wipe (d);
          i += k - 1;
        }
        wipe (a);
        b = append (b, c, 0, n);
      }
    }
    return b;
  }

  /** Sets each byte in the byte array to the binary value zero (0x00)
   * and then sets the array reference to null. If the array reference is null, then this method
   * has no effect.
   * @param a  the byte array to be wiped (or null).
   * <br>This method has the side effect
   * of wiping byte array a. */
  public static void wipe (byte[] a) {
    if (a != null) {
      for (int i=0; i<a.length; i++)
        a[i] = (byte) 0x00;
      a = null;
    }
  }

  /** Sets each character in the character array to the character represented by binary value zero (0x00)
   * and then sets the array reference to null. If the array reference is null, then this method
   * has no effect.
   * @param a  the character array to be wiped (or null).
   * <br>This method has the side effect
   * of wiping character array a. */
  public static void wipe (char[] a) {
    if (a != null) {
      for (int i=0; i<a.length; i++)
        a[i] = '\u0000';
      a = null;
    }
  }

  /** Sets each character in the character string buffer to the character represented by binary value zero (0x00)
   * and then sets the buffer reference to null. If the buffer reference is null, then this method
   * has no effect.
   * @param a  the string buffer to be wiped (or null).
   * <br>This method has the side effect
   * of wiping string buffer a. */
  public static void wipe (StringBuffer a) {
    if (a != null) {
      for (int i=0; i<a.length(); i++)
        a.setCharAt (i, '\u0000');
      a.setLength (0);
      a = null;
    }
  }

  /***************************************************************************************************************************
  *                      U T I L I T Y   M E T H O D S   T H A T   O B T A I N   I N S T A N C E S  
  *                                       O F   T H E   E N T R U S T   J C A / J C E   C L A S S E S
  *                                         W I T H   A   D E F A U L T   I M P L    I M P L E M E N T A T I O N
  ***************************************************************************************************************************/

  /** obtain an instance of Cipher */
  public static Cipher getCipher (String a) throws java.security.NoSuchAlgorithmException, javax.crypto.NoSuchPaddingException {
      Cipher b = null;

      try {
          b = Cipher.getInstance (a, "Entrust");
      } catch (java.security.GeneralSecurityException e) {
          try {
              b = Cipher.getInstance (a, "IAIK");
          } catch (java.security.GeneralSecurityException f) {
              try {
                  b = Cipher.getInstance (a);
              } catch (java.security.NoSuchAlgorithmException g) {
                  throw new java.security.NoSuchAlgorithmException ("An instance of the '" + a + "' cipher algorithm could not be obtained from any the installed JCA/JCE cryptographic service providers");
              }
          }
      }
      return (b);
  }


  /** obtain an instance of MessageDigest */
  public static MessageDigest getMessageDigest (String a) throws java.security.NoSuchAlgorithmException {
      MessageDigest b = null;

      try {
          b = MessageDigest.getInstance (a, "Entrust");
      } catch (java.security.GeneralSecurityException e) {
          try {
              b = MessageDigest.getInstance (a, "IAIK");
          } catch (java.security.GeneralSecurityException f) {
              try {
                  b = MessageDigest.getInstance (a);
              } catch (java.security.NoSuchAlgorithmException g) {
                  throw new java.security.NoSuchAlgorithmException ("An instance of the '" + a + "' message digest algorithm could not be obtained from any the installed JCA/JCE cryptographic service providers");
              }
          }
      }
      return (b);
  }

  /** obtain an instance of MessageDigest only from the Entrust JCA/JCE provider */
  public static MessageDigest getEntrustMessageDigest (String a) throws java.security.NoSuchAlgorithmException {
      MessageDigest b = null;

      try {
          b = MessageDigest.getInstance (a, "Entrust");
      } catch (java.security.NoSuchProviderException x) {
          throw new java.lang.SecurityException ("The 'Entrust' JCA/JCE cryptographic service provider is required, but is not installed");
      } catch (java.security.NoSuchAlgorithmException g) {
          throw new java.security.NoSuchAlgorithmException ("An instance of the '" + a + "' message digest algorithm could not be obtained from the 'Entrust' JCA/JCE cryptographic service provider");
      }
      return (b);
  }


  /** obtain an instance of KeyPairGenerator */
  public static KeyPairGenerator getKeyPairGenerator (String a) throws java.security.NoSuchAlgorithmException {
      KeyPairGenerator b = null;

      try {
          b = KeyPairGenerator.getInstance (a, "Entrust");
      } catch (java.security.GeneralSecurityException e) {
          try {
              b = KeyPairGenerator.getInstance (a, "IAIK");
          } catch (java.security.GeneralSecurityException f) {
              try {
                  b = KeyPairGenerator.getInstance (a);
              } catch (java.security.NoSuchAlgorithmException g) {
                  throw new java.security.NoSuchAlgorithmException ("An instance of the '" + a + "' key pair generation algorithm could not be obtained from any the installed JCA/JCE cryptographic service providers");
              }
          }
      }
      return (b);
  }


  /** obtain an instance of KeyGenerator */
  public static KeyGenerator getKeyGenerator (String a) throws java.security.NoSuchAlgorithmException {
      KeyGenerator b = null;

      try {
          b = KeyGenerator.getInstance (a, "Entrust");
      } catch (java.security.GeneralSecurityException e) {
          try {
              b = KeyGenerator.getInstance (a, "IAIK");
          } catch (java.security.GeneralSecurityException f) {
              try {
                  b = KeyGenerator.getInstance (a);
              } catch (java.security.NoSuchAlgorithmException g) {
                  throw new java.security.NoSuchAlgorithmException ("An instance of the '" + a + "' key generation algorithm could not be obtained from any the installed JCA/JCE cryptographic service providers");
              }
          }
      }
      return (b);
  }


  /** obtain an instance of SecretKeyFactory */
  public static SecretKeyFactory getSecretKeyFactory (String a) throws java.security.NoSuchAlgorithmException {
      SecretKeyFactory b = null;

      try {
          b = SecretKeyFactory.getInstance (a, "Entrust");
      } catch (java.security.GeneralSecurityException e) {
          try {
              b = SecretKeyFactory.getInstance (a, "IAIK");
          } catch (java.security.GeneralSecurityException f) {
              try {
                  b = SecretKeyFactory.getInstance (a);
              } catch (java.security.NoSuchAlgorithmException g) {
                  throw new java.security.NoSuchAlgorithmException ("An instance of the '" + a + "' secret key factory could not be obtained from any the installed JCA/JCE cryptographic service providers");
              }
          }
      }
      return (b);
  }


  /** obtain an instance of KeyFactory */
  public static KeyFactory getKeyFactory (String a) throws java.security.NoSuchAlgorithmException {
      KeyFactory b = null;

      try {
          b = KeyFactory.getInstance (a, "Entrust");
      } catch (java.security.GeneralSecurityException e) {
          try {
              b = KeyFactory.getInstance (a, "IAIK");
          } catch (java.security.GeneralSecurityException f) {
              try {
                  b = KeyFactory.getInstance (a);
              } catch (java.security.NoSuchAlgorithmException g) {
                  throw new java.security.NoSuchAlgorithmException ("An instance of the '" + a + "' key factory could not be obtained from any the installed JCA/JCE cryptographic service providers");
              }
          }
      }
      return (b);
  }



  /** obtain an instance of KeyAgreement */
  public static KeyAgreement getKeyAgreement (String a) throws java.security.NoSuchAlgorithmException {
      KeyAgreement b = null;

      try {
          b = KeyAgreement.getInstance (a, "Entrust");
      } catch (java.security.GeneralSecurityException e) {
          try {
              b = KeyAgreement.getInstance (a, "IAIK");
          } catch (java.security.GeneralSecurityException f) {
              try {
                  b = KeyAgreement.getInstance (a);
              } catch (java.security.NoSuchAlgorithmException g) {
                  throw new java.security.NoSuchAlgorithmException ("An instance of the '" + a + "' key agreement algorithm could not be obtained from any the installed JCA/JCE cryptographic service providers");
              }
          }
      }
      return (b);
  }



  /** obtain an instance of Signature */
  public static Signature getSignature (String a) throws java.security.NoSuchAlgorithmException {
      Signature b = null;

      try {
          b = Signature.getInstance (a, "Entrust");
      } catch (java.security.GeneralSecurityException e) {
          try {
              b = Signature.getInstance (a, "IAIK");
          } catch (java.security.GeneralSecurityException f) {
              try {
                  b = Signature.getInstance (a);
              } catch (java.security.NoSuchAlgorithmException g) {
                  throw new java.security.NoSuchAlgorithmException ("An instance of the '" + a + "' digital signature algorithm could not be obtained from any the installed JCA/JCE cryptographic service providers");
              }
          }
      }
      return (b);
  }


  /** obtain an instance of Signature only from the Entrust JCA/JCE provider */
  public static Signature getEntrustSignature (String a) throws java.security.NoSuchAlgorithmException {
      Signature b = null;

      try {
          b = Signature.getInstance (a, "Entrust");
      } catch (java.security.NoSuchProviderException x) {
          throw new java.lang.SecurityException ("The 'Entrust' JCA/JCE cryptographic service provider is required, but is not installed");
      } catch (java.security.NoSuchAlgorithmException g) {
          throw new java.security.NoSuchAlgorithmException ("An instance of the '" + a + "' digital signature algorithm could not be obtained from the 'Entrust' JCA/JCE cryptographic service provider");
      }
      return (b);
  }


  /** obtain an instance of AlgorithmParameters */
  public static AlgorithmParameters getAlgorithmParameters (String a) throws java.security.NoSuchAlgorithmException {
      AlgorithmParameters b = null;

      try {
          b = AlgorithmParameters.getInstance (a, "Entrust");
      } catch (java.security.GeneralSecurityException e) {
          try {
              b = AlgorithmParameters.getInstance (a, "IAIK");
          } catch (java.security.GeneralSecurityException f) {
              try {
                  b = AlgorithmParameters.getInstance (a);
              } catch (java.security.NoSuchAlgorithmException g) {
                  throw new java.security.NoSuchAlgorithmException ("An instance of the '" + a + "' algorithm parameters could not be obtained from any the installed JCA/JCE cryptographic service providers");
              }
          }
      }
      return (b);
  }


  /** obtain an instance of SecureRandom */
  public static SecureRandom getSecureRandom (String a) throws java.security.NoSuchAlgorithmException {
      SecureRandom b = null;

      try {
          b = SecureRandom.getInstance (a, "Entrust");
      } catch (java.security.GeneralSecurityException e) {
          try {
              b = SecureRandom.getInstance (a, "IAIK");
          } catch (java.security.GeneralSecurityException f) {
              try {
                  b = SecureRandom.getInstance (a);
              } catch (java.security.NoSuchAlgorithmException g) {
                  throw new java.security.NoSuchAlgorithmException ("An instance of the '" + a + "' secure random number generation algorithm could not be obtained from any the installed JCA/JCE cryptographic service providers");
              }
          }
      }
      return (b);
  }


  /** obtain an instance of Mac */
  public static Mac getMac (String a) throws java.security.NoSuchAlgorithmException {
      Mac b = null;

      try {
          b = Mac.getInstance (a, "Entrust");
      } catch (java.security.GeneralSecurityException e) {
          try {
              b = Mac.getInstance (a, "IAIK");
          } catch (java.security.GeneralSecurityException f) {
              try {
                  b = Mac.getInstance (a);
              } catch (java.security.NoSuchAlgorithmException g) {
                  throw new java.security.NoSuchAlgorithmException ("An instance of the '" + a + "' message authentication code algorithm could not be obtained from any the installed JCA/JCE cryptographic service providers");
              }
          }
      }
      return (b);
  }


}
