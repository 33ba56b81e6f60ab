package com.wm.g11n.text;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;

/**
  LACECoder encodes strings that contain characters outside its set of
  unencoded characters. Such strings are compressed with a run length
  encoding of their UTF-16 bytes and then Base32-encoded behind the
  "lq--" prefix. Strings made only of unencoded characters are
  returned unchanged.<p>

  @see ACECoder
  @see Base32
*/

public class LACECoder extends ACECoder {
	
	/**
	 * Characters that do not require encoding.
	 */
	private CharSet unencodeChars;
	
	/**
	 * prefix marking an encoded string
	 */
	public final String prefix = "lq--";
	
	/**
	 * Default constructor.
	 */
	public LACECoder(){
		// default characters which are left unencoded
		unencodeChars = 
			new CharSet("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-");
		// Java mode is switched off to match coderHasJavaMode returning false.
		setJavaMode(false);
	}

	/**
	 * @return the display name of this coder
	 */
	public String getDisplayName()
	{
		return "LACE";
	}
	
	/**
	 * Encodes the string. If it consists only of unencoded characters,
	 * it is returned unchanged.
	 * @param incomingString the string to encode
	 * @return STRING the encoded string.
	 * @throws ParseException if the coder fails.
	 */
	public String encode(String incomingString)
		throws ParseException 
	{
		// the default set of unencoded characters is used only if none has been set
		if (unencodeChars == null)
			unencodeChars = new CharSet("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-");
		
		// Strings made only of unencoded characters pass through unchanged, so decode must leave
		// strings without the prefix unchanged too.
		if (unencodeChars.containsAll(incomingString))
			return incomingString;
		// compress returns null only for empty input.
		return prefix + Base32.encode(compress(incomingString));
	}
	
	/**
	 * Decodes a string produced by encode. Strings without the prefix
	 * are returned unchanged.
	 */
	public String decode(String encodedString)
		throws ParseException 
	{
		if(encodedString.startsWith(prefix))
		{
			// Only the part after "lq--" is Base32 text.
			return decompress(Base32.decode(encodedString.substring(prefix.length())));
		}
		else
		{
			return encodedString;
		}
		
	}

	/**
	 * This coder has no java mode.
	 */
	public boolean coderHasJavaMode()
	{
		return false;
	}
	
	/**
	 * @return the characters that are left unencoded
	 */
	public String getUnencodedChars()
	{
		return unencodeChars.toString();
	}
	
	/**
	 * adds a Character to the set of unencoded characters
	 * @param newIgnoreChar Character that should be left unencoded
	 */
	public void addUnencodedCharacter(Character newIgnoreChar)
	{
		unencodeChars.add(newIgnoreChar);
	}
	
	/**
	 * Replaces the set of unencoded characters.
	 * @param newIgnoreMeCharSet characters to be left unencoded
	 */
	public void setUnencodedChars(String newIgnoreMeCharSet)
	{
		unencodeChars.clear();
		unencodeChars.addAll(newIgnoreMeCharSet);
	}
		
	/**
Compresses a string to a byte array and returns the result
@param data string to compress
@return byte[] the compressed bytes, or null if the string is empty
@throws ParseException if the coder fails.
*/

private byte[] compress(String data) throws ParseException{

		// UTF-16 big-endian bytes of the string
		byte[] bytes = new byte[data.length()*2];
		try{
		int j=0;
		for(int i=0;i<data.length();i++){
			char thisUnicode = data.charAt(i);
			// Two bytes per char. Surrogate pairs are handled as two separate chars.
			bytes[j++] = (byte)((thisUnicode|0xFF)>>8); // high order byte
			bytes[j++] = (byte)(thisUnicode&0xFF); 
		}
		}
		catch(Exception e){throw new ParseException(e.toString(),0);}

		// reject strings that are too short
		if(bytes.length < 2)
				return null;
				
		// initialize destination of the compress process
		ByteArrayOutputStream baos =  new ByteArrayOutputStream(bytes.length-2);

		// Each run of characters with the same high byte is written as
		// <run length, high byte, low bytes of the run>
		int offset = 0; // position of the current high byte
		int runOffset = 1; // position of the next low byte to write
		
		// Each run costs 2 header bytes plus 1 byte per char, against 2 bytes per char raw. For
		// example, three chars sharing a high byte give 5 bytes instead of 6.
		while(offset<bytes.length){
				byte runValue = bytes[offset];
				
				int runLength = 1;
				offset+=2;
				while (offset < bytes.length && (bytes[offset] == runValue) && runLength < 127)
				{
					runLength++;
					offset+=2;
				}
				// A run length is written as one byte. decompress reads it back as a signed byte.
				baos.write(runLength);
				baos.write(runValue);
		// runOffset trails offset by one, so it picks the low bytes of exactly the chars in this
		// run.
		for(;runOffset<offset;runOffset+=2) baos.write(bytes[runOffset]);
		}
		// if nothing was saved, store the raw bytes behind a 0xFF marker
		if(baos.toByteArray().length > bytes.length){
			baos =  new ByteArrayOutputStream(bytes.length-1);
			baos.write(0xFF);
			baos.write(bytes,0,bytes.length);
		}
		return (baos.toByteArray());
	
}

/**
Decompresses a byte array into plain text and returns the result 
@param bytes the compressed bytes
@return string the decompressed string.
@throws ParseException if the coder fails.
*/

private String decompress(byte[] bytes)throws ParseException{

		// A single byte cannot hold a run header or a stored char.
		if(bytes.length == 1) throw new ParseException("failed in decompress step 1",0);
		// initialize destination of the decompress process
		ByteArrayOutputStream baos =  new ByteArrayOutputStream(bytes.length);

		if(bytes[0] == (byte) 0xFF) baos.write(bytes,1,bytes.length-1); // stored uncompressed
		else {
			for(int i=0;i<bytes.length;){
			byte runLength = bytes[i++];
			byte runChar = bytes[i++];
			// Each stored low byte is paired with the run's shared high byte, which rebuilds the
			// big-endian UTF-16 bytes.
			for(int j=i;j<(i+runLength);j++){baos.write(runChar); baos.write(bytes[j]);}
			i+=runLength;
			}
		}
		// "UnicodeBig" reads the bytes as UTF-16 and accepts a byte-order mark if one is present.
		try{return new String(baos.toByteArray(),"UnicodeBig");}
		catch(Exception e){throw new ParseException(e.toString(),0);}
		
	}
	
}
