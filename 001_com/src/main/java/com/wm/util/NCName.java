package com.wm.util;

import com.wm.g11n.text.NCNameCoder;

/**
 * The <code>NCName</code> class supports encoding of application-defined
 * String names when used as non-conforming NCName(s) by implementation to expand 
 * supported UTF-8 character set the for NCName(s).
 */
public class NCName
{
  /**
   * Character class checker
   */
  static CharacterClassChecker CHARACTER_CLASS_CHECKER = new CharacterClassChecker();

  /**
   * NCName validator
   */
  static NCNameValidator VALIDATOR = new NCNameValidator(CHARACTER_CLASS_CHECKER);

  /**
   * Validates given name string based on NCName requirement where the name string
   * does not contain ":".
   *
   * @param  name  application-defined String name to be validated.
   *
   * @return       <b>true</b> if valid and <b>false</b> otherwise.
   */
  public static boolean validate(String name)
  {
    // All three operations delegate to NCNameCoder; the checker and validator fields are not used
    // by them.
    return NCNameCoder.validate(name);
  }

  /**
   * Returns NCName encoded String name for the given, application-defined String name.
   *
   * @param  name  application-defined String name to be encoded.
   *
   * @return       NCName encoded String name.
   */
  public static String encode(String name)
  {
    return NCNameCoder.encode(name);
  }

  /**
   * Returns application-defined String name by decoding the given NCName.
   *
   * @param  ncname  NCName that needs to be decoded.
   *
   * @return    application-defined String name.
   */
  public static String decode(String ncname)
  {
    return NCNameCoder.decode(ncname);
  }

  /**
   * Prints one line for the round trip; SUCCESS means decoding the encoded name gives the input
   * back, and an exception prints a stack trace and returns false.
   */
  public static boolean testEncode(String name)
  {
    StringBuffer buf = new StringBuffer();
    boolean success = false;

    try {
      buf.append("E> application-defined-name=");
      buf.append(name);
      buf.append("; encoded-name=");
      String encodedName = encode(name);
      buf.append(encodedName);
      buf.append("; decoded-name=");
      String decodedName = decode(encodedName);
      buf.append(decodedName);
      success = name.equals(decodedName);
      buf.append("; result=");
      if (success) buf.append("SUCCESS");
      else         buf.append("FAILED");
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    System.out.println(buf.toString());
    return success;
  }

  /**
   * A null actualName throws inside the try, which is caught and reported as false.
   */
  public static boolean testDecode(String encodedName, String actualName)
  {
    StringBuffer buf = new StringBuffer();
    boolean success = false;

    try {
      buf.append("D> encoded-name=");
      buf.append(encodedName);
      buf.append("; decoded-name=");
      String decodedName = decode(encodedName);
      buf.append(decodedName);
      success = actualName.equals(decodedName);
      buf.append("; result=");
      if (success) buf.append("SUCCESS");
      else         buf.append("FAILED");
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    System.out.println(buf.toString());
    return success;
  }

  public static boolean testValidate(String name, boolean expectedResult)
  {
    StringBuffer buf = new StringBuffer();
    boolean success = false;

    try {
      buf.append("V> given-name=");
      buf.append(name);
      buf.append("; valid=");
      boolean isValid = validate(name);
      buf.append(isValid);
      success = (expectedResult == isValid);
      buf.append("; result=");
      if (success) buf.append("SUCCESS");
      else         buf.append("FAILED");
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    System.out.println(buf.toString());
    return success;
  }

  /**
   * Testing program for the <code>NCName</code> class.
   *
   * @param	args  not used.
   */
  public static void main(String[] args)
  {
    // encode
    testEncode("a:b");
    testEncode("@amount");
    testEncode("*body");
    testEncode("a?b");
    testEncode("oag:purchaseOrder");
    
    // allowables that remain the same
    testEncode("purchaseOrder");
    testEncode("xml");
    testEncode("xml:lang");

    // shape pattern variants for encoding "xml"
    testEncode("_xPort");
    testEncode("t_xPort");

    // 2 byte unicode character
    char[] chars = new char[4];
    // A char outside ASCII checks that encoding handles characters beyond that range.
    chars[0] = (char)0xF301;
    chars[1] = 'a';
    chars[2] = ':';
    chars[3] = 'b';
    testEncode(new String(chars));

    // decode
    testDecode("a_x005bc", "a_x005bc");
    testDecode("a_x00003A_b", "a:b");
    testDecode("a_x003a_b", "a:b");
    testDecode("a_x003s_b", "a_x003s_b");

    // validate
    testValidate("a:b", false);
    testValidate("@amount", false);
    testValidate("*body", false);
    testValidate("a?b", false);
    testValidate("oag:purchaseOrder", false);
    
    // allowables that remain the same
    testValidate("purchaseOrder", true);
    // "xml" is expected to fail validation even though the encode test lists it as unchanged.
    testValidate("xml", false);
    testValidate("xml:lang", false);

    // shape pattern variants for encoding "xml"
    testValidate("_xPort", false);
    testValidate("t_xPort", false);
  }
}
