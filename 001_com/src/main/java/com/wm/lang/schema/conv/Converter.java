/*
 * Turns compiled XML schemas into namespace document records. The public entry points either
 * compile XSD or DTD source first, returning the compile result early when it fails, or take
 * compiled NSSchema arrays, and all of them reach _internalConvert. That method fills a Context,
 * creates an open top-level record, finds the root element or, for the FromType variants, the
 * named complex or simple type, and builds fields with the shared CONTRACTOR. On success formalize
 * registers every record the context collected, and the wsdl variants merge into existing records.
 * On failure or an exception the schemas are deleted from the namespace.
 */
package com.wm.lang.schema.conv;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.conv.resources.ConverterMessageBundle;
import com.wm.lang.schema.gen.DTDCompiler;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

public class Converter {
  static final boolean debug = false;
  static final boolean debug2 = false;
  static final boolean debug3 = false;

  /**
   * Prefix for the schema node the compilers create. For recordName "Order" under interface
   * ifcName, the schema node's local name is schema_Order, while the top-level record itself keeps
   * the plain name Order.
   */
  static final String NODE_PREFIX = "schema_";
  /**
   * One builder shared by every conversion call. It is passed to createRecord for root elements
   * and complex types.
   */
  static final Builder CONTRACTOR = Contractor.create();
  /**
   * A String-typed null passed for absent String arguments such as the part name, so a field keeps
   * its element or type name.
   */
  static final String nullString = null;

  public static final String NS_RECORDS = "NSRECORDS";

  /**
   * Convenience overload with no part name and no NCName decoding of the part name.
   */
  public static final Values convert(Namespace ns, NSPackage pkg,
		    String ifcName, String recordName, String attrPrefix,
		    IData[] xsdArray, QName rootElement, boolean dbgFlag,
		    Locale locale) throws WMDocumentException,
					       IOException, Exception
  {
    return
	    convert(ns, pkg, ifcName, recordName, nullString, attrPrefix, xsdArray, rootElement, dbgFlag, locale, false);
  }

  /**
   * Same as the overload above, but with the JVM default locale.
   */
  public static final Values convert(Namespace ns, NSPackage pkg,
		    String ifcName, String recordName, String attrPrefix,
		    IData[] xsdArray, QName rootElement, boolean dbgFlag)
		    throws WMDocumentException, IOException, Exception
  {
    return
	    convert(ns, pkg, ifcName, recordName, nullString, attrPrefix, xsdArray, rootElement, dbgFlag, Locale.getDefault(), false);
  }

  /**
   * Compiles xsdArray into schemas named after recordName, then converts them with genFromType and
   * merge both false. The compiler's own result Values is returned, extended with the conversion
   * output.
   */
  public static final Values convert(Namespace ns, NSPackage pkg, String ifcName, String recordName, String partName, String attrPrefix, IData[] xsdArray, QName rootElement, boolean dbgFlag, Locale locale, boolean useNCName)
          throws WMDocumentException,
                 IOException, Exception
  {
    // compile schemas
    Values result = XSDCompiler.compile(ns, pkg,
            NSName.create(ifcName, NODE_PREFIX + recordName), xsdArray,
            false, dbgFlag, true, locale);
    boolean successful = result.getBoolean("isSuccessful");
    // On compile errors no conversion runs. schemaArray is dropped, so the returned Values carries
    // only the compiler's status and messages.
    if (!successful) {
      // compile errors reported to the caller
      result.remove("schemaArray");
      return result;
    }
    // get the array of created schemas
    NSSchema[] schemas = (NSSchema[])result.get("schemaArray");
    // The schema objects are kept locally and removed from the result, so they are not handed back
    // to the caller with it.
    result.remove("schemaArray");
    // generate records
    Values convResult = _convert(ns, pkg, ifcName, recordName, partName,
            attrPrefix, schemas, rootElement, locale, useNCName);
    // Adds the conversion's keys (isSuccessful, errors and prefix pairs) into the compile result
    // that is returned.
    result.copyFrom(convResult);
    return result;
  }

  /**
   * Converts already compiled schemas, rooting the records at an element. Nothing is compiled
   * here.
   */
  public static final Values convert(Namespace ns, NSPackage pkg, String ifcName, String recordName, String partName, String attrPrefix, NSSchema[] schemas, QName rootElement, boolean dbgFlag, Locale locale, boolean useNCName)
          throws WMDocumentException,
                 IOException, Exception {
	  return _convert(ns, pkg, ifcName, recordName, partName, attrPrefix, schemas, rootElement, locale, useNCName);
  }

  /**
   * Like the overload above, except that generated records whose names are already taken are
   * merged into the existing record instead of being reported as CONV-002 duplicates.
   */
  public static final Values wsdlConvert(Namespace ns, NSPackage pkg, String ifcName, String recordName, String partName, String attrPrefix, NSSchema[] schemas, QName rootElement, boolean dbgFlag, Locale locale, boolean useNCName)
          throws WMDocumentException,
                 IOException, Exception {
	  return _wsdlConvert(ns, pkg, ifcName, recordName, partName, attrPrefix, schemas, rootElement, locale, false, useNCName);
  }

  /**
   * Treats rootElement as the name of a complex or simple type rather than an element, with no
   * part name and no NCName decoding.
   */
  public static final Values convertFromType(Namespace ns, NSPackage pkg,
		    String ifcName, String recordName, String attrPrefix,
		    IData[] xsdArray, QName rootElement, boolean dbgFlag,
		    Locale locale) throws WMDocumentException,
					       IOException, Exception
  {
    return convertFromType(ns, pkg, ifcName, recordName, nullString, attrPrefix, xsdArray, rootElement, dbgFlag, locale, false);
  }

		/**
		 * Same compile-then-convert sequence as the element-based XSD overload, but with
		 * genFromType true.
		 */
		public static final Values convertFromType(Namespace ns, NSPackage pkg,
		    String ifcName, String recordName, String partName, String attrPrefix,
		    IData[] xsdArray, QName rootElement, boolean dbgFlag,
		    Locale locale, boolean useNCName) throws WMDocumentException,
					       IOException, Exception
  {
    // compile schemas
    Values result = XSDCompiler.compile(ns, pkg,
				NSName.create(ifcName, NODE_PREFIX + recordName),
				xsdArray, false, dbgFlag, true, locale);
    boolean successful = result.getBoolean("isSuccessful");
		if (!successful) {
			// compile errors are reported to the caller
      result.remove("schemaArray");
			return result;
		}
    // get the array of created schemas
		NSSchema[] schemas = (NSSchema[])result.get("schemaArray");
    result.remove("schemaArray");
    // generate records
    Values convResult = _convert(ns, pkg, ifcName, recordName, partName, attrPrefix, schemas, rootElement, locale, true, useNCName);
    result.copyFrom(convResult);
		return result;
  }

		/**
		 * Type-based conversion of compiled schemas, without merging.
		 */
		public static final Values convertFromType(Namespace ns, NSPackage pkg, String ifcName, String recordName, String partName, String attrPrefix, NSSchema[] schemas, QName rootElement, boolean dbgFlag, Locale locale, boolean useNCName)
		    throws WMDocumentException, IOException, Exception {
			return _convert(ns, pkg, ifcName, recordName, partName, attrPrefix, schemas, rootElement, locale, true, useNCName);
		}

		/**
		 * Type-based conversion that merges name clashes into existing records.
		 */
		public static final Values wsdlConvertFromType(Namespace ns, NSPackage pkg, String ifcName, String recordName, String partName, String attrPrefix, NSSchema[] schemas, QName rootElement, boolean dbgFlag, Locale locale, boolean useNCName)
		    throws WMDocumentException, IOException, Exception {
			return _wsdlConvert(ns, pkg, ifcName, recordName, partName, attrPrefix, schemas, rootElement, locale, true, useNCName);
		}

		 /**
		  * DTD variant using the JVM default locale.
		  */
		 public static final Values convert(Namespace ns, NSPackage pkg,
		    String ifcName, String recordName, String attrPrefix,
		    String dtdString, QName rootElement) throws
			    IOException, WMDocumentException, Exception
  {
    return convert(ns, pkg, ifcName, recordName, attrPrefix, dtdString, rootElement, Locale.getDefault());
  }

  /**
   * Compiles the DTD text into schemas, then converts from the root element with no part name and
   * no NCName decoding.
   */
  public static final Values convert(Namespace ns, NSPackage pkg,
		    String ifcName, String recordName, String attrPrefix,
		    String dtdString, QName rootElement, Locale locale) throws
			    IOException, WMDocumentException, Exception
  {
		// compile schemas
		Values result = DTDCompiler.compile(ns, pkg,
						    NSName.create(ifcName, NODE_PREFIX + recordName),
						    nullString, dtdString, false, true,
              locale);
    boolean successful = result.getBoolean("isSuccessful");
		if (!successful) {
      result.remove("schemaArray");
			return result;
		}
    // get the array of schemas created
		NSSchema[] schemas = (NSSchema[])result.get("schemaArray");
    result.remove("schemaArray");
    // generate records
		Values convResult = _convert(ns, pkg, ifcName, recordName, nullString, attrPrefix,
						schemas, rootElement, locale, false);
    result.copyFrom(convResult);
    return result;
  }

  /**
   * Element-based conversion of compiled schemas with no part name.
   */
  public static final Values convert(Namespace ns, NSPackage pkg,
		    String ifcName, String recordName, String attrPrefix, NSSchema[] schemas,
		    QName rootElement, Locale locale) throws Exception
  {
    return _convert(ns, pkg, ifcName, recordName, nullString, attrPrefix, schemas, rootElement, locale, false);
  }

  /**
   * With genFromType false, the root is looked up as an element.
   */
  private static final Values _convert(Namespace ns, NSPackage pkg,
		    String ifcName, String recordName, String partName,
		    String attrPrefix, NSSchema[] schemas,
		    QName rootElement, Locale locale, boolean useNCName) throws Exception  {
	return _convert(ns, pkg, ifcName, recordName, partName, attrPrefix, schemas, rootElement, locale, false, useNCName);
  }

  /**
   * Matched by reference against each base type in a complex type's hierarchy to detect
   * SOAP-encoded arrays.
   */
  static final QName SOAP_ARRAY = QName.create("http://schemas.xmlsoap.org/soap/encoding/", "Array");
  /**
   * Used when the complex type has no recorded type hierarchy: an arrayType attribute on the type
   * then marks it as a SOAP array.
   */
  static final QName SOAP_ARRAY_TYPE = QName.create("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");

  private static final Values _convert(Namespace ns, NSPackage pkg,
		    String ifcName, String recordName, String partName,
		    String attrPrefix, NSSchema[] schemas,
		    QName rootElement, Locale locale, boolean genFromType,
				 boolean useNCName) throws Exception  {
	  // With merge false, a record name clash ends as a CONV-002 error.
	  return _internalConvert(ns, pkg, ifcName, recordName, partName, attrPrefix, schemas, rootElement, locale, genFromType, useNCName, false);
  }


  private static final Values _wsdlConvert(Namespace ns, NSPackage pkg,
				 String ifcName, String recordName, String partName,
				 String attrPrefix, NSSchema[] schemas,
				 QName rootElement, Locale locale, boolean genFromType,
				 boolean useNCName) throws Exception  {
    // With merge true, formalize tries mergeRecords before reporting a clash.
    return _internalConvert(ns, pkg, ifcName, recordName, partName, attrPrefix, schemas, rootElement, locale, genFromType, useNCName, true);
  }

  /**
   * Shared body of every conversion. The returned Values holds isSuccessful as the string "true"
   * or "false". It adds errors on failure and, on the success path, the prefix/URI pairs.
   */
  private static final Values _internalConvert(Namespace ns, NSPackage pkg,
		    String ifcName, String recordName, String partName,
		    String attrPrefix, NSSchema[] schemas,
		    QName rootElement, Locale locale, boolean genFromType, boolean useNCName, boolean merge) throws Exception  {
    Values result = new Values();
    // The context carries the settings below into the builders and collects the generated records,
    // the errors and the namespace prefix pairs.
    Context context = new ContextImpl();
    try {
      context.setInterfaceName(ifcName);
      context.setRecordName(recordName);
      context.setNamespace(ns);
      context.setNSPackage(pkg);
      context.setAttributePrefix(attrPrefix);
      context.setLocale(locale);
      context.setSchemas(schemas);
      context.setUseNCNameDecoder(useNCName);

      // bear in mind that if we are generating records from element names
      // the record within which this document is rooted will *always* be
      // an open record
      // create top level record
      NSRecord top = new NSRecord(ns);
      top.setNSName(NSName.create(ifcName, recordName));
      top.setPackage(pkg);
	  context.addNamespaceRecord(top);
      // Kept open and nillable, whatever the schema root declares.
      top.setClosed(false);
      top.setNillable(true);

	  // Decoded once here, so every field name taken from partName below is the decoded form.
	  if (useNCName && partName != null)
		  partName = NCName.decode(partName);

      // find the root element
      WmElement element = retrieveElement(ns, rootElement, schemas, context);

      // Filled with the QNames found to repeat and stored on the context before building.
      // RecordRefBuilder consults it through isRepeatingQName to turn such elements into
      // references to one shared record.
      HashSet repeatingQNames = new HashSet();
      if (genFromType) {
		WmComplexType complexType = retrieveComplexType(ns, rootElement, schemas, context);
		if (complexType != null) {
          // Attaches the schema set being converted to the type before its hierarchy and content
          // are read.
          complexType.setSchemas(schemas);
    	// Check if the complexType derives from Soap Array.
		boolean useSoapArray = false;
		HashSet typeHierarchy = complexType.getTypeHeirarchy();
	    // Without a hierarchy, only the arrayType attribute can identify a SOAP array.
	    if (typeHierarchy == null) {
			// check the attributes, set on the complex type
			useSoapArray =
			complexType.getAttribute(SOAP_ARRAY_TYPE) != null;
    	} else {
	    Object[] hierarchy = typeHierarchy.toArray();
			// There is no break: every base type is checked and any match to SOAP_ARRAY sets the
			// flag, so the loop direction does not change the outcome.
			for (int i=hierarchy.length-1; i > -1; i--) {
				QName baseType = (QName) hierarchy[i];

			if (baseType == SOAP_ARRAY) {
				useSoapArray = true;
			}
		}
		}
		NSField nsf = null;
		WmElement wme = null;
		String fieldName = null;
		// For a SOAP array, only the first child element of the type becomes the field. If the
		// type has no elements, nsf stays null and no field is added.
		if (useSoapArray) {
		
		   ContentType ct = null;

		   Enumeration en = complexType.elements();
		   if (en.hasMoreElements()) {
			  wme = (WmElement)en.nextElement();
			  fieldName = wme.getName();
			  // A part name, when given, replaces the element name.
			  if (partName != null)
				  fieldName = partName;
			  ct = wme.getType();
			  // 1 denotes a simple content type
			  if (ct.getType() == ContentType.SIMPLE) {
				 int dim = Util.getDimensions(wme.getDefaultValue());
				nsf = new NSField(ns, NSRecord.TYPE,
							fieldName, BuilderImpl.xsdTypeToFieldType(
							   ((SimpleType) ct).getQName()), dim);
				nsf.setContentType(ct);
				Util.setDimensions(nsf, wme.getDefaultValue());
			  }
			  else { // complex content type
				 // For a complex item type, the type is tagged as a SOAP array, repeating names
				 // are collected for the builder, and a record field is built from the element.
				 WmComplexType cct = (WmComplexType) ct;
					cct.getInternalType();
					// 10 marks the type as a SOAP array
					cct.setInternalType(10);
				 wme.collectRepeatingQNames(new HashSet(), repeatingQNames,schemas,new HashSet());
					context.setRepeatingQNames(repeatingQNames);
					nsf = wme.createRecord(CONTRACTOR, context);
				 //set the dimension
				 Util.setDimensions(nsf, wme.getDefaultValue());
				 Util.setSchemaTypeName(nsf, cct.getQName());
			  }
				// the field takes the namespace of the root element
				  Util.setXmlNamespace(nsf, rootElement.getNamespaceName());
		   }
        } else { // ! useSoapArray
      // A non-array type with simple content becomes a scalar field typed by the complex type's
      // own QName. Otherwise a record is built from the type and tagged with its schema type name.
      SimpleType simple = complexType.getSimpleType();
      if (simple != null) {
			 fieldName = complexType.getName();
			 if (partName != null)
				 fieldName = partName;
			 nsf = new NSField(ns, NSRecord.TYPE, fieldName,
				BuilderImpl.xsdTypeToFieldType(complexType.getQName()), NSField.DIM_SCALAR);
				nsf.setContentType(simple);
      } else {
					complexType.collectRepeatingQNames(repeatingQNames,schemas);
					context.setRepeatingQNames(repeatingQNames);
					nsf = complexType.createRecord(CONTRACTOR, context);
			    	Util.setSchemaTypeName(nsf, complexType.getQName());
      }
    }

			// partName is applied here as well, so records built by createRecord, which take their
			// name from the schema, also get the part name.
			if (nsf != null) {
			if (partName != null)
				nsf.setName(partName);

    top.addField(nsf);
			}
      } else {
	// When no complex type has that name, a simple type is tried. If neither exists, nothing is
	// added and no error is recorded, so the top record stays empty.
	SimpleType simpleType = retrieveSimpleType(ns, rootElement, schemas, context);
	if (simpleType != null) {
	  String fieldName;
	  if (partName != null)
	    fieldName = partName;
	  else
	    fieldName = simpleType.getName();
	  NSField nsf = new NSField(
	      ns,
	      NSRecord.TYPE,
	      fieldName,
	      BuilderImpl.xsdTypeToFieldType(simpleType.getQName()),
	      NSField.DIM_SCALAR);
	  nsf.setContentType(simpleType);
	  top.addField(nsf);
	}
      }
    } else {
      // In element mode, the element's record goes under the top record with the element's
      // namespace. A missing element is reported as CONV-004 and nothing is added.
      if (element != null) {
	    element.collectRepeatingQNames(new HashSet(), repeatingQNames,schemas,new HashSet());
		context.setRepeatingQNames(repeatingQNames);
	    NSField nsf = element.createRecord(CONTRACTOR, context);
		Util.setXmlNamespace(nsf, element.getQName().getNamespaceName());
		top.addField(nsf);
      } else {
	context.addError("CONV-004", new LocalizedMessage(ConverterMessageBundle.class, ConverterMessageBundle.MESSAGE_MISSING_ROOT_ELEMENT,
							  "",
							  rootElement.toDisplayString()));
      }
    }

    // Errors recorded by the builders skip registration. Errors that formalize adds later still
    // mark the result failed in the finally block, but the schemas are not deleted for them.
    if (context.isSuccessful()) {
      // add all dependent records and namespace prefix pairs in to values
      // and add all produced records to the repository
      result.put("prefixURIReferencePairs",
		 context.getPrefixURIReferencePairs());
      result.put("usedPrefixURIPairs",
		 context.getUsedPrefixURIPairs());
		formalize(ns, context.namespaceRecords(), context, merge);
    } else {
      // cleanup
      delete(ns, schemas);
    }
    } catch (LocalizedException ex) {
      // add the error to the collection
      context.addError(ConverterMessageBundle.CONTENT_TYPE_RECURSION,
		       ex.getLocalizedMessage());
	  // cleanup
      delete(ns, schemas);
      throw ex;
	} catch (Exception ex) {
	  // cleanup
	  delete(ns, schemas);
      throw ex;
    } finally {
      // Runs on every path, including rethrows, where this result is discarded. Any recorded
      // error, from the builders or from formalize, makes isSuccessful "false".
      IData[] errors = context.getErrors();
      if (errors != null) {
	result.put("isSuccessful", "false");
	result.put("errors", errors);
      } else {
	result.put("isSuccessful", "true");
      }
    }
    return result;
  }

  /**
   * Finds the root element. A namespaced name is searched in every schema node SchemaRegistry maps
   * that namespace to, and the first one declaring the local name wins. An unqualified name is
   * searched only in the given schemas that have no target namespace. Returns null if nothing
   * matches.
   */
  private static final WmElement retrieveElement(Namespace ns, QName rootElement,
      NSSchema[] schemaArray, Context context)
  {
    String xmlns = rootElement.getNamespace();
    WmElement element = null;
    NSSchema schema = null;

    if (xmlns != null) {
      // this guy belongs to a known schema
      NSName[] qnames = SchemaRegistry.resolve(xmlns);
      // need to check all the schemas to which xmlns resolves
      if (qnames != null) {
		for (int index = 0; index < qnames.length; index++) {
		  NSNode node = ns.getNode(qnames[index]);
		  if (node != null && (node.getNodeTypeObj().equals(NSSchema.TYPE))) {
		    schema = (NSSchema)node;
	    element = schema.getElement(rootElement.getNCName());
	    if (element != null)
	      break;
		  }
		}
      }
    } else if (schemaArray != null) {
      for (int i = 0; i < schemaArray.length; i++) {
	// need to check all the unqualified schemas
	if (schemaArray[i].getTargetNamespace() == null) {
	  element = schemaArray[i].getElement(rootElement.getNCName());
	  if (element != null) {
	    schema = schemaArray[i];
	    break;
	  }
	}
      }
    }

	// The owning schema's URI/prefix pairs go to the context only on a hit, and schema is always
	// set whenever element is.
	if (element != null)
      context.setURIReferencePrefixPairs(schema.getURIReferencePrefixPairs());

    return element;
  }

  /**
   * Same search as retrieveElement, but for complex types.
   */
  private static final WmComplexType retrieveComplexType(Namespace ns, QName rootElement,
		    NSSchema[] schemaArray, Context context)
  {
    String xmlns = rootElement.getNamespace();
    WmComplexType conplexType = null;
    NSSchema schema = null;
	   Name nsn = rootElement.getNamespaceName();
    // The XSDCompiler default namespace, compared by identity, counts as no namespace, so the
    // lookup goes to the unqualified schemas in schemaArray.
    if (nsn == XSDCompiler.WEBM_DEFAULT_NAMESPACE) {
      xmlns = null;
    }
    if (xmlns != null) {
      // this guy belongs to a known schema
      NSName[] qnames = SchemaRegistry.resolve(xmlns);
      // need to check all the schemas to which xmlns resolves
      if (qnames != null) {
		for (int index = 0; index < qnames.length; index++) {
		  NSNode node = ns.getNode(qnames[index]);
		  if (node != null && (node.getNodeTypeObj().equals(NSSchema.TYPE))) {
		    schema = (NSSchema)node;
			conplexType = (WmComplexType)schema.getComplexType(rootElement.getNCName());
			if (conplexType != null)
			  break;
		  }
		}
      }
    } else if (schemaArray != null) {
      for (int i = 0; i < schemaArray.length; i++) {
	// need to check all the unqualified schemas
	if (schemaArray[i].getTargetNamespace() == null) {
      	  conplexType = (WmComplexType)schemaArray[i].getComplexType(rootElement.getNCName());
	      if (conplexType != null) {
		schema = schemaArray[i];
		break;
	      }
	}
  }
}

    if (conplexType != null)
      context.setURIReferencePrefixPairs(schema.getURIReferencePrefixPairs());

    return conplexType;
  }

  /**
   * Same search again, this time for simple types.
   */
  private static final SimpleType retrieveSimpleType(Namespace ns, QName typeName,
						     NSSchema[] schemaArray, Context context) {
    String xmlns = typeName.getNamespace();
    SimpleType simpleType = null;
    NSSchema schema = null;
    Name nsn = typeName.getNamespaceName();
    if (nsn == XSDCompiler.WEBM_DEFAULT_NAMESPACE) {
      xmlns = null;
    }
    if (xmlns != null) {
      // this guy belongs to a known schema
      NSName[] qnames = SchemaRegistry.resolve(xmlns);
      // need to check all the schemas to which xmlns resolves
      if (qnames != null) {
	for (int index = 0; index < qnames.length; index++) {
	  NSNode node = ns.getNode(qnames[index]);
	  if (node != null && (node.getNodeTypeObj().equals(NSSchema.TYPE))) {
	    schema = (NSSchema)node;
	    simpleType = schema.getSimpleType(typeName.getNCName());
	    if (simpleType != null) {
	      // A type found through the registry is returned as a reference that DatatypeFactory
	      // creates to that type in the schema node. A type found in schemaArray is returned as it
	      // is.
	      simpleType =
		DatatypeFactory.createReference(ns, simpleType.getQName(), qnames[index]);
	      break;
	    }
	  }
	}
      }
    } else if (schemaArray != null) {
      for (int i = 0; i < schemaArray.length; i++) {
	// need to check all the unqualified schemas
	if (schemaArray[i].getTargetNamespace() == null) {
      	  simpleType = schemaArray[i].getSimpleType(typeName.getNCName());
	  if (simpleType != null) {
	    schema = schemaArray[i];
	    break;
	  }
	}
      }
    }
    if (simpleType != null) {
      context.setURIReferencePrefixPairs(schema.getURIReferencePrefixPairs());
    }
    return simpleType;
  }

  /**
   * Registers each collected record. A name clash is merged when merge is set and is otherwise
   * recorded as CONV-002. Namespace and other failures are recorded as CONV-003 with their
   * message. An error never stops the loop, so later records are still registered.
   */
  private final static void formalize(Namespace ns,
				      NSRecord[] recordArray,
				      Context context, boolean merge) {
    for (int i = 0; i < recordArray.length; i++) {
	try {
		boolean successful = ns.registerRecord(recordArray[i]);
		if (!successful && merge)
			successful = mergeRecords(ns, recordArray[i], context);
	    if (!successful) {
		context.addError("CONV-002", new LocalizedMessage(ConverterMessageBundle.class,
                       ConverterMessageBundle.MESSAGE_DUPLICATE_RECORD,
					   "",
					   recordArray[i].getNSName().toString()));
      }
    } catch (NSException nse) {
	  context.addError("CONV-003", new LocalizedMessage(ConverterMessageBundle.class,
					ConverterMessageBundle.MESSAGE_ANGRY_SERVER,
					"", nse.getLocalizedMessage(context.getLocale())));
	} catch (Throwable t) {
	    context.addError("CONV-003", new LocalizedMessage(ConverterMessageBundle.class,
		ConverterMessageBundle.MESSAGE_ANGRY_SERVER, "", t.getLocalizedMessage()));
	}
	}
  }

	/**
	 * Merges a record whose name clashes. If the existing node is a record, each field of the new
	 * record is added to it and the node is written back with putNode. Any other node type returns
	 * false, which formalize reports as a duplicate.
	 */
	private final static boolean mergeRecords(Namespace ns, NSRecord record, Context context) {

		NSNode node = ns.getNode(record.getNSName());

		if (node.getNodeTypeObj().equals(NSRecord.TYPE))
	  {
          NSRecord existingRecord = (NSRecord)node;
          NSField[] fields = record.getFields();
          for (int i=0; i < fields.length; i++)
              existingRecord.addField(fields[i]);

		  ns.putNode(existingRecord, true);
		  return true;
	   } else
		   return false;

	}

  /**
   * Creates a node for each schema, ignoring an NSException for any single schema.
   */
  private final static void put(Namespace ns, NSSchema[] schemaArray)
  {
    for (int i = 0; i < schemaArray.length; i++) {
      try {
	ns.makeNode(schemaArray[i]);
      } catch (NSException nse) {
      }
    }
  }

  /**
   * Removes the given schemas from the namespace. A null array is ignored, and a failed delete
   * does not stop the others.
   */
  private final static void delete(Namespace ns, NSSchema[] schemaArray)
  {
	if (schemaArray == null)
    	return;
    for (int i = 0; i < schemaArray.length; i++) {
      try {
	ns.deleteNode(schemaArray[i]);
      } catch (NSException nse) {
      }
    }
  }
}
