package com.wm.util.template;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.token.EntityTable;
import com.wm.net.EncodeURL;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Trace;
import com.wm.util.coder.Codable;
import com.wm.util.xform.DateTimeDT;

import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Define a template token that represents a variable's value in the
 * template.
 * <p>
 * The format of an envvar in a template is as follows:<br>
 * <code>&lt;%envvar [ -args ...]%&gt;</code>
 */

public class ValueToken extends EmptyToken
{
  /**
   * <code>wmEncoding</code> value to designate that the value's
   * resolution should have no encoding applied (raw value)
   */
  public static final int NONE = 0;
  /**
   * <code>wmEncoding</code> value to designate that the value's
   * resolution should encoded using URL encoding
   */
  public static final int URL_ENCODE = 1;
  /**
   * <code>wmEncoding</code> value to designate that the value's
   * resolution should decoded using URL encoding
   */
  public static final int URL_DECODE = 2;
  /**
   * <code>wmEncoding</code> value to designate that the value's
   * resolution should encoded using Base64 encoding
   */
  public static final int BASE64_ENCODE = 3;
  /**
   * <code>wmEncoding</code> value to designate that the value's
   * resolution should decoded using Base64 encoding
   */
  public static final int BASE64_DECODE = 4;
  /**
   * <code>wmEncoding</code> value to designate that the value's
   * resolution should encoded using XML encoding
   */
  public static final int XML_ENCODE = 5;
  /**
   * <code>wmEncoding</code> value to designate that the value's
   * resolution should encoded using XML Attribute encoding
   */
  public static final int XML_ATTR_ENCODE = 8;
  /**
   * <code>wmEncoding</code> value to designate that the value's
   * resolution should decoded using XML encoding
   */
  public static final int XML_DECODE = 6;
  /**
   * <code>wmEncoding</code> value to designate that the value's
   * resolution should decoded using HTML encoding
   */
  public static final int HTML_DECODE = 7;
  /**
   * <code>wmEncoding</code> value to designate that the value's
   * resolution should encoded using Base64UTF8 encoding
   */
  public static final int B64UTF8_ENCODE = 9;
  /**
   * <code>wmEncoding</code> value to designate that the value's
   * resolution should decoded using Base64UTF8 encoding
   */
  public static final int B64UTF8_DECODE = 10;
  /**
   * <code>wmEncoding</code> value to designate that the value's
   * resolution should have Unicode encoding
   */
  public static final int UNICODE_ENCODE = 11;
  /**
   * <code>wmEncoding</code> value to designate that the value's
   * resolution should be quoted escaped for string in code
   */
  public static final int CODE_ENCODE = 12;
  /**
   * <code>wmEncoding</code> value to designate that the value's
   * resolution should be localized
   */
  public static final int LOCALIZE_ENCODE = 13;

  /**
   * Indexed by the wmEncoding constants, so the order must track their values: encode and decode
   * share a name, and slots 6 and 8 read "xml" and "xmlattr" because XML_DECODE is 6 and
   * XML_ATTR_ENCODE is 8.
   */
  public static final String[] ENCODING_NAME =
    { "none", "url", "url", "b64", "b64",
      "xml", "xml", "html", "xmlattr", "b64utf8", "b64utf8",
      "unicode", "code", "localize" };

  /** occurrance index of variable, starts from zero index */
  int index;

  /** name of variable to be substituted */
  String name;

  /** value to be substituted if variable value is null */
  String nullval;

  /** value to be substituted if variable value is empty */
  String emptyval;

  /** encoding mode to apply to substituted value */
  int wmEncoding;

  /**
   * Number of decimal places to the right of the implied decimal point.
   * Set together with {@link #decShow}.
   */
  int decShift;

  /**
   * Total number of decimal places to display/show.
   * Set together with {@link #decShift}.
   */
  int decShow;

  /**
   * Instantiate an envvar substitution expression with default values,
   * but specify the match string in the expression.
   */
  public ValueToken(String contents) 
  {
    // Only the match string is set here; the remaining fields start at Java defaults until init()
    // or processArg runs.
    super(contents);
  }
  
  /**
   * Instantiate an envvar substitution expression and explicitly
   * set all the settings.
   */
  public ValueToken(String name, int index, String nullval, String emptyval, int wmEncoding, int decShift, int decShow) 
  {
    this.name = name;
    this.index = index;
    this.nullval = nullval;
    this.emptyval = emptyval;
    this.wmEncoding = wmEncoding;
    this.decShift = decShift;
    this.decShow = decShow;
  }

  /**
   * Set all instance variables to their default values.
   */
  public void init() 
  {
    // decShift and decShow are not reset here, so a reused token keeps any earlier decimal(...)
    // setting.
    super.init();
    index = 0;
    nullval = null;
    emptyval = null;
    wmEncoding = NONE;
  }


  /**
   * Process an argument of the envvar substitution expression.
   * This is a delegated function from
   * {@link TemplateParser#parseArgs TemplateParser.parseArgs}.
   */
  public boolean processArg(String value, int loc) 
  {
    // The superclass receives the index field rather than loc; if it claims the argument, no
    // encoding or name handling happens.
    if (super.processArg(value,index)) 
    {
      return true;
    }
    if (value.equals("-urlencode")) 
    {
      wmEncoding = URL_ENCODE;
    } 
    else if (value.equals("-u")) 
    {
      wmEncoding = UNICODE_ENCODE;
    } 
    else if (value.equals("-code")) 
    {
      wmEncoding = CODE_ENCODE;
    } 
    else if (value.equals("-localize")) 
    {
      wmEncoding = LOCALIZE_ENCODE;
    } 
    else if (value.startsWith("encode(") && value.endsWith(")")) 
    {
      // Strips "encode(" (7 chars) and ")"; an unknown code inside leaves wmEncoding unchanged.
      String code=value.substring(7,value.length()-1); 
      if (code.equals("b64")) 
      {
        wmEncoding = BASE64_ENCODE;
      } 
      else if (code.equals("b64utf8")) 
      {
        wmEncoding = B64UTF8_ENCODE;
      } 
      else if (code.equals("url")) 
      {
        wmEncoding = URL_ENCODE;
      } 
      else if (code.equals("xmlattr")) 
      {
        wmEncoding = XML_ATTR_ENCODE;
      } 
      else if (code.equals("xml")) 
      {
        wmEncoding = XML_ENCODE;
      } 
      else if (code.equals("code"))
      {
        wmEncoding = CODE_ENCODE;
      }
    } 
    else if (value.startsWith("decode(") && value.endsWith(")")) 
    {
      // "decode(" is also 7 chars; an unrecognized code is silently ignored.
      String code=value.substring(7,value.length()-1);
      if (code.equals("b64")) 
      {
        wmEncoding = BASE64_DECODE;
      } 
      else if (code.equals("b64utf8")) 
      {
        wmEncoding = B64UTF8_DECODE;
      } 
      else if (code.equals("url")) 
      {
        wmEncoding = URL_DECODE;
      } 
      else if (code.equals("xml")) 
      {
        wmEncoding = XML_DECODE;
      } 
      else if (code.equals("html"))
      {
        wmEncoding = HTML_DECODE;
      }
    } 
    else if (value.startsWith("decimal(") && value.endsWith(")")) 
    {

      // "decimal(" is 8 chars; for example "decimal(2,2)" gives decShift 2 and decShow 2.
      String args=value.substring(8,value.length()-1);
      StringTokenizer st = new StringTokenizer(args,",");
      try 
      {
        // Both numbers are applied only when exactly two appear; a parse failure after decShift is
        // set leaves decShow at its old value.
        if( st.countTokens() == 2 ) 
        {
          decShift = Integer.parseInt(st.nextToken());
          decShow = Integer.parseInt(st.nextToken());
        }
      } 
      catch (Exception ex) 
      {
      }
    } 
    else if (value.indexOf("null=")==0 && value.length()>5) 
    {
      // A bare "null=" is not matched here and falls through to become the variable name.
      nullval =value.substring(5);
    } 
    else if (value.indexOf("empty=")==0 && value.length()>6) 
    {
      emptyval = value.substring(6);
      // An empty value also stands in for null unless null= was already given; a later null= still
      // overrides it.
      if (nullval == null) 
      {
        nullval = emptyval;
      }
    }
    else if (value.indexOf("index=")==0 && value.length()>6) 
    {
      // A non-numeric index throws NumberFormatException to the caller.
      index = Integer.parseInt(value.substring(6));
    } 
    else 
    {
      // Any argument not recognized above becomes the variable name, so the last such argument
      // wins.
      name = value;
    }
    return true;
  }

  /**
   * Have the expression attempt to resolve its value from the current
   * state of the reporter provided.<br></br>
   * Same as {@link #eval(Reporter, String)} with no encoding.
   * @see Reporter#get get
   */
  public void eval(Reporter r) 
  {
    eval(r, null);
  }

  /**
   * Have the expression attempt to resolve its value from the current
   * state of the reporter provided. If value is not found and
   * a nullval was provided, then this nullval will be substituted
   * for the <code>ValueEntry</code>.
   * @see Reporter#get get
   */
  public void eval(Reporter r, String encoding) 
  {
      Object o = null;
      if( name == null )
      {
          // With no variable name nothing is appended, apart from an optional debug log entry.
          if(JournalLogger.isLogEnabledDebugPlus(6, 11, JournalLogger.FAC_REPORTER))
          {
              JournalLogger.logDebugPlus(6, 11, JournalLogger.FAC_REPORTER, r.key);
          }
          return;
      }
      o = r.get(name);
      // if not found, try to get it from currentDoc
      if (o == null && r.currentCodable != null)
          o = ValuesEmulator.get(r.currentCodable, name); 
      // if still not found, see if name starts with a $, and if so, try to find dynamic token
      if (o == null) 
      {
          // The $date, $host and $lastmod names are consulted only when no value is found, and
          // they ignore nullval.
          if( name.equals("$date") )
              r.appendDate();
          else if( name.equals("$host") )
              r.appendHost();
          else if( name.equals("$lastmod") )
              r.appendLastMod();
          else if (nullval != null) 
              r.append(nullval);
      } 
      else
          eval(r,o, encoding);
  }


  public void eval(Reporter r, Object o, String encoding) 
  {
    // String[] is checked before Object[] because every String[] is also an Object[].
    if (o instanceof String[]) 
      evalStringArray(r, (String[])o, encoding);
    else if (o instanceof Object[]) 
      evalObjectArray(r, (Object[])o, encoding);
    else
      evalObject(r, o, encoding);
  }


  public void evalObject(Reporter r,Object o, String encoding) 
  {
      r.append(getEncoded(o,encoding));  
  }

  /**
   * Append a string to the reporter's output.
   * If expression specifies encoding, it is applied here.
   */
  public void evalString(Reporter r, String value, String encoding) 
  {
      r.append(getEncoded(value, encoding));  
  }

  /**
   * Resolve a string array value given by name on the reporter. If an
   * idx value was provided, then this will be used to determine which
   * element to use; if unspecified it defaults to 0.
   * If expression specifies encoding, it is applied here.
   */
  public void evalStringArray(Reporter r, String ary[], String encoding) 
  {
    // An index outside the array appends nothing, and nullval is not used.
    if (index >= 0 && index < ary.length) 
      evalString(r,ary[index], encoding);
  }


  /**
   * Resolve an object array value given by name on the reporter. If an
   * idx value was provided, then this will be used to determine which
   * element to use; if unspecified it defaults to 0.
   * If expression specifies encoding, it is applied here.
   */
  public void evalObjectArray(Reporter r, Object ary[], String encoding) 
  {
    if (index >= 0 && index < ary.length) 
    {
      Object o = ary[index];
      // Null elements append nothing rather than nullval.
      if (o != null) 
        evalString(r,o.toString(), encoding);
    }
  }

  /**
   * Returns the encoded string for the given object (string)
   */
  public String getEncoded(Object obj, String encoding) 
  {
    return getEncoded(obj, encoding, null);
  }
 
  /**
   * Returns the encoded string for the given object (string), with locale.
   * @param obj the object to be encoded.
   * @param encoding the encoding format.
   * @param locale the locale used for encoding the object.
   * @return the encoded object string.
   */
  public String getEncoded(Object obj, String encoding, Locale locale) 
  {
    String s = null;
    if (obj != null) 
    {
      if (obj instanceof String) 
        s = (String)obj;
      else 
        s = obj.toString(); 
    }
    String val = "";
    if (s != null) 
      val = s;
    // emptyval is checked first, so a null object with both values set gets emptyval;
    // whitespace-only strings count as empty.
    if (emptyval != null && val.trim().length() == 0) 
      val = emptyval;
    else if (nullval != null && s == null) 
      val = nullval;
    switch (wmEncoding) 
    {
    case URL_ENCODE:
      val = EncodeURL.encode(val);
      break;
    case URL_DECODE:
      val = EncodeURL.decode(val);
      break;
    case BASE64_ENCODE:
      val = Base64.encode(val);
      break;
    case BASE64_DECODE:
      val = Base64.decode(val);
      break;
    case XML_ENCODE:
      val = EntityTable.getXmlString(val, false);
      break;
    case XML_ATTR_ENCODE:
      val = EntityTable.getXmlString(val, true);
      break;
    case B64UTF8_ENCODE:
      val = Base64.encodeUTF8(val);
      break;
    case B64UTF8_DECODE:
      val = Base64.decodeUTF8(val);
      break;
    case UNICODE_ENCODE:
      val = EncUtil.encodeUnicode(val);
      break;
    // Puts a backslash in front of each double quote, single quote and backslash; the buffer
    // starts at twice the length, which is the worst case.
    case CODE_ENCODE:
      // so far we just patch ", ' and \ for generating Java code
      char[] arr=val.toCharArray();
      int arrLength=arr.length;
      StringBuffer sb=new StringBuffer(arrLength*2);
      for(int i=0;i<arrLength;i++) 
      {
        switch(arr[i]) 
        {
        case '\"':
        case '\'': 
        case '\\':
          sb.append('\\');
          break;
        default:
          ;
        }
        sb.append(arr[i]);
      }
      val = sb.toString();
      break;
    case LOCALIZE_ENCODE:
      // Only localize when an object was given.
      if (obj != null)
        val = displayObject(obj, locale);
      break;
    default:
      break;
    }
    // Shift/remove decimal places in number values.
    if (!(decShift==0 && decShow==0)) {
      try {
        Double d = new Double(val);
        double dd = d.doubleValue();
        if (decShift != 0) {
          // For example "12345" with decShift -2 gives 123.45.
          dd *= Math.pow(10.0, (double)decShift);
        }
        // NOTE:  Avoiding "1.0E7" awkward notation for large values;
        //        values of about 1.0E7 and above get a ".0" decimal position.
        if(Math.abs(dd) >= 9.9999995E06) {
          val = Long.toString((long)dd) + ".0";
        }
        else val = Double.toString(dd);
        int idx = val.indexOf('.');                
        if (decShow != 0) {
          // A positive decShow keeps that many digits after the point, e.g. "123.456" with 2 gives
          // "123.45"; this can run past the string length and throw, which is caught below. A
          // negative decShow cuts into the integer part.
          idx += (decShow>0 ? decShow+1 : decShow-1);
        } 
        // With decShow 0 the text is truncated at the point, giving an integer string.
        if (idx >=0) val = val.substring(0, idx);
      } catch (Exception ex) {
        if( JournalLogger.isLogEnabledDebugPlus(5, 12, JournalLogger.FAC_REPORTER) )
        {
          JournalLogger.logDebugPlus(5, 12, JournalLogger.FAC_REPORTER, ex);
        }
      }
    }        
    return val;
  }


  /**
   * Have the expression attempt to resolve its value from the current
   * state of the reporter provided, assuming the value is part of a
   * string loop.<br></br>
   * @see Reporter#get get
   */
  public void evalLoopValue(Reporter r, String encoding, String loopVar, boolean struct) 
  {
    Object v;
    if (name!=null) 
    {
      // First try name="id"
      v = r.get(name);
      // If <id> doesn't exist and struct, try looking for <key.id>
      if(v == null && struct) 
      {
        // For struct loops the current key's value is searched for the name as a field.
        Object keyValue = r.get(r.key);
        if(keyValue instanceof Codable) 
        {
          v =((Codable)keyValue).getValue(name);
        } 
        else if (keyValue instanceof IData)
          v = ValuesEmulator.get((IData) keyValue,name);
      }
    } 
    else if (struct)
    {
      // The key cursor is used only when it is positioned on the current key, which avoids a
      // second lookup.
      if (r.keyCursor != null && r.keyCursor.getKey().equals(r.key))
          v = r.keyCursor.getValue();
      else
          v = r.get(r.key);
    }
    else
    {
      v = r.get(loopVar);
    }
    
    if (v == null) 
    { 
      return;
    }    
    if(v instanceof String) 
    {
      r.append(getEncoded((String)v, encoding));
    } 
    else if (v instanceof String[]) 
    { 
      // Only append string if within array size
      if(r.INDEX < ((String[])v).length && r.INDEX>-1) 
        r.append(getEncoded(((String[])v)[r.INDEX], encoding));
    } 
    else if (v instanceof String[][]) 
    { 
      // Skip negative loop index
      if(r.INDEX>-1)
        eval( r, ((String[][])v)[r.INDEX], encoding);
    } 
    else if (v instanceof Integer) 
      r.append(String.valueOf(v));
    else if(v instanceof Object[]) {
      // Only append string if within array size
      if(r.INDEX < ((Object[])v).length && r.INDEX>-1) {
        Object q = ((Object[])v)[r.INDEX];
        if (q != null) {
          r.append(getEncoded(q, encoding, r.locale));
        }
      } 
    } else 
      r.append(getEncoded(v, encoding, r.locale));
  }

  /**
   * Returns the string representation of this object.  Objects of type
   * <b>Date</b> will be converted into a string based on the Locale provided
   * and the default date format from the server configuration.
   *
   * @param o the object to be represented by a string
   * @param locale the Locale to be used in the case of date representation
   * @return the string representation of the object
   */
  protected String displayObject(Object o, Locale locale)
  {
    if (locale == null)
      locale = Locale.getDefault();
      
    if (o instanceof String)
    {
      return (String)o;
    }
    if (o instanceof Date)
    {
      // The date format comes from the server property, falling back to Trace.DEFAULT_DATE_FORMAT.
      return DateTimeDT.convertDate((Date)o, Config.getProperty(
      		Trace.DEFAULT_DATE_FORMAT, "watt.server.dateStampFmt"), null, locale);
    }
    return o.toString();
  }

  public String getName()
  {
    return(this.name);
  }

  public int getIndex()
  {
    return(this.index);
  }

  public String getNullVal()
  {
    return(this.nullval);
  }

  public String getEmptyVal()
  {
    return(this.emptyval);
  }

  public int getEncoding()
  {
    return(this.wmEncoding);
  }

  /**
   * Obtain the decShift value.
   */
  public int getDecShift()
  {
    return(this.decShift);
  }

  /**
   * Obtain the decShow value.
   */
  public int getDecShow()
  {
    return(this.decShow);
  }
}
