/*
 * Holds one shared table from encoding-style names to EncodingRegistry objects and builds its
 * content lazily. The first getEncodingRegistry call runs bootstrap, which fills one
 * EncodingRegistry from the static coder maps and files it under the SOAP 1.1 encoding namespace.
 * Coder instances are created by reflection from the simple class names in those maps and cached
 * by name, so each coder class yields one shared instance. createStyleEncoder and
 * createStyleDecoder pick the SOAP 1.1 encoder or decoder by matching the style Name; the decoder
 * path goes through current(), so asking for a SOAP 1.1 decoder also triggers bootstrap.
 */
package com.wm.soap.coder;

import com.wm.data.BasicData;
import com.wm.data.IData;
import com.wm.data.ISMemDataImpl;
import com.wm.data.MBoolean;
import com.wm.data.MByte;
import com.wm.data.MDouble;
import com.wm.data.MFloat;
import com.wm.data.MInteger;
import com.wm.data.MLong;
import com.wm.data.MShort;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.soap.coder.resources.SoapCoderExceptionBundle;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class encapsulates the static variables used by the encoding mechanism.
 *
 */
 public class EncodingStyles
{	

    private static final boolean debug = false;

    // DO THIS BETTER!!!
    Hashtable _styles;
    /**
     * Maps a simple coder class name such as "StringCoder" to the one ITypeCoder instance made for
     * it; filled only by getITypeCoder.
     */
    Hashtable typeCoderNames;

    // !!!: bogus
    static final EncodingStyles _es =new EncodingStyles();
    
    /**
     * Every caller gets the same instance, so styles registered through it are visible everywhere
     * in the process.
     */
    public static final EncodingStyles current()  
    {
      return _es;
    }        



    
    /**
     * a Name which represents the NO encoding style
     */
    static final Name NULL =Name.create("NULL");
    
    /**
     * a Name which represents the empty string as a namespace,
     * meaning "no claims".  this is used when the actual encoding
     * style has not been determined
     */
    static final Name NO_CLAIMS =Name.create("");
    	
    /**
     * use this to note whether or not the registry
     * has been bootstrapped.  We don't want to register all
     * encoders unless we absolutely have to
     */
    private boolean bootstrapped = false;
    

    /**
     * Create a new instance of EncodingStyles
     * There should only ever be one instance of this class
     */
    private EncodingStyles()
    {
        // DO THIS BETTER!!!
        _styles =new Hashtable(11);        
        // Left empty here; it fills as getITypeCoder first meets each coder name during bootstrap.
        typeCoderNames = new Hashtable();
    }

    /**
     * Rejects any second registration under a Name already present, even if the registry passed is
     * the same object; callers must unregister first to replace one.
     */
    void register(Name encodingStyle, EncodingRegistry encodingRegistry)
		throws SoapCoderException
	{
		// TBD: need to raise exception if encodingStyle previously registered to a DIFFERENT encoder
		if(_styles.containsKey(encodingStyle))
		{
		      throw new SoapCoderException(SoapCoderExceptionBundle.class,
		      	SoapCoderExceptionBundle.DUPLICATE_ENTRY,"",encodingStyle.toString());
		}
		_styles.put(encodingStyle, encodingRegistry);
	}

	/**
	 * Removing a Name that was never registered does nothing. Since bootstrap does not run again
	 * after its first pass, an unregistered SOAP 1.1 style stays gone and getEncodingRegistry then
	 * returns null for it.
	 */
	void unregister(Name encodingStyle)
	{
		_styles.remove(encodingStyle);
	}

	/**
	 * Returns null for any style without a registry; after bootstrap only the SOAP 1.1 encoding
	 * namespace has one unless more were registered.
	 */
	public EncodingRegistry getEncodingRegistry(Name encodingStyle)
	{
        // The flag is checked here and again inside the synchronized bootstrap, so concurrent
        // first calls build the registry only once.
        if(!this.bootstrapped) bootstrap();

        return (EncodingRegistry)_styles.get(encodingStyle);
	}

	/**
	 * Matches by reference identity, so only the SoapConstants Name object itself selects the SOAP
	 * 1.1 encoder; any other style yields null.
	 */
	static final StyleEncoder createStyleEncoder(Name encodingStyle,
			Writer writer,
			Context context)
	{	
		if (encodingStyle ==SoapConstants.SOAP_ENCODING_11_NS)	
		{
			return new Soap11Encoder(writer,context);
		}
		
		return null;
	}        
		
	/**
	 * Unlike the encoder factory, this one also covers the NULL and NO_CLAIMS names, returning a
	 * BogusDecoder built with no registry, and returns null for any other style.
	 */
	static final StyleDecoder createStyleDecoder(Name encodingStyle, Context context)
	{	
	  if (encodingStyle ==SoapConstants.SOAP_ENCODING_11_NS)  
	  {
		  // Going through current() here triggers bootstrap if it has not yet run, so the decoder
		  // receives the filled registry.
		  EncodingRegistry er = current().getEncodingRegistry(encodingStyle);
	    return new SOAP11Decoder(context, er);
	  }        
		
	  if (encodingStyle ==NULL || encodingStyle ==NO_CLAIMS)
      {	
        return new BogusDecoder(context, null);
	  }
		
	  return null;
	}        


    /**
     * Resolves a simple class name in the com.wm.soap.encoding package, instantiates it with its
     * no-argument constructor and caches the result. A cache hit returns the same object, which
     * lets EncodingRegistry accept repeated registrations of one QName with one coder name, since
     * it refuses only a different instance. If loading or instantiation fails, the stack trace is
     * printed, null is returned and nothing is cached, so a later call with that name tries again.
     */
    private ITypeCoder getITypeCoder (String typeCoderName) {
        ITypeCoder t = null;
        if (typeCoderNames.containsKey(typeCoderName))
            t = (ITypeCoder)(typeCoderNames.get(typeCoderName));
        else {
            try {
                Class thisClass = 
                    Class.forName ("com.wm.soap.encoding." + typeCoderName);
                t = (ITypeCoder) thisClass.newInstance();

                typeCoderNames.put (typeCoderName, t);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return t;
    } // getITypeCoder

    /**
     * Pairs of schema type name and coder class name, read two at a time by bootstrap and
     * registered under the October 2000 schema namespace.
     */
    private static final String[] coderMap_SCHEMA_OCTOBER_2000_NS = {
        "CDATA", "StringCoder",
        "ENTITIES", "StringCoder",
        "ENTITY", "StringCoder",
        "ID", "StringCoder",
        "IDREF", "StringCoder",
        "IDREFS", "StringCoder",
        "NCName", "StringCoder",
        "NMTOKEN", "StringCoder",
        "NMTOKENS", "StringCoder",
        "NOTATION", "StringCoder",
        "Name", "StringCoder",
        "QName", "StringCoder",
        "binary", "StringCoder",
        "boolean", "BooleanCoder",
        "byte", "ByteCoder",
        "century", "StringCoder",
        "date", "DateCoder",
        "decimal", "BigDecimalCoder",
        "double", "DoubleCoder",
        "float", "FloatCoder",
        "int", "IntegerCoder",
        "integer", "BigIntegerCoder",
        "language", "StringCoder",
        "long", "LongCoder",
        "month", "StringCoder",
        "negativeInteger", "BigIntegerCoder",
        "nonNegativeInteger", "BigIntegerCoder",
        "nonPositiveInteger", "BigIntegerCoder",
        "positiveInteger", "BigIntegerCoder",
        "recurringDate", "StringCoder",
        "recurringDay", "StringCoder",
        "recurringDuration", "StringCoder",
        "short", "ShortCoder",
        "string", "StringCoder",
        "time", "TimeCoder",
        "timeDuration", "StringCoder",
        "timeInstant", "StringCoder",
        "timePeriod", "StringCoder",
        "token", "StringCoder",
        "unsignedByte", "ShortCoder",
        "unsignedInt", "LongCoder",
        "unsignedLong", "BigIntegerCoder",
        "unsignedShort", "IntegerCoder",
        "uriReference", "StringCoder",
        "year", "StringCoder",
        "anyList", "StringCoder",
        "anyUnion", "StringCoder",
    }; 



    /**
     * Same pair layout as the October map, registered by bootstrap under both the April 2000
     * schema namespace and the SOAP 1.1 encoding namespace.
     */
    private static final String [] coderMap_SCHEMA_APRIL_2000_NS = {
        "ENTITIES", "StringCoder",
        "ENTITY", "StringCoder",
        "ID", "StringCoder",
        "IDREF", "StringCoder",
        "IDREFS", "StringCoder",
        "NCName", "StringCoder",
        "NMTOKEN", "StringCoder",
        "NMTOKENS", "StringCoder",
        "NOTATION", "StringCoder",
        "Name", "StringCoder",
        "QName", "StringCoder",
        "binary", "StringCoder",
        "boolean", "BooleanCoder",
        "byte", "ByteCoder",
        "century", "StringCoder",
        "date", "DateCoder",
        "decimal", "BigDecimalCoder",
        "double", "DoubleCoder",
        "float", "FloatCoder",
        "int", "IntegerCoder",
        "integer", "BigIntegerCoder",
        "language", "StringCoder",
        "long", "LongCoder",
        "month", "StringCoder",
        "negativeInteger", "BigIntegerCoder",
        "nonNegativeInteger", "BigIntegerCoder",
        "nonPositiveInteger", "BigIntegerCoder",
        "positiveInteger", "BigIntegerCoder",
        "recurringDate", "StringCoder",
        "recurringDay", "StringCoder",
        "recurringDuration", "StringCoder",
        "short", "ShortCoder",
        "string", "StringCoder",
        "time", "TimeCoder",
        "timeDuration", "StringCoder",
        "timeInstant", "StringCoder",
        "timePeriod", "StringCoder",
        "unsignedByte", "ShortCoder",
        "unsignedInt", "LongCoder",
        "unsignedLong", "BigIntegerCoder",
        "unsignedShort", "IntegerCoder",
        "uriReference", "StringCoder",
        "year", "StringCoder",
    }; 

    /**
     * Same pair layout, registered under the SCHEMA_10 namespace; these entries set which coder
     * decodes each schema type there, including dateTime.
     */
    private static final String [] coderMap_SCHEMA_10_NS = {
        "ENTITIES", "StringCoder",
        "ENTITY", "StringCoder",
        "ID", "StringCoder",
        "IDREF", "StringCoder",
        "IDREFS", "StringCoder",
        "NCName", "StringCoder",
        "NMTOKEN", "StringCoder",
        "NMTOKENS", "StringCoder",
        "NOTATION", "StringCoder",
        "Name", "StringCoder",
        "anyURI", "StringCoder",
        "base64Binary", "StringCoder",
        "boolean", "BooleanCoder",
        "byte", "ByteCoder",
        "date", "DateCoder",
        "dateTime", "ISO8601DateTimeCoder",
        "decimal", "BigDecimalCoder",
        "double", "DoubleCoder",
        "duration", "StringCoder",
        "float", "FloatCoder",
        "gDay", "StringCoder",
        "gMonth", "StringCoder",
        "gMonthDay", "StringCoder",
        "gYear", "StringCoder",
        "gYearMonth", "StringCoder",
        "hexBinary", "HexBinaryCoder",
        "int", "IntegerCoder",
        "integer", "BigIntegerCoder",
        "language", "StringCoder",
        "long", "LongCoder",
        "negativeInteger", "BigIntegerCoder",
        "nonNegativeInteger", "BigIntegerCoder",
        "nonPositiveInteger", "BigIntegerCoder",
        "normalizedString", "StringCoder",
        "positiveInteger", "BigIntegerCoder",
        "QName", "QNameCoder",
        "short", "ShortCoder",
        "string", "StringCoder",
        "time", "TimeCoder",
        "token", "StringCoder",
        "unsignedByte", "ShortCoder",
        "unsignedInt", "LongCoder",
        "unsignedLong", "BigIntegerCoder",
        "unsignedShort", "IntegerCoder",
        "anyList", "StringCoder",
        "anyUnion", "StringCoder",
    }; 

    /**
     * Triples of Java class, SCHEMA_10 type name and coder class name. These give only Java-class
     * mappings, since EncodingRegistry.register with a class does not touch the schema-type table,
     * so Date and GregorianCalendar can both point at dateTime with different coders.
     */
    private static final Object [] coderMap_JavaTypes = {
        BigDecimal.class, "decimal", "BigDecimalCoder",
        BigInteger.class, "integer", "BigIntegerCoder",
        Boolean.class, "boolean", "BooleanCoder",
        Byte.class, "byte", "ByteCoder",
        Date.class, "dateTime", "ISO8601DateTimeCoder",
        Double.class, "double", "DoubleCoder",
        Float.class, "float", "FloatCoder",
        Integer.class, "int", "IntegerCoder",
        Long.class, "long", "LongCoder",
        QName.class, "QName", "QNameCoder",
        Short.class, "short", "ShortCoder",
        String.class, "string", "StringCoder",
        GregorianCalendar.class, "dateTime", "DateTimeCoder",
        MBoolean.class, "boolean", "BooleanCoder",
        MByte.class, "byte", "ByteCoder",
        MDouble.class, "double", "DoubleCoder",
        MFloat.class, "float", "FloatCoder",
        MInteger.class, "int", "IntegerCoder",
        MLong.class, "long", "LongCoder",
        MShort.class, "short", "ShortCoder"
    };

    /**
     * Triples like the simple Java map, but their type names live in the WEBM_SOAP_NS namespace
     * and bootstrap registers each one both by class and by QName. The four data-related classes
     * share the "data" QName and one BasicDataCoder instance.
     */
    private static final Object [] coderMap_ComplexJavaTypes = {
        ISMemDataImpl.class, "data", "BasicDataCoder",
        BasicData.class, "data", "BasicDataCoder",
        Values.class, "data", "BasicDataCoder",
        IData.class, "data", "BasicDataCoder",
        Vector.class, "Vector", "VectorCoder",
        Hashtable.class, "Hashtable", "HashtableCoder",
        Document.class, "xml-1.0-Document", "DocumentCoder",
        ElementNode.class, "xml-1.0-Element", "ElementNodeCoder"


    };
    
    /**
     * convenience method which adds all known Java<->Wire mappings to the
     * EncodingRegistry
     */

    private synchronized void bootstrap ()
    {
    	// don't do this twice!
    	if(this.bootstrapped) return;
    	
    	// create a new EncodingRegistry to contain the mappings
    	EncodingRegistry er = new EncodingRegistry();

        int counter = 0;

        // register everything necessary:

        try {
            // stuff in JavaTypes, register as
            // simpleType:
            //   qname = SCHEMA_10, <map ncname>
            //   encoder = <map coder>

            for (int i=0; i < coderMap_JavaTypes.length-2; i += 3)
            {
                // get types from the map:
                er.register ((Class)coderMap_JavaTypes[i],
                        QName.create (SoapConstants.SCHEMA_10_NS, Name.create((String) coderMap_JavaTypes[i+1])),
                        this.getITypeCoder((String) coderMap_JavaTypes[i+2])
                        );
                counter++;
            }
            
            
            // stuff in ComplexJavaTypes

            // complexType:
            //   qname = WEBM_SOAP_NS, <map ncname>
            //   javaclass = <map class>
            //   encoder = <map coder>

            for (int i=0; i < coderMap_ComplexJavaTypes.length-2; i += 3)
            {                
                // first register ncname @ SOAP, to get Java Type coders right.                
                Name n = Name.create((String) coderMap_ComplexJavaTypes[i+1]);
                // Each complex type name is qualified with WEBM_SOAP_NS, not the schema namespace
                // used for the simple Java types.
                QName q = QName.create(SoapConstants.WEBM_SOAP_NS, n);
                ITypeCoder it = this.getITypeCoder((String) coderMap_ComplexJavaTypes[i+2]);
                Class c = (Class) coderMap_ComplexJavaTypes[i]; 

                // Both registrations take the same cached coder, so the repeated "data" QName from
                // the four data classes passes EncodingRegistry's duplicate check.
                er.register (c, q, it);

                // now register the schema type itself
                er.register (q, it);

                counter++;
            }

         /**
           * add the WebMethods specific semantic specification for a Java object of type byte[].
           * The goal here is to describe a byte[] as an opaque base-sixty-four encoded string.
           */
              Name n = Name.create("base64");
              // byte[] is tied to a base64 name in the DEFAULT_ENCODING_STYLE namespace and to
              // Base64Coder, by class and by QName.
              QName q = QName.create(SoapConstants.DEFAULT_ENCODING_STYLE, n);
              ITypeCoder it = this.getITypeCoder("Base64Coder");
              er.register (byte[].class, q, it);
              // now register the schema type itself
              er.register (q, it);
                counter++;




            // do anyType: java.lang.Object <-> SCHEMA_10, anyType
            n = Name.create("anyType");
            // java.lang.Object maps to SCHEMA_10 anyType with ObjectCoder, so anyType is
            // registered by QName here rather than from the SCHEMA_10 map, which has no such
            // entry.
            q = QName.create(SoapConstants.SCHEMA_10_NS, n);
            it = this.getITypeCoder("ObjectCoder");
            er.register (java.lang.Object.class, q, it);
            // now register the schema type itself
            er.register (q, it);
            counter++;
            
            // stuff in coderMap_SCHEMA_10:
            // simpleType:
            //   qname = SCHEMA_10, <map ncname>
            //   coder = <map coder>
            
            for (int i=0; i < coderMap_SCHEMA_10_NS.length-1; i += 2)
            {
                // With the bound length-1 and a step of two, an array of 2n strings gives i = 0,
                // 2, …, 2n-2, so each pair is read once and i+1 stays in range.
                er.register (QName.create(SoapConstants.SCHEMA_10_NS,
                                          Name.create(coderMap_SCHEMA_10_NS[i])),
                             this.getITypeCoder(coderMap_SCHEMA_10_NS[i+1])
                             );
                counter++;
            }

            // stuff in coderMap_SCHEMA_OCTOBER_2000_NS:
            // simpleType:
            //   qname = SCHEMA_OCTOBER_2000_NS, <map ncname>
            //   coder = <map coder>
        
            for (int i=0; i < coderMap_SCHEMA_OCTOBER_2000_NS.length-1; i += 2)
            {
                // These names sit in their own namespace, so entries that repeat SCHEMA_10 names
                // such as "int" do not collide with it in the registry.
                er.register (QName.create(SoapConstants.SCHEMA_OCTOBER_2000_NS,
                                          Name.create(coderMap_SCHEMA_OCTOBER_2000_NS[i])
                                          ),
                             this.getITypeCoder(coderMap_SCHEMA_OCTOBER_2000_NS[i+1]));

                counter++;        
            }

            // stuff in coderMap_SCHEMA_APRIL_2000_NS:
            // simpleType:
            //   qname = SCHEMA_APRIL_2000_NS, <map ncname>
            //   qname = SOAP_ENCODING_11_NS, <map ncname>
            //   coder = <map coder>
            
            for (int i=0; i < coderMap_SCHEMA_APRIL_2000_NS.length-1; i += 2)
            {
                // Each April 2000 entry is registered twice, once per namespace, with the same
                // cached coder instance.
                er.register (QName.create(SoapConstants.SCHEMA_APRIL_2000_NS,
                                          Name.create(coderMap_SCHEMA_APRIL_2000_NS[i])
                                          ),
                             this.getITypeCoder(coderMap_SCHEMA_APRIL_2000_NS[i+1]));

                er.register (QName.create(SoapConstants.SOAP_ENCODING_11_NS,
                                          Name.create(coderMap_SCHEMA_APRIL_2000_NS[i])
                                          ),
                             this.getITypeCoder(coderMap_SCHEMA_APRIL_2000_NS[i+1]));


                counter++;        
            }


        } catch (Exception ex) {
            // Any exception thrown by a registration above ends the remaining registrations at
            // that point; whatever was registered before it stays in the registry that is stored
            // below.
            JournalLogger.log(14,JournalLogger.FAC_CODER,JournalLogger.WARNING);
        }

        // !!!!!!: !!!!!: DO SOMETHING NICER!!!
        
        // add the encoder to the styles list:
        try
        {
          // Stores the registry even if the loops stopped early. A registry already stored under
          // this name makes register throw, which is logged here.
          this.register(SoapConstants.SOAP_ENCODING_11_NS, er);
        } catch (Exception ex)
        {
          JournalLogger.log(14,JournalLogger.FAC_CODER,JournalLogger.WARNING);
        }
        // Set after both try blocks whatever their outcome, so a failed bootstrap is never
        // retried.
        this.bootstrapped=true;
    }

	
	/**
	 * Exercises the duplicate check: the first call bootstraps and stores the SOAP 1.1 registry,
	 * so registering it again under the same name throws and the exception is printed.
	 */
	public static void main(String[] args)
	{
		EncodingStyles es = EncodingStyles.current();

		// I have to actually access the EncodingRegistry here or it won't be instantiated/bootstrapped
		EncodingRegistry er = es.getEncodingRegistry(SoapConstants.SOAP_ENCODING_11_NS);
		try
		{
			es.register(SoapConstants.SOAP_ENCODING_11_NS,er);
		}
		catch (Exception e) { e.printStackTrace(); }
	}	
}
