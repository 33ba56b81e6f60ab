package com.wm.g11n.text;

import java.text.ParseException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PunycodeCoder extends ACECoder
{

  /** standard punycode parameter for the base. */
  static protected int base = 36;

  /** standard punycode parameter for the minimum value of a punycode variable length integer */
  static protected int tmin = 1;

  /** standard punycode parameter for the maximum value of a punycode variable length integer */
  static protected int tmax = 26;
  
  /** standard punycode parameter for the skew used in bias updates */
  static protected int skew = 38;

  /** standard punycode parameter for the damp factor used in bias updates */
  static protected int damp = 700;

  /** standard punycode parameter for the initial bias */
  static protected int initial_bias = 72;
  
  /** standard punycode parameter for the initial extended character value. */
  static protected int initial_n = 0;

  /** Value for the delimiter character in a punycode string. Generally it is a hyphen. But in Java it is changed to an underscore. */
  protected int delimiter = '-';
  
  protected final int java_delimiter = '_';

  /** String to signify that a given string is in punycode format. */
  private String signature;

  /** lists the characters that are left unencoded by the coder. */
  private CharSet unencodeChars;

  /** Holds the unencoded character list and the signature */
  private static ResourceBundle nxl_rb = ResourceBundle.getBundle("com.wm.g11n.resources.AceMessagesNXL");


  public PunycodeCoder()
  {
    // get the list of alpha-numeric unencoded characters from the resources
    try
    {
      // Both resource lookups sit in one try, so a missing key for either one drops both values
      // back to the built-in defaults below.
      unencodeChars = new CharSet(nxl_rb.getString("unencoded.characters"));
      signature = nxl_rb.getString("punycode.signature");

    } catch (MissingResourceException mre) 
    {
        // revert to the character set of a-z A-Z 0-9
        unencodeChars = new CharSet("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");
        // Used only outside Java mode; setJavaMode(true) replaces the signature with "pq__" and
        // never puts it back when Java mode is turned off again.
        signature = "pq--";
    }

    // Default Java mode to false
    setJavaMode(false);
  }

  public String getDisplayName()
  {
    return "Punycode";
  }

  public boolean isEncoded(String s)
  {
    // A string counts as encoded only when it has the signature and also decodes without a
    // ParseException.
    if ( !s.startsWith(signature) )
      return false;
    else
    {
      String d = null;

      try
      {
        d = decode(s);
      } catch (ParseException e)
      {
        return false;
      }
    }
    return true;
  }

  public String encode(String s) throws ParseException
  {
    return encode(s, true);
  }

  public String encode(String s, boolean force) throws ParseException
  {
    if(force){
      return punycode_encode(s);
    }else if(s.startsWith(signature)){
      try{
        String decoded = decode(s);
        return s;
      }catch(ParseException pe){
        return punycode_encode(s);
      }
    }else{
      return punycode_encode(s);
    }
  }
  
  public String decode(String s) throws ParseException
  {
     // In Java mode, input without the signature is returned as it is; outside Java mode every
     // input goes through punycode_decode.
     if(javaMode && s.startsWith(signature)){
      return punycode_decode(s);
     }else if(!javaMode){
      return punycode_decode(s);
     }else
      return s;

  }
 
  public boolean coderHasJavaMode(){
    return true;
  }
  /**
   * This method gets the string of characters (chars) that are not encoded by this coder. To change the string need to use
   *  the addUnencodedCharacter method.
   *
   * @return A String holding all characters NOT encoded by this coder, with each character being left in raw ASCII form.
   */
  public String getUnencodedChars()
  {
    return unencodeChars.toString();
  }

  /**
   * This method adds the specified character to the unencoded characters list. This is only allowed for single characters that are legal
   * ASCII chars.
   *
   * @param c the character to add to the unencoded character set.
   */
  public void addUnencodedCharacter(Character c)
  {
    unencodeChars.add(c);
  }

  /**
   * This method sets the list of unencoded characters for this coder.
   * WARNING: This will destroy the old list and update it with the new one. Non-ASCII chars are ignored.
   *
   * @param chars list of characters not to encode (therefore leave as is)
   */
  public void setUnencodedChars(String chars)
  {
    unencodeChars.clear();
    unencodeChars.addAll(chars);
  }

  /**
   * This method sets Java mode on to enable sending and receiving of encoded names that will properly work with an identifier in Java. If turned
   * on, all encoded strings will be created and interpreted as having Java mode functionality. Java mode turns the delimiter into an underscore
   * instead of a hyphen as punycode uses, and it adds a "pq__" to the front of every encoded string, to tell the coder to decode the string if it is
   * returned in that format.
   *
   * @param b whether to set Java mode on or not.
   */
  public void setJavaMode(boolean b)
  {
    javaMode = b;

    if ( javaMode )
    {
      delimiter = java_delimiter;
      signature = "pq__";
    }
    else
    {
      delimiter = '-';
    }
  }

  /**
   * This method gets the status of Java mode for this coder.
   *
   * @return A boolean of the current Java mode setting
   */
  public boolean getJavaMode()
  {
    return javaMode;
  }
  
  /** Returns true if the u char is a unencode char, false otherwise.
   * @param cp thecodepoint in range 0 - 10FFFF to check if should be encoded or not.
   */  
  private boolean isBasic(int cp)
  {
    // Code points above 0xFFFE are never basic, which keeps the cast to char from truncating them
    // into a different character.
    if(cp > 0xfffe)
      return false;
    else
      return unencodeChars.contains((char)cp);
  }
  
  
  /** Given the punycode digit, gives the position in the alphabet 
   * this is used to convert the punycode code in a character to the 
   * integer position in the Punycode digit alphabet.
   * @param c punycode decoding chat
   * @return the digit value; base if c is above 'z'
   */ 
  private int decodeDigit(int c)
  {
    // Digits '0'-'9' map to 26-35 and letters in either case to 0-25. For example '3' maps to 29.
    // Anything above 'z' yields base, which callers reject.
    if(c < ((int)'9' + 1))
        return c - ((int)'0' - 26);
    else if(c < ((int)'Z' + 1))
        return c - (int)'A';
    else if(c < ((int)'z' + 1))
        return c - (int)'a';
    else
        return base;
  }
  
  
  /** Takes a integer in the range 0-35 and returns the corresponding 
   * letter in the Punycode digit alphabet. Throws illegal argument exception. 
   * @param d integer in range 0-35 
   * @throws IllegalArgumentException
   */
  private int encodeDigit(int d)
  {
    if(d < 0)
      throw new IllegalArgumentException();
    if(d < 26)
        return d + (int)'a';
    else if(d < 36)
        return d + ((int)'0' - 26);
    else
        throw new IllegalArgumentException();
  }
  
  /** Adapt the bias according to the rules in section 3.4 of RFC 3492. 
   * @param delta The delta has already been calculated as a function (above) of the old state
   * and the new character; numChars is the total number of characters that have been handled, 
   * including the one just handled.
   * @param numChars the total number of characters that have been handled, 
   * includ the one just handled.
   * @param firstTime to change the math for this parameter
   * @return an integer value for the adapted bias
   */
  private int adapt(int delta, int numChars, boolean firstTime)
  {
    // The first adaptation divides by damp (700) and later ones by 2. For example delta 1400 on
    // the first call becomes 2.
    delta = firstTime ? delta/damp : delta/2;
    delta += delta/numChars;
   
    int k = 0;
    // The threshold is ((36-1)*26)/2 = 455. Each pass divides delta by 35 and adds 36 to k.
    while(delta > ((base-tmin)*tmax)/2){
      delta /= base-tmin;
      k = k + base;
    }
    return k + (((base-tmin+1)*delta)/(delta+skew));
  }

  /** Prepare surrogates takes an array of characters that may contain Unicode surrogate pairs and returns
   * an array of ints holding the encoded codepoint values. This is useful for the punycode because it makes the 
   * rest of the encoding algo easier if it deals with one large int value per char. 
   * 
   * @param chars the array of char's to de surrogate'ed
   * @return the int's array corresponding to the same code points
   */
  private int[] prepareSurrogates(char[] chars) throws IllegalArgumentException
  {
    int newChars[] = new int[chars.length];
    int index=0;
    
    for(int i=0;i < chars.length; i++){
      // A high surrogate followed by a low one becomes a single code point. An unpaired high
      // surrogate, or a lone low surrogate, passes through as its own value.
      if(chars[i]>='\uD800' && chars[i]<='\uDBFF'){
        if(i+1 >= chars.length){
          // High surrogate pair and no matching low surro. Treat as isolated surrogate
          newChars[index++] = (int)chars[i];
        }else if(chars[i+1]<='\uDFFF' && chars[i+1]>='\uDC00'){
          // High surrogate pair that has a matching low surrogate. Treat as surrogate pair.
          int cp = (((int)chars[i++]) - 0xd800)*1024 + (((int)chars[i])-0xdc00)+0x10000;
          if(cp > 0x10ffff)
            throw new IllegalArgumentException();
          newChars[index++] = cp;
        }else
          newChars[index++] = (int)chars[i];
      }else
        newChars[index++] = (int)chars[i];
    }
    // The result is trimmed to the number of code points, since each pair shrinks the count by
    // one.
    int[] ret = new int[index];
    for(int i=0;i<index;i++){
      ret[i] = newChars[i];
    }
    return ret;
  }
   
  /** Perform encoding according to the RFC 3492 6.3 algorithm. 
   * In Java mode the signature is put in front of the encoded string.
   * @param toEncode the String to encode to puny code
   * @return the encoded string 
   */
  private String punycode_encode(String toEncode) throws gParseException
  {
    int n = initial_n;
    int delta = 0;
    int h = 0;
    int bias = initial_bias;
     
    char[] cre = toEncode.toCharArray();

    int[] chars =  null;

    try{
      chars = prepareSurrogates(cre);
    }catch(IllegalArgumentException iae){
      // 11 reports a bad surrogate pair at offset 0.
      throw new gParseException(11, toEncode, 0);
    }
    // Handle the basic cpde points
    StringBuffer encodedString = new StringBuffer();
    // add basic code points to output
    for(int i=0;i<chars.length;i++){
      // Basic code points are copied first, in input order, and each one counts toward h.
      if(isBasic(chars[i])){
        encodedString.append((char)chars[i]);
        h++;
      }
    }
    // b is the number of basic code points copied and h counts all code points handled so far
    int b = h;
        
    // if b == len, no non basic characters so return entire string, no punycode, since no puny.
    if(b == chars.length)
      return encodedString.toString();
    
    // throw in ACE prefix if java mode
    if(javaMode)
      encodedString.insert(0, signature);

    // The delimiter is appended even when no basic code points were copied, so the output has the
    // form "[signature]-digits".
    encodedString.append((char)delimiter);

    while(h < chars.length){
    
      /* Find next n */
      int m = Integer.MAX_VALUE;
      
      // m is the smallest non-basic code point that is at least n, which is the next one to
      // insert.
      for(int j=0;j < chars.length;++j){
        if(chars[j] >= n && chars[j] < m && !isBasic(chars[j]))
          m = chars[j];
      }
      // increase delta to prepare space for inserting characters. Number of additional characters is (m-n)*(h+1)
      int incD = (m-n);
      // (m-n)*(h+1) can overflow int when the input is long; this step has no guard.
      incD *= (h+1);
      delta += incD;

      n = m;
 
      for(int j=0;j < chars.length;j++){
        // Each code point below n, and each basic one, moves the insertion position one step
        // further.
        if(chars[j] < n || isBasic(chars[j]))
           ++delta;
        if(chars[j] == n){
          int q = delta;
          for(int k=base;;k+=base){
            int t = 0;
            // The threshold t is clamped to the range [tmin, tmax], which is [1, 26] with the
            // default bias.
            if(k <= bias)
              t = tmin;
            else if(k >= bias + tmax){
              t = tmax;
            }else 
              t = k - bias;
            if(q < t)
              break;
           try{
             encodedString.append((char)encodeDigit(t + (q-t)%(base-t)));
           }catch(IllegalArgumentException iae){
              throw new gParseException(7, toEncode, encodedString.length() ); // 7 is overflow in punycode, 11 is bad surrogate pair
           }
           q = (q-t)/(base-t);
          }
          encodedString.append((char)encodeDigit(q));
          // The first non-basic insertion (h==b) uses the damp factor when adapting the bias.
          bias = adapt(delta, h+1, (h==b));
          delta = 0; 
          ++h;
        }
      }
      // This moves past the current n so that the search for the next m starts one code point
      // higher.
      ++delta;
      ++n;
    }
    return encodedString.toString();
  }

  /** Perform punycode decoding according to RFC section 6.2. No checking is performed to assure 
   * that the input string is a punycode encoded string.
   * In Java mode the signature is removed, if present.
   * 
   * @param decodeString encoded as punycode
   * @return decoded String.
   */
  private String punycode_decode(String decodeString) throws ParseException
  {
    ResourceBundle rb;
    try{
      rb = ResourceBundle.getBundle("com.wm.g11n.resources.AceMessages");
    
    int n = initial_n;
    int out = 0;
    int i = 0;
    int bias = initial_bias;
    
    StringBuffer outS = new StringBuffer();

    // In Java mode the signature is stripped, and input lacking it is returned undecoded.
    if(decodeString.startsWith(signature) && javaMode){
        decodeString = decodeString.substring(signature.length());
    }else if (javaMode)
        return decodeString;
        
    // The last delimiter separates the basic prefix from the digits. When no delimiter is present,
    // the input is returned as it is.
    int b = decodeString.lastIndexOf((char)delimiter);
    if(b > 0){
        outS.append(decodeString.substring(0, b));
        out = b;
    } else if(b < 0){
        return decodeString;
    } else
        out = 0;

    char[] punyc=decodeString.toCharArray();

    // A delimiter at index 0 means there is no basic prefix, and digits start at index 1.
    int in = b >= 0 ? b + 1 : 0;

    for(int cI=in;cI < punyc.length;++out){
      int oldI = i;
          
      int w = 1;
      for(int k=base; ; k+=base){
        int digit;
        int t;

      // Running out of input in the middle of a number raises the "overflow" error.
      if(cI >= punyc.length){
        throw new ParseException(rb.getString("overflow"), cI);
      }
      digit=decodeDigit((int)punyc[cI++]);
      if(digit >= base){
        throw new ParseException(rb.getString("base"), cI);
      }
      // This guards i + digit*w against exceeding Integer.MAX_VALUE.
      if(digit > (Integer.MAX_VALUE-i)/w){
        throw new ParseException(rb.getString("prange"), cI);
      }
      i += digit*w;
      if(k <= bias)
        t = tmin;
      else if(k >= bias + tmax)
        t = tmax;
      else t = k - bias;
      if(digit < t) 
        break;
      // This guards w*(base-t) against overflow before the next digit is read.
      if(w > Integer.MAX_VALUE/(base-t)){
        throw new ParseException(rb.getString("maxint"), cI);
      }
      w *= (base-t);
      }
      bias = adapt((i-oldI), out+1, (oldI==0));
      // i/(out+1) is how far n advances and i%(out+1) is the insert position. This check keeps n
      // from wrapping.
      if(i / (out+1) > Integer.MAX_VALUE - n){
        throw new ParseException(rb.getString("range"), cI);
      }else
        n += i / (out+1);
      i %= (out+1);
      // Values above 0xFFFF are inserted as two chars. The insertion index counts code points,
      // so it is mapped to a char offset and advances by one per code point.
      if(n > 0xFFFF){
        // convert to surrogate pairs
        int high = ((n - 0x10000) / 1024)+0xD800;
        int low = (n % 1024) + 0xDC00;
        int pos = outS.offsetByCodePoints(0, i++);
        outS.insert(pos, (char)high);
        outS.insert(pos + 1, (char)low);
      }else{
        outS.insert(outS.offsetByCodePoints(0, i++), (char)n);
      }
    }
    return outS.toString();

    } catch(MissingResourceException me)
    {

        // Without the message resources no detailed exception can be built, so report the input string instead
        ParseException e = new ParseException(decodeString, -1);
        e.fillInStackTrace();
        throw e;

    }
  }
}
