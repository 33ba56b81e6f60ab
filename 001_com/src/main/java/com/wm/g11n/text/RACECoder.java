package com.wm.g11n.text;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;

public class RACECoder extends ACECoder
{
  private CharSet unencodeChars = new CharSet("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-");
  public final String prefix = "bq--";

  public String getDisplayName()
  {
    return "RACE";
  }

  /**
   * Characters in the unencoded set, including those added through addUnencodedCharacter or
   * setUnencodedChars, are left as they are. Note that RACE has no java mode.
   */
  public String encode(String s) throws ParseException
  {
    // Input made only of unencoded characters is returned as it is, without the "bq--" prefix.
    if(unencodeChars.containsAll(s))
      return s;
    else
    {

      byte[] bytes = compress(s);
      return prefix + Base32.encode(bytes);

    }
  }

  public String decode(String s) throws ParseException
  {
    String newString;
    // remove ACE prefix
    if(s.startsWith(prefix))
    {
        // Only input that starts with "bq--" is decoded; anything else is returned unchanged.
        byte[] message = Base32.decode(s.substring(prefix.length()));
        newString = decompress(message);
    }
    else
        newString = s;

    return newString;
  }

    public boolean coderHasJavaMode()
    {
        return false;
    }

    public String getUnencodedChars()
    {
      // Before the first encode call, unencodeChars holds the default RACE set.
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

  private byte[] compress(String s) throws ParseException
  {

    // Each char takes two bytes, written high byte first.
    byte[] bytes = new byte[s.length()*2];

    try
    {

        int byteNum = 0;

        for(int x = 0; x < s.length(); x++)
        {
            int z = s.charAt(x);
            // (z|0xff)>>8 keeps the high byte of z, since OR-ing 0xff only changes bits that the
            // shift then discards.
            bytes[byteNum++] = (byte)((z|0xff)>>8);
            bytes[byteNum++] = (byte)((z&0xff));
        }

    } catch (Exception e) {
        throw new ParseException(e.toString(), 0);
    }

    // Empty input yields null.
    if(bytes.length < 2)
      return null;

    ByteArrayOutputStream bis = new ByteArrayOutputStream(bytes.length - 2);

    // best becomes the single non-zero high byte shared by all chars. If two different non-zero
    // high bytes appear, it is set to -1.
    byte best = bytes[0];
    boolean mixed = false;

    for(int i = 2; i < bytes.length; i = i+2)
    {
        if(best == bytes[i] || bytes[i] == 0 || best == bytes[i])
            continue;
        if(best == 0)
            best = bytes[i];
        else{
            best = (byte)-1;
            mixed = true;
            break;
        }
    }
    if(mixed)
    {
        // Mixed high bytes are written uncompressed after the marker byte -40.
        bis.write( (byte) -40);
        bis.write(bytes, 0, bytes.length);
        return bis.toByteArray();

    }
    else if(best >= -40 && best <= -36)
    {
        throw new ParseException("failed in compress step 4", 0);
    }
    else
        bis.write(best);
      
    // each byte [i] and byte[i + 1] make a ushort code point
    for(int x = 0; x < bytes.length; x = x +2)
    {
        byte p1 = bytes[x]; // first byte of a ushort
        byte p2 = bytes[x+1]; // second byte of ushort, aka low order byte
        
        // 0x0099 cannot be represented, because -103 after -1 marks an escaped 0xFF low byte.
        if(p1 == 0 && p2 == -103)
        {
            throw new ParseException("failed in compress step 5", 0);
        } else if(p1 == best && p2 != -1)
            bis.write(p2);
        else if(p1 == best && p2 == -1)
        {
            bis.write(p2);
            bis.write( (byte) -103);
        }
        else if( p1 == 0)
        {
            bis.write( (byte) -1);
            bis.write(p2);
        }
    }
    return bis.toByteArray();
  }

  private String decompress(byte[] inBytes) throws ParseException
  {

    // A single byte holds a header with no data, so it is rejected.
    if ( inBytes.length == 1)
    {
        throw new ParseException("failed in decompress step 1", 0);
    }
    
    ByteArrayOutputStream bis = new ByteArrayOutputStream(inBytes.length);


    byte best;

    if(inBytes[0] == -40)
    {
      // there is -40, now go read the regular unicode high byte low byte
      bis.write(inBytes, 1, inBytes.length - 1);

      byte[] unicodeBytes = bis.toByteArray();

      // The uncompressed form must contain whole 16-bit units.
      if( unicodeBytes.length % 2 != 0)
      {
          throw new ParseException("failed in decompress step 9", 0);
      }
      best = unicodeBytes[0];

      for(int i = 2; i < unicodeBytes.length; i = i+2)
      {
        if(best == unicodeBytes[i] || unicodeBytes[i] == 0 || best == unicodeBytes[i])
            continue;
        if(best == 0)
            best = unicodeBytes[i];
        else{
            best = (byte)-1;
            break;
        }
      }
      // The uncompressed form is accepted only when its high bytes vary, which is how compress
      // would have chosen it.
      if(best >= 0)
      {
          throw new ParseException("failed in decompress step 10", 0);
      }

      try
      {

        return new String(unicodeBytes, "UnicodeBig");
      } catch (Exception e)
      {
        throw new ParseException(e.toString(), 0);
      }
    }
    else
        best = inBytes[0];
    // walk through the compressed bytes and write out the high byte / low byte pairs
    for(int x = 1; x < inBytes.length; ++x)
    {
        byte p1 = inBytes[x];

        if(p1 == -1)
        {
            // A trailing -1 with no byte after it is truncated input.
            if ( x + 1 == inBytes.length)
            {
                throw new ParseException("failed in decompress step 5", 0);
            }

            x++;
            byte p2 = inBytes[x];

            // -1 followed by -103 restores best:0xFF, and any other byte after -1 restores
            // 00:byte.
            if(p2 == -103)
            {
                bis.write(best);
                bis.write((byte) -1);
            }
            else
            {
                bis.write((byte)0);
                bis.write(p2);
            }
        }
        else if(p1 == -103 && best == 0)
        {
            throw new ParseException("failed in decompress step 3", 0);
        }
        else
        {
            bis.write(best);
            bis.write(p1);
        }
    }
    byte[] unicodeBytes = bis.toByteArray();

    if( unicodeBytes.length % 2 != 0)
    {
        throw new ParseException("failed in decompress step 11", 0);
    }

    try
    {

        return new String(unicodeBytes, "UnicodeBig");
    } catch (Exception e)
    {
        throw new ParseException(e.toString(), 0);
    }
  }
}
