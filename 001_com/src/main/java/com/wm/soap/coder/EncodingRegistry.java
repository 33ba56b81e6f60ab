package com.wm.soap.coder;

import com.wm.soap.coder.resources.SoapCoderExceptionBundle;
import com.wm.soap.encoding.IntegerCoder;
import com.wm.soap.encoding.StringCoder;
import com.wm.util.JournalLogger;
import com.wm.util.QName;

import java.util.Hashtable;

/**
 * This class is a registry of encoders, by QName and Java class
 * <p>
 *  EncodingRegistry acts as a registry, mapping encoders to QNames and Java Classes.  
 *  <p>
 *  The specific encoding styles register their own mappings by creating a new
 *  EncodingRegistry and adding the mappings they need.
 *
 */
public class EncodingRegistry
{
	/**
	 * mapping from Java Type to encoder
	 */
	Hashtable _javaCoders	=new Hashtable(11);

	/**
	 * mapping from Schema type to encoder
	 */
	Hashtable _schemaCoders	=new Hashtable(11);
	
	/**
	 * mapping from Java Type to Schema type
	 */
	Hashtable _javaType2SchemaTypes	=new Hashtable(11);

	/**
	 * create a new EncodingRegistry with no mappings
	 */
	EncodingRegistry()
	{	
	}

	/**
	 * get the encoder associated with this Schema type
	 * @param schemaType a QName representing a Schema type
	 * @return an encoder associated with that QName
	 */
	public ITypeCoder getTypeCoder(QName schemaType)
	{
		return (ITypeCoder)_schemaCoders.get(schemaType);
	}

	/**
	 * get the encoder associated with this Java type
	 * @param javaType a Java Class
	 * @return an encoder associated with that class
	 */
	public ITypeCoder getTypeCoder(Class javaType)
	{
		return (ITypeCoder)_javaCoders.get(javaType);
	}

	/**
	 * get the Schema type associated with this Java type
	 * 
	 * @param javaType a Java Class
	 * @return an QName associated with that class
	 */
	QName getSchemaType(Class javaType)
	{
		return (QName)_javaType2SchemaTypes.get(javaType);
	}

	/**
	 * register a new Java<->Schema mapping with this encoding style
	 * @param javaType Java Class
	 * @param schemaType QName representing a Schema type
	 * @param typeCoder an ITypeCoder associated with that Schema type
	 * @throws SoapCoderException if the Java type is already registered
	 */
	void register(Class javaType, QName schemaType, ITypeCoder typeCoder)
	throws SoapCoderException
	{
		// A Java type may map to one coder only; re-registering it, even with the same coder, is
		// an error.
		if(_javaCoders.containsKey(javaType))
		{
			throw new SoapCoderException(SoapCoderExceptionBundle.class, 
				SoapCoderExceptionBundle.DUPLICATE_JAVATYPE_CODER,"",javaType.toString());
		}

		// !!!: do we need to do anything with the coder?
		_javaCoders.put(javaType, typeCoder);
		// Only the Java-side tables are filled; the schema type's own coder needs a separate
		// register(QName, ITypeCoder) call.
		_javaType2SchemaTypes.put(javaType, schemaType);
	}

	/**
	 * register a new Schema type mapping with this EncodingRegistry
	 * @param schemaType QName representing a Schema type
	 * @param typeCoder an ITypeCoder associated with that Schema type
	 * @throws SoapCoderException if a different coder is already registered for the Schema type
	 */
	void register(QName schemaType, ITypeCoder typeCoder)
	throws SoapCoderException
	{
		ITypeCoder previous =(ITypeCoder)_schemaCoders.get(schemaType);

		// Registering the identical coder instance again is allowed and only logged; a different
		// instance for the same QName throws and leaves the existing entry in place.
		if(previous!=null)
		{
			if(previous != typeCoder)
			{
				// we are trying to register TWO different coders for the
				// same QName.  This is BAD
				JournalLogger.log(12,JournalLogger.FAC_CODER,JournalLogger.VERBOSE3, schemaType.toString());
				throw new SoapCoderException(SoapCoderExceptionBundle.class,
					SoapCoderExceptionBundle.DIFFERENT_SCHEMATYPE_CODER,"",schemaType.toString());
			}
			else
			{
				// we are re-registering the same coder for the same QName
				// this is OK, desirable in fact, but warn about it anyway
				JournalLogger.log(12,JournalLogger.FAC_CODER,JournalLogger.VERBOSE3, schemaType.toString());
			}
		}

		_schemaCoders.put(schemaType,typeCoder);
	}


	/**
	 * unregister a Java<->Schema mapping for this encoding style
	 * 
	 * @param javaType a Java Class
	 * @throws SoapCoderException if the Java type is not registered
	 */
	void unregister(Class javaType)
	throws SoapCoderException
	{
		if(_javaCoders.containsKey(javaType))
		{
			QName schemaType = getSchemaType(javaType);
			
			_javaCoders.remove(javaType);
			// Also drops the schema-type coder registered under the mapped QName, even if other
			// Java types share that QName.
			_schemaCoders.remove(schemaType);
			_javaType2SchemaTypes.remove(javaType);
			
		}
		else
		   throw new SoapCoderException(SoapCoderExceptionBundle.class, 
		   		SoapCoderExceptionBundle.UNREGISTERED_JAVA_TYPE,"",javaType.toString());
	}
		
	/**
	 * unregister a Schema type mapping for this encoding style
	 * 
	 * @param schemaType QName representing a Schema type
	 * @throws SoapCoderException if the Schema type is not registered
	 */
	void unregister(QName schemaType)
	throws SoapCoderException
	{
		if(_schemaCoders.containsKey(schemaType))
		{
			_schemaCoders.remove(schemaType);
		}
		else
		   throw new SoapCoderException(SoapCoderExceptionBundle.class, 
		   		SoapCoderExceptionBundle.UNREGISTERED_SCHEMA_TYPE,"",schemaType.toString());
	}

	/**
	 * get a text representation of this object, used
	 * for logging.  Prints out the three hashes
	 * @return a representation of this object
	 */
	public String toString()
	{
		return "JavaCoders: "+_javaCoders.toString()+"\n\n"
		+"schemaCoders: "+_schemaCoders.toString()+"\n\n"
		+"javaType2SchemaTypes: "+_javaType2SchemaTypes.toString();
	}

	/**
	 * for testing only.  puts 2 Java<->Schema bindings into the _schemaCoders
	 * hash, then attempts to insert 2 duplicates it to see what happens.  
	 * 
	 * @param args command line arguments
	 */
	public static void main(String[] args)
	{
		// Expected outcome: the first four registrations succeed; re-registering String.class
		// throws; q1 with a different coder throws; q1 with the same coder only logs.
		EncodingRegistry er = new EncodingRegistry();
		QName q1 = QName.create("foo","bar");
		QName q2 = QName.create("zap","splat");
		// The returned QName is discarded.
		QName.create("bang","boff");

		StringCoder sc = new StringCoder();
		IntegerCoder ic = new IntegerCoder();

		try
		{
			er.register(q1,sc);
			er.register(q2,ic);
			er.register(String.class,q1,sc);
			er.register(Integer.class,q2,ic);
		}
		catch (Exception e) { e.printStackTrace(); }

		try
		{
			er.register(String.class,q1,sc);
		}
		catch (Exception e) { e.printStackTrace(); }

		try
		{
			er.register(q1,ic);
		}
		catch (Exception e) { e.printStackTrace(); }

		try
		{
			er.register(q1,sc);
		}
		catch (Exception e) { e.printStackTrace(); }

	}
}
