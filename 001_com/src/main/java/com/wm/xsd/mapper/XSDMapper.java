/*
 * Turns an array of document types into XML Schema components that are collected in a
 * MapperContext and returned as an IResult. map starts a fresh context and builds one named global
 * wrapper complex type per input document, filling it through mapFields. mapFields sorts a
 * record's fields into simple content, attributes and child elements, and passes leaf and object
 * fields to mapField and getSimpleType. Nested records and references go to mapDocType, which
 * calls mapFields again. The setters, called before map, switch between SOAP RPC and plain W3C
 * naming and arrays, global top-level declarations, schemaLocation imports and whether wrapper
 * types are kept. Every nested mapFields call is bracketed by a push and pop of the context's
 * _currentSchema stack, and the import helpers add an import whenever a referenced type or tag
 * lies in another namespace.
 */
package com.wm.xsd.mapper;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.QNameComposer;
import com.wm.util.Strings;
import com.wm.util.TypeName;
import com.wm.xsd.component.XSAttribute;
import com.wm.xsd.component.XSAttributeReference;
import com.wm.xsd.component.XSComplexContent;
import com.wm.xsd.component.XSComplexType;
import com.wm.xsd.component.XSComponentFactory;
import com.wm.xsd.component.XSContentType;
import com.wm.xsd.component.XSElement;
import com.wm.xsd.component.XSElementParticle;
import com.wm.xsd.component.XSElementReference;
import com.wm.xsd.component.XSImport;
import com.wm.xsd.component.XSSchema;
import com.wm.xsd.component.XSSequence;
import com.wm.xsd.component.XSSimpleType;
import com.wm.xsd.component.XSTag;
import com.wm.xsd.component.XSTypeDefinition;
import com.wm.xsd.component.XSTypeReference;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;
import com.wm.xsd.mapper.resources.MapperExceptionBundle;
import com.wm.xsd.util.BuiltInSimpleTypes;

import java.util.HashSet;

class XSDMapper implements IXSDMapper, MapperConstants {

    /**
     * mapFields treats any field whose name starts with this prefix as an attribute, and rejects
     * it there if it has dimensions or a duplicate name.
     */
    private String _attrPrefix = "@";
    /**
     * When true, generated types get global names through TypeName.create, arrays become
     * SOAP-encoded array types instead of maxOccurs, and mapFields skips its content-model checks.
     */
    private boolean _useSoapRPCStyle = false;
    /**
     * When true, unqualified top-level fields and records also get a global element declaration in
     * addition to their local one.
     */
    private boolean _useGlobalDeclForToplevlField = false;
    /**
     * When true, every import created by addImport or addImportToTargetSchema carries a
     * schemaLocation of the namespace prefix plus ".xsd", or "no-tns.xsd" for no namespace.
     */
    private boolean _useSchemaLocation = false;
    /**
     * When false, map calls the context to remove the per-document wrapper complex types once all
     * documents are mapped.
     */
    private boolean _useWrapperComplexTypesForInputDocumentTypes = true;
    /**
     * Replaced at the start of every map call, and read and written by every helper, so it holds
     * the state of the current or most recent run.
     */
    private MapperContext _context;
    /**
     * String form of the namespace URI passed to map, or null; used as the namespace for generated
     * type names and for the RPC tag names.
     */
    private String _aURIString = null;


    public void setAttributePrefix(String attrPrefix) {
        _attrPrefix = attrPrefix;
    }


    public void setUseSoapRPCStyle(boolean use) {
        _useSoapRPCStyle = use;
    }


    public void setUseSchemaLocation(boolean use) {
        _useSchemaLocation = use;
    }


    public void setUseGlobalDeclForTopLevelField(boolean use) {
        _useGlobalDeclForToplevlField = use;
    }


    public void setUseWrapperComplexTypesForInputDocumentTypes(boolean use) {
        _useWrapperComplexTypesForInputDocumentTypes = use;
    }


    /**
     * Returns a result built over the context, so errors and warnings recorded during mapping
     * travel with the produced schemata.
     */
    public IResult map(NSRecord[] documentTypes, Name aURI) throws XSDMapperException {
        // A fresh context per call means types and names from an earlier map call are never
        // reused.
        _context      = MapperContext.create();
        _aURIString   = (aURI != null ) ? aURI.toString() : null;
        XSComplexType cType      = null;
        XSContentType contType   = null;
        QName typeName           = null;
        NSName nsName            = null;
        String nodeName          = null;
        boolean isClosed         = false;
        String tns               = null;
        int type                 = 0;

        // Every iteration records exactly one input type name: null for a null entry, the existing
        // name for an already mapped document, or the new wrapper name. This lets the recorded
        // names line up with the positions in documentTypes.
        for (int i = 0; i < documentTypes.length; i++) {
            if (documentTypes[i] != null) {
                // A recursive document only produces a warning; it is still mapped. The early
                // registration before mapFields stops the recursion.
                if (documentTypes[i].isRecursive())
                    _context.addWarning(new LocalizedMessage(MapperExceptionBundle.class, MapperExceptionBundle.WARNING_RECURSIVE_DOC, null));
                isClosed = documentTypes[i].isClosed();
                type = documentTypes[i].getType();

                // A reference is keyed by the name of its target record, so a reference and the
                // record it points to resolve to the same global type.
                switch(type) {
                    // a record reference
                    case NSField.FIELD_RECORDREF:
                        nsName = ((NSRecordRef) documentTypes[i]).getTargetName();
                        break;
                    default:
                        nsName = documentTypes[i].getNSName();
                        break;
                }

                if (nsName != null) {
                    // If we have mapped this guy already
                    typeName = _context.getComplexTypeQName(nsName, 0);
                    if (_context.getComplexTypeQName(nsName, 0) != null) {
                        _context.addTypeNameForInputDocumentType(typeName);
                        continue;
                    }
                    // Named documents take their node name as the type's base name; anonymous ones
                    // fall back to the field's own name.
                    nodeName = nsName.getNodeName().toString();
                } else
                    nodeName = documentTypes[i].getName();

                // Both naming calls get the target URI, the base name and the context's
                // _typeNames; the RPC style uses create and the W3C style uses create2.
                if (_useSoapRPCStyle)
                    typeName = TypeName.create(_aURIString, nodeName, _context._typeNames);
                else
                    typeName = TypeName.create2(_aURIString, nodeName, _context._typeNames);

                // create a wrapper complex type to hold the start element
                _context.addTypeNameForInputDocumentType(typeName);

                cType = XSComponentFactory.createComplexType(typeName);
                // Binds the "tns" prefix to the wrapper type's namespace in the context.
                _context.addNamespace(typeName.getNamespaceName(), "tns", null);
                _context.addGlobleTypesToSchema(typeName, cType);
                // Registered before mapFields runs, so a reference back to this document inside
                // its own fields finds the QName in mapDocType and links to it instead of mapping
                // it again. Anonymous documents are never registered, so two with the same name
                // each get their own type.
                if (nsName != null)
                    _context.addComplexTypeQName(nsName, typeName, 0);
                tns = typeName.getNamespace();
                // Nested mapping adds imports to the schema on top of this stack, so the wrapper's
                // schema must be pushed for exactly the duration of mapFields.
                _context._currentSchema.push(_context.getSchema(tns));
                // isTopLevel is true only for the fields directly under an input document, which
                // lets mapDocType and mapField add global declarations for them.
                contType = mapFields(documentTypes[i].getFields(), nodeName, typeName, isClosed, true, 0);
                _context._currentSchema.pop();
                // The content is attached after the type was already registered in the schema,
                // because nested calls may need to look the type up first.
                cType.setContentType(contType);
            } else
                _context.addTypeNameForInputDocumentType(null);
        }

        // Runs after all documents are mapped, so it sees every schema the run created.
        _context.removeBogusSchemata();
        if (!_useWrapperComplexTypesForInputDocumentTypes)
            _context.removeWrapperComplexTypesForInputDocumentTypes();

        return new MapResult(_context); 
    }




    /**
     * Builds the content model of one record in two passes: the first classifies the fields (W3C
     * style only) and picks simple or sequence-based complex content, and the second maps every
     * field into that content. recName is used only in error and warning messages; parentTypeName
     * decides which schema receives imports.
     */
    private XSContentType mapFields(NSField[] fields, String recName, QName parentTypeName, boolean isClosed, boolean isTopLevel, int parentDim) throws XSDMapperException {
        // local variable declarations
        XSContentType cType             = null;
        QName tagQName                  = null;
        QName typeQName                 = null;
        XSElementParticle ep            = null;
        ContentType fType               = null;
        XSSequence xsq                  = null;
        Name uri                        = null;
        String fieldName                = null;
        String prefix                   = null;
        NSName nsName                   = null;
        NSRecord tempRec                = null;
        NSRecordRef tempRecRef          = null;
        XSSimpleType st                 = null;
        int colonIndex                  = -1;
        boolean recIsClosed             = false;
        HashSet attrNames               = new HashSet(2);
        boolean hasStarBody             = false;
        boolean hasSimpleContent        = false;
        boolean hasComplexContent       = false;

        // RPC style skips the classification pass entirely, so "*body" and attribute checks do not
        // apply and the record always gets sequence-based complex content, even with no fields.
        if (_useSoapRPCStyle) {
            // if this is RPC then if the node is empty then we have an empty complex type
            hasComplexContent = true;
        } else {
            for (int i = 0; i < fields.length; i++) {
                fieldName = fields[i].getName();
                // A "*body" field stands for the text content of the record; a second one throws
                // DUP_STAR_BODY naming the record.
                if (fieldName.equals("*body")) {
                    if (hasStarBody) {
                        throw new XSDMapperException(MapperExceptionBundle.class, MapperExceptionBundle.DUP_STAR_BODY, null, recName);
                    }
                    hasStarBody = true;

                    if (fields[i].getContentType() != null) {
                        SimpleType contType = (SimpleType)fields[i].getContentType();
                        QName contTypeQName = contType.getQName();
                        // A typed body, meaning any content type whose QName is not the
                        // URSIMPLETYPE constant, makes the record simple content. An untyped body
                        // leaves hasSimpleContent false and later makes the complex content mixed.
                        if (contTypeQName == null || contTypeQName != null && contTypeQName != URSIMPLETYPE) {
                            hasSimpleContent = true;
                            st = XSComponentFactory.createSimpleType(contType);
                        }
                    }
                } else if (fieldName.startsWith(_attrPrefix)) {
                    // Attribute fields must be single values; any dimension above 0 throws
                    // TWO_DIM_ATTR.
                    if (fields[i].getDimensions() > 0) {
                        throw new XSDMapperException(MapperExceptionBundle.class, MapperExceptionBundle.TWO_DIM_ATTR, null, fieldName);
                    }
                    if (attrNames.contains(fieldName)) {
                        throw new XSDMapperException(MapperExceptionBundle.class, MapperExceptionBundle.DUP_ATTR, null, recName);
                    }
                    attrNames.add(fieldName);
                } else {
                    // Every field that is neither the body nor an attribute becomes a child
                    // element, which requires complex content.
                    hasComplexContent = true;
                }
            }
        }

        // A typed body together with child elements cannot be expressed, so the record is rejected
        // with INVALID_CONTENT_MODEL.
        if (hasSimpleContent && hasComplexContent) {
            throw new XSDMapperException(MapperExceptionBundle.class, MapperExceptionBundle.INVALID_CONTENT_MODEL, null, recName);
        }

        // Example: fields "*body" typed as a decimal and "@id" give simple content built on the
        // body's type, with the attribute added later in the second pass. In this case xsq stays
        // null.
        if (hasSimpleContent && !hasComplexContent) {
            st.setFromSimpleContent(true);
            cType = XSComponentFactory.createSimpleContent(st);
        }

        // This branch runs exactly when the record is not simple content, so cType is never null
        // after these two branches. That covers records without a body, with an untyped body, and
        // every record in RPC style.
        if (! hasStarBody || (hasStarBody && !hasSimpleContent)) {
            xsq         = XSComponentFactory.createSequence();
            cType       = XSComponentFactory.createComplexContent(xsq);
        }

        // The second pass visits all fields again, including the body and attributes, because
        // mapField is what attaches attributes and marks mixed content.
        for (int j = 0; j < fields.length; j++) {
            fieldName   = fields[j].getName();
            uri         = fields[j].getXmlNamespace();

            // A prefix is taken only when the colon is after the first character: "ns:item" gives
            // "ns", while ":item" and "item" give none.
            colonIndex  = fieldName.indexOf(':');
            if (colonIndex != -1 && colonIndex != 0) {
                prefix = fieldName.substring(0, colonIndex);
            }

            // Outside RPC style, a prefixed field name needs an XML namespace on the field, or
            // PREFIX_WO_NAMESPACE is thrown.
            if (uri == null && (prefix != null && !_useSoapRPCStyle)) {
                throw new XSDMapperException(MapperExceptionBundle.class, MapperExceptionBundle.PREFIX_WO_NAMESPACE, null, fieldName);
            }

            // Records the prefix binding for the namespace in the context, then clears the prefix
            // before the next field.
            if (uri != null && prefix != null) {
                _context.addNamespace(uri, prefix, fieldName);
                prefix = null;
            }
            boolean isNillable  = fields[j].isNillable();
            boolean isOptional  = fields[j].isOptional();
            int dim             = fields[j].getDimensions();
            int nodeType        = fields[j].getType();
           
            // In RPC style the tag QName is composed up front with the target URI, because its
            // local name is used below to name the field's type.
            if (_useSoapRPCStyle) { 
                try {
	          tagQName = QNameComposer.compose(fields[j].getName(), _aURIString, _useSoapRPCStyle);
                } catch (LocalizedException e) {
                  throw new XSDMapperException(e);
                }
            }

        	QName encodingTypeName = null;
                    typeQName = null;
                    // typeQName is reset before this switch so that each case either sets a type
                    // name for this field or leaves it null, which asks for an anonymous type.
                    switch (nodeType) {
            // a leaf field
            case NSField.FIELD_STRING:
                            // A schema type name on a string field overrides the naming only in
                            // RPC style or when a target URI was given. An unqualified name reuses
                            // the simple type QName the context already maps it to, or else a new
                            // name is made in the target namespace. In RPC style without a schema
                            // type name, the type is named after the tag.
                            fType = fields[j].getContentType();
                        	
                 	    encodingTypeName = fields[j].getSchemaTypeName();
		          // If there is a schemaType defined, override "use" comppt semantics
		          if ( _useSoapRPCStyle || _aURIString!=null) {
			       if ( encodingTypeName !=null) {
                                     if(encodingTypeName.getNamespace() == null) {
                                        typeQName = _context.getSimpleTypeQName(encodingTypeName);
                                        if (typeQName == null) 
					   typeQName = TypeName.create2(_aURIString, encodingTypeName.getNCName(), _context._typeNames);
                                     }
			       } 
			       else if (_useSoapRPCStyle)
				       typeQName = TypeName.create(_aURIString, tagQName.getNCName(), _context._typeNames);
		          } 
                            ep = mapField(cType, fieldName, typeQName, fType, uri, parentTypeName, false, isTopLevel, dim);
                            break;

            // a record
            case NSField.FIELD_RECORD:
                            // An inline record: in RPC style a namespaced schema type name is used
                            // as is, otherwise the type is named after the tag. In W3C style
                            // typeQName stays null and mapDocType builds an anonymous type.
                            tempRec             = (NSRecord)fields[j];
                            nsName              = tempRec.getNSName();
                            recIsClosed         = tempRec.isClosed();
                            if (_useSoapRPCStyle) {
		                    encodingTypeName = fields[j].getSchemaTypeName();
		                    if ( encodingTypeName !=null && encodingTypeName.getNamespace() != null)
			                    typeQName = encodingTypeName;
		                    else 
				            typeQName = TypeName.create(_aURIString, tagQName.getNCName(), _context._typeNames);
			    }
                            ep                  = mapDocType(tempRec, fieldName, typeQName, nsName, uri, dim, parentTypeName, recIsClosed, false, isTopLevel);
                            break;
           
            // an object
            case NSField.FIELD_OBJECT:
                            // isObject is true so that an object without a content type maps to
                            // anyType or anySimpleType instead of string.
                            fType               = fields[j].getContentType();
                            ep                  = mapField(cType, fieldName, typeQName, fType, uri, parentTypeName, true, isTopLevel, dim);
                            break;
           
            // a record reference
            case NSField.FIELD_RECORDREF:
                            tempRecRef          = (NSRecordRef)fields[j];
                            recIsClosed         = tempRecRef.isClosed();
                        NSRecord target         = ((NSRecordRef)fields[j]).getNSRecord();
                        // The target record must exist, otherwise CANNOT_GET_RECORD is thrown with
                        // the target's name.
                        if (! tempRecRef.targetExists()) {
                            String targetname = ((NSRecordRef)fields[j]).getTargetName().toString();
                            throw new XSDMapperException(MapperExceptionBundle.class, MapperExceptionBundle.CANNOT_GET_RECORD, null, targetname);
                        }
                        nsName = target.getNSName();
                        // The type already registered for the target at dimension 0 is reused.
                        // Otherwise a name is derived from the target's node name, or, in RPC
                        // style, a namespaced schema type name on the field is taken as is.
                        typeQName = _context.getComplexTypeQName(nsName, 0);
                        if (typeQName == null) {
                                String targetName = nsName.getNodeName().toString();
                                if (_useSoapRPCStyle) {
                                    encodingTypeName = fields[j].getSchemaTypeName();
	                        if ( encodingTypeName !=null && encodingTypeName.getNamespace() != null)
		                         typeQName = encodingTypeName;
	                        else 
			                 typeQName = TypeName.create(_aURIString, targetName, _context._typeNames);
                                
                            } else
                                typeQName = TypeName.create2(_aURIString, targetName, _context._typeNames);
                        }
                        // isRef is true so mapDocType keys the global type by the target's NSName
                        // and maps the target only once.
                        ep = mapDocType(tempRecRef, fieldName, typeQName, nsName, uri, dim, parentTypeName, recIsClosed, true, isTopLevel);
                            break;
                }

            // after mapping this field, add it as an element particle to the sequence container,
            // if we have one. Oh...but don't forget...set the "nillable" property. This could be a
            // a record or a field and we got that by "fields[j].isNillable();"
            if (ep != null) {
                // mapField returns null for attributes and the body, so only element particles
                // reach this point and get nillable and minOccurs set.
                XSElement e = ep.getElementDeclaration();
                e.setNillable(isNillable);
                if ( isOptional ) {
                     // Only minOccurs is set here; maxOccurs was already set by mapDocType or
                     // mapField from the field's dimensions.
                     ep.setMinOccurs(0);
                }
                // xsq is null only for simple content, where the first pass has already ensured no
                // element fields exist.
                if (xsq != null)
                    xsq.addParticle(ep);
            }
        }

        // handling open records <any> anyAttribute>
        if (! isClosed) {
            // RPC style adds no wildcards for open records. Open top-level documents pass
            // silently, while nested ones get an RPC_RECORD_NO_OPEN warning.
            if (_useSoapRPCStyle) {
                // RPC style does not map open records to <any> or <anyAttribute>; nested ones only get a warning
                if (! isTopLevel)
                    _context.addWarning(new LocalizedMessage(MapperExceptionBundle.class, MapperExceptionBundle.RPC_RECORD_NO_OPEN, null, recName));
            } else {
                // An open W3C record gets an <any> wildcard as the last particle of its sequence,
                // if it has one, and always an <anyAttribute>. cType is non-null here because of
                // the branches above.
                if (xsq != null) {
                    // create the <any> element
                    XSElement anyelement = XSComponentFactory.createAny(XSComponentFactory.createWildcard());
                    XSElementParticle anyEp = XSComponentFactory.createElementParticle(anyelement);
                    xsq.addParticle(anyEp);
                }

                // create the <anyAttribute>
                XSAttribute anyAttr = XSComponentFactory.createAnyAttribute(XSComponentFactory.createWildcard());
                cType.addAttributeDeclaration(anyAttr);
            }
        }
        return cType;
    }



    /**
     * Builds the element particle for a nested record or record reference, and creates and fills
     * its complex type if that type does not exist yet. It returns a particle with maxOccurs set
     * from dim.
     */
    private XSElementParticle mapDocType(NSRecord docType, String fieldName, QName typeName, NSName nsName, Name uri, int dim, QName parentTypeName, boolean isClosed, boolean isRef, boolean isTopLevel) throws XSDMapperException {

        QName tagQName                      = null;
        QName arrayQName                    = null;
        int maxOccur                        = 1;

        XSTypeDefinition typeDef            = null;
        XSComplexType complexType           = null;

        XSContentType contType              = null;
        XSTag element                       = null;
        XSElementParticle ep                = null;

        try {
            String uriStr = (uri != null) ?  uri.toString() : null;
            // The tag QName comes from the field name and the field's XML namespace; a composition
            // failure is rethrown as an XSDMapperException with its message.
            tagQName = QNameComposer.compose(fieldName, uriStr, _useSoapRPCStyle);
        } catch (LocalizedException e) {
            throw new XSDMapperException(e.getLocalizedMessage());
        }

        if (isRef) {
            // For references the type is keyed by the target document at dimension 0. The first
            // reference creates, registers and later fills the global type; later references only
            // point at it and add an import into the parent's schema.
            QName gTypeQName = _context.getComplexTypeQName(nsName, 0);
            if (gTypeQName == null) {
                complexType = XSComponentFactory.createComplexType(typeName);
                _context.addGlobleTypesToSchema(typeName, complexType);
                _context.addComplexTypeQName(nsName, typeName, 0);
                typeDef = XSComponentFactory.createTypeREF(typeName);
                addImportToTargetSchema(parentTypeName, typeName);
            } else {
                typeDef = XSComponentFactory.createTypeREF(gTypeQName);
                addImportToTargetSchema(parentTypeName, gTypeQName);
                typeName = gTypeQName;
            }
        } else {
            // An inline record in RPC style becomes a global named type keyed by its own type
            // QName, created only once, and the element refers to it.
            if (_useSoapRPCStyle) {
                QName gTypeName = _context.getComplexTypeQName(typeName, 0);
                if(gTypeName == null) {
                    complexType = XSComponentFactory.createComplexType(typeName);
                    _context.addGlobleTypesToSchema(typeName, complexType);
                    _context.addComplexTypeQName(typeName, typeName, 0);
                }
                
                typeDef = XSComponentFactory.createTypeREF(typeName);
                addImportToTargetSchema(parentTypeName, typeName);
            } else {
                // An inline record in W3C style becomes an anonymous complex type placed directly
                // inside the element.
                complexType = XSComponentFactory.createComplexType(null);
                typeDef = complexType;
            }
        }

        // complexType is non-null only when a new type was created in this call, so a type that
        // already exists is never mapped a second time.
        if (complexType != null) {
            // A referenced document's type lives in its type's namespace, while an inline record's
            // type lives in its tag's namespace; nested imports go to that schema.
            String tns = (isRef) ? typeName.getNamespace() : tagQName.getNamespace();
            _context._currentSchema.push(_context.getSchema(tns));

            // Imports from the nested fields go to the schema of, in order: the named type; else
            // the tag, if it has a namespace; else the enclosing parent type.
            QName computedParent = parentTypeName;
            if (typeName != null)
                computedParent = typeName;
            else if (tagQName.getNamespaceName() != null)
                computedParent = tagQName;

            // The nested fields are never top level, and the record's own closed flag controls the
            // wildcards.
            contType  = mapFields(docType.getFields(), fieldName, computedParent, isClosed, false, dim);
            complexType.setContentType(contType);

            _context._currentSchema.pop();
        }


        // arrays of records/refs get unbounded occurrences only in W3C style
        if (dim == 1 && !_useSoapRPCStyle)
            maxOccur = -1;

        if (dim > 1 && !_useSoapRPCStyle) 
            throw new XSDMapperException(MapperExceptionBundle.class, MapperExceptionBundle.CANNOT_CONVERT_TABLE_TO_XSD, null, fieldName);

        // In RPC style any list or table becomes a SOAP array type. One already registered for
        // this document or type at this dimension is reused; otherwise a new array type is created
        // and registered under typeName and dim.
        if (dim >= 1 && _useSoapRPCStyle) {
            QName soapTypeQName = null;
            if (nsName != null)
                soapTypeQName = _context.getComplexTypeQName(nsName, dim);
            else
                soapTypeQName = _context.getComplexTypeQName(typeName, dim);

            if (soapTypeQName != null) {
                typeDef = XSComponentFactory.createTypeREF(soapTypeQName);
                addImportToTargetSchema(parentTypeName, soapTypeQName);
            } else {
                typeDef = getSoapArrayComplexType(dim, typeName, false);

                arrayQName = typeDef.getQName();
                _context.addComplexTypeQName(typeName, arrayQName, dim);
                addImportToTargetSchema(parentTypeName, arrayQName);
            }
        }

        // handle top-level global element declarations
        if (_useGlobalDeclForToplevlField && isTopLevel) {
            if (tagQName.getNamespaceName() == null) {
                XSElement elem = XSComponentFactory.createElementDECl(1, tagQName);
                elem.setTypeDefinition(typeDef);
                _context.addGlobleElementToSchema(tagQName, elem);
            }
        }
        // Returns either a local element or a reference to a global one, depending on whether the
        // tag has a namespace.
        element = handleQNameTag(typeDef, tagQName, parentTypeName, false);
        ep = XSComponentFactory.createElementParticle((XSElement)element);
        ep.setMaxOccurs(maxOccur);
        return ep;
    }


    /**
     * Maps a leaf or object field to an element particle, adds an attribute declaration to cType,
     * or marks the body as mixed content. It returns null in the last two cases so mapFields does
     * not add a particle.
     */
    private XSElementParticle mapField(XSContentType cType, String fieldName, QName typeName, ContentType fType, Name uri, QName parentTypeName, boolean isObject, boolean isTopLevel, int dim) throws XSDMapperException {

        XSTypeDefinition type   = null;
        XSElementParticle ep    = null;
        QName arrayQName        = null;
        XSTag component         = null;
        int maxOccur            = 1;
    
        try {
            String uriStr = (uri != null) ? uri.toString() : null;
            // Field_QName_Tag is built from the field name, the RPC flag and the field's
            // namespace; its isStarBody, isElement and isAttrubute answers decide which of the
            // three outputs this call produces.
            Field_QName_Tag fqt = new Field_QName_Tag(_useSoapRPCStyle, fieldName, uriStr); 

            // In W3C style a one-dimensional field becomes an element with unbounded occurrences
            // (-1).
            if (dim == 1 && !_useSoapRPCStyle)
                maxOccur = -1;

            // The type is resolved before the body check, so getSimpleType may register global
            // types and imports even for a body field.
            type = getSimpleType(fType, fqt, typeName, parentTypeName, isObject);

            // An untyped body makes complex content mixed. In simple content the body type was
            // already used by mapFields, so nothing more is needed here.
            if (fqt.isStarBody()) {
                if (cType.isComplexContent())
                    ((XSComplexContent)cType).setMixed(true);
                return null;
            }

            // RPC arrays of simple types are cached by element type QName and dimension;
            // getSoapArrayComplexType records new ones itself because isSimple is true.
            if (dim >= 1 && _useSoapRPCStyle) {
                QName stQName = type.getQName();
                arrayQName = _context.getSimpleTypeArrayQName(stQName, dim);
                if (arrayQName == null) {
                    type = getSoapArrayComplexType(dim, stQName, true);
                    arrayQName = type.getQName();
                } else
                    type = XSComponentFactory.createTypeREF(arrayQName);
                addImportToTargetSchema(parentTypeName, arrayQName);
            }

            // Tables of simple values cannot be expressed in W3C style and throw
            // CANNOT_CONVERT_TABLE_TO_XSD.
            if (dim > 1 && !_useSoapRPCStyle)
                throw new XSDMapperException(MapperExceptionBundle.class, MapperExceptionBundle.CANNOT_CONVERT_TABLE_TO_XSD, null, fieldName);

            // A global element is added only for unqualified top-level element fields, never for
            // attributes.
            if (_useGlobalDeclForToplevlField && isTopLevel) {
                QName qNameTag = fqt.getQNameTag();
                if (qNameTag.getNamespaceName() == null) {
                    if (fqt.isElement()) {
                        XSElement elem = XSComponentFactory.createElementDECl(1, qNameTag);
                        elem.setTypeDefinition(type);
                        _context.addGlobleElementToSchema(qNameTag, elem);
                    }
                }
            }
            // Attributes are attached to the content type here, so they apply to simple and
            // complex content alike, while elements become a particle with the computed maxOccurs.
            component = handleQNameTag(type, fqt.getQNameTag(), parentTypeName, fqt.isAttrubute());
            if (fqt.isElement()) {
                ep = XSComponentFactory.createElementParticle((XSElement)component);
                ep.setMaxOccurs(maxOccur);
            }
            if (fqt.isAttrubute())
                cType.addAttributeDeclaration((XSAttribute)component);
        } catch (XSDMapperException ex) {
            throw ex;
        }
        return ep;
    }

    /**
     * Resolves a field's content type to a type definition, which is either a reference to a named
     * type or an inline anonymous simple type. It registers any global types it creates, plus
     * their imports into the parent's schema.
     */
    private XSTypeDefinition getSimpleType(ContentType fType, Field_QName_Tag fqt, QName nominatedTypeName, QName parentTypeName, boolean isObject) throws XSDMapperException{
        XSTypeDefinition typeDef = null;
        QName stQName = null;
        // a SimpleType
        SimpleType st = null;
        XSSimpleType globalType = null;

        // Without a content type, an object becomes anySimpleType as an attribute or anyType as an
        // element. For a body, neither branch runs and the result stays null. Any other field
        // becomes string.
        if (fType == null) {
            if (isObject) {
                if (fqt.isAttrubute())
                    typeDef = XSComponentFactory.createTypeREF(REC_ANY_SIMPLETYPE);
                else if (fqt.isElement())
                    typeDef = XSComponentFactory.createTypeREF(REC_ANY_TYPE);
            } else
                typeDef = XSComponentFactory.createTypeREF(REC_STRING);
        } else {
            st = (SimpleType) fType;
            stQName = st.getQName();

            // Built-in types are translated through BuiltInSimpleTypes.map and only referenced; no
            // global type is generated for them.
            if (stQName != null && (BuiltInSimpleTypes.isBuiltIn(stQName))) {
                stQName = BuiltInSimpleTypes.map(stQName);
                typeDef = XSComponentFactory.createTypeREF(stQName);
            } else if (!st.isProxy()) {
                if (_useSoapRPCStyle) {
                            globalType = XSComponentFactory.createSimpleType(nominatedTypeName, st);
                            _context.addGlobleTypesToSchema(nominatedTypeName, globalType);
                            typeDef = XSComponentFactory.createTypeREF(nominatedTypeName);
                            addImportToTargetSchema(parentTypeName, nominatedTypeName);
                } else
                    typeDef = XSComponentFactory.createSimpleType(null, st);
            } else {
                // A proxy refers to a named datatype. The version string picks which DatatypeRef
                // class to cast to: "dtVersion2" uses the datatypev2 package, anything else the
                // older one. A missing target throws TARGET_TYPE_NOT_FOUND.
                String version = st.getVersion();
                if (version.equals("dtVersion2")) {
                    st = ((DatatypeRef)st).getTargetType();
                }else{
                    st = ((com.wm.lang.schema.datatype.DatatypeRef)st).getTargetType();
                }
                if (st == null)
                    throw new XSDMapperException(MapperExceptionBundle.class  ,MapperExceptionBundle.TARGET_TYPE_NOT_FOUND, null, stQName.toDisplayString());

                // if the global datatype has no namespace, then use the nominated type name instead
                if (stQName.getNamespaceName() == null) {
                    // An unqualified named datatype is published under the nominated name instead,
                    // and the mapping is stored in the context with putSimpleTypeQName.
                    if (nominatedTypeName != null) {
                        _context.putSimpleTypeQName(stQName, nominatedTypeName);
                        stQName = nominatedTypeName;
                    }
                }

                // The resolved target is emitted as a global simple type under the final name, and
                // the field refers to it by that name.
                globalType = XSComponentFactory.createSimpleType(stQName, st);

                _context.addGlobleTypesToSchema(stQName, globalType);
                typeDef = XSComponentFactory.createTypeREF(stQName);
                addImportToTargetSchema(parentTypeName, stQName);
            }
        }
        return typeDef;
    }














    private void mapDependencies(SimpleType st, QName parentTypeName) throws XSDMapperException {
        XSNonTerminal node = (XSNonTerminal)st;
        XSNode[] edges     = node.edges();

        for (int i = 0; i < edges.length; i++) {
            if (edges[i] instanceof SimpleType) {
                if (edges[i].isTerminal())
                    mapDependency((SimpleType)edges[i], parentTypeName);
                else
                    mapDependencies((SimpleType)edges[i], parentTypeName);
            }
        }
    }


    private void mapDependency(SimpleType st, QName parentTypeName) throws XSDMapperException {
        // everything that comes here has a dependency, so we create them.
        String version  = st.getVersion();
        QName targetQName = st.getQName();
        if (BuiltInSimpleTypes.isBuiltIn(targetQName)) {
            return;
        }

        SimpleType target = null;

        if (version.equals("dtVersion2")) {
            target = ((DatatypeRef)st).getTargetType();
        }else{
            target = ((com.wm.lang.schema.datatype.DatatypeRef)st).getTargetType();
        }

        if (target == null)
            throw new XSDMapperException(MapperExceptionBundle.class, MapperExceptionBundle.TARGET_TYPE_NOT_FOUND, null, targetQName.toDisplayString());

        XSSimpleType globalSimpleType = XSComponentFactory.createSimpleType(targetQName, st);
        _context.addGlobleTypesToSchema(targetQName, globalSimpleType);
        addImportToTargetSchema(parentTypeName, targetQName);
    }



    /**
     * Returns a reference to the SOAP-encoded array type for the given element type and dimension,
     * and creates that type in its schema only if the schema does not already contain it.
     */
    private XSTypeReference getSoapArrayComplexType(int dim, QName typeName, boolean isSimple) {
        // The local name passed to TypeName.create2 is "ArrayOf" plus the element type's local
        // name, e.g. "ArrayOfstring" for a string element type.
        String localName = Strings.cat("ArrayOf", typeName.getNCName());
        Name nsName = typeName.getNamespaceName();

        String ns = _aURIString;
        // Arrays of W3C schema types go into the target namespace, while arrays of any other type
        // go into that type's own namespace.
        if (!_context.isFromW3CSchemaNS(nsName))
            ns = typeName.getNamespace();

        QName soapTypeName = TypeName.create2(ns, localName, _context._typeNames);

        // Simple element types are cached before the existence check, so mapField can find the
        // array type on the next lookup.
        if (isSimple)
            _context.setSimpleTypeArrayQName(typeName, soapTypeName, dim);

        XSSchema schema = _context.getSchema(ns);

        XSTypeReference typeRef = null;


            typeRef = XSComponentFactory.createTypeREF(soapTypeName);

            // An existing definition in the schema means the type was already built, so only the
            // reference is returned.
            if (schema.containsTypeDefinition(soapTypeName))
                 return typeRef;

            XSComplexType cType = XSComponentFactory.createComplexType(soapTypeName);

           _context.addGlobleTypesToSchema(soapTypeName, cType);
            // The new type is based on SOAP_ARRAY and flagged as a SOAP array, with an empty
            // sequence as content.
            cType.setBaseTypeName(SOAP_ARRAY);
            cType.setIsSoapArrayType(true);

            XSSequence xsq = XSComponentFactory.createSequence();
            XSContentType contentType = XSComponentFactory.createComplexContent(xsq);

            cType.setContentType(contentType);

            XSAttributeReference attr = XSComponentFactory.createAttributeREF(SOAP_ARRAY_TYPE);

            // we have to compute the arrayType value, e.g. type[,,]
            QName arryTypeValue = getSoapAttrDefaultValue(dim, typeName);
            attr.setArrayTypeValue(arryTypeValue);

            // A new array type depends on the SOAP encoding namespace, so its schema gets an
            // import for that namespace each time one is created.
            XSImport importc =  XSComponentFactory.createImport(Name.create("http://schemas.xmlsoap.org/soap/encoding/")); 
	    schema.addImport(importc);

            contentType.addAttributeDeclaration(attr);
        return typeRef;
    }



    /**
     * Builds the element type name with dim-1 commas inside brackets. Example: dim 2 gives a char
     * array of length 3, so src[0] is '[', the loop sets src[1] to ',', src[2] is ']', and the
     * result is "[,]". Callers pass only dim 1 or more.
     */
    private QName getSoapAttrDefaultValue(int dim, QName typeName) {

        String ns = typeName.getNamespace();
        String localName = typeName.getNCName();

        int len = dim + 1;
        char[] src = new char[len];
        src[0] = '[';
        for (int i = 1; i < src.length - 1; i++)
            src[i] = ',';
        src[src.length - 1] = ']';

        String bracket = new String(src);
        localName = Strings.cat(localName, bracket);
        return QName.create(ns, localName);
    }

    /**
     * An unqualified tag gets an element or attribute declaration that carries the type directly.
     * A qualified tag gets a global declaration registered in the context and a reference to it,
     * with imports added for the tag, the type and the parent.
     */
    private XSTag handleQNameTag(XSTypeDefinition type, QName qNameTag, QName parentTypeName, boolean isAttr) {

        if (qNameTag.getNamespaceName() == null) {
            if (isAttr) {
                XSAttribute attr = XSComponentFactory.createAttributeDECL(1, qNameTag);
                attr.setTypeDefinition(type);
                return attr;
            } else {
                XSElement elem = XSComponentFactory.createElementDECl(1, qNameTag);
                elem.setTypeDefinition(type);
                return elem;
            }
        } else {
            Name namespace = qNameTag.getNamespaceName();
            // The tag's namespace is imported into the schema currently on top of the stack, which
            // is the schema holding the content that refers to the global declaration.
            addImport(namespace);
            if (isAttr) {
                XSAttribute globalAttr = XSComponentFactory.createAttributeDECL(0, qNameTag);
                globalAttr.setTypeDefinition(type);
                _context.addGlobleAttrToSchema(qNameTag ,globalAttr);

                // The global declaration lives in the tag's schema, so the type's namespace must
                // be imported there.
                addImportToTargetSchema(qNameTag, type.getQName());

                XSAttributeReference attrRef = XSComponentFactory.createAttributeREF(qNameTag);

                // The enclosing parent type's schema also needs the tag's namespace, since it
                // refers to the global declaration.
                addImportToTargetSchema(parentTypeName, qNameTag);
                return attrRef;
            } else {
                XSElement globalElem = XSComponentFactory.createElementDECl(0, qNameTag);
                globalElem.setTypeDefinition(type);

                 _context.addGlobleElementToSchema(qNameTag ,globalElem);

                addImportToTargetSchema(qNameTag, type.getQName());

                XSElementReference globalElemRef = XSComponentFactory.createElementREF(qNameTag);

                addImportToTargetSchema(parentTypeName, qNameTag);
                return globalElemRef;
            }
        }
    }

    private IResult addError(XSDMapperException e) {
        _context.addError(e);
        return new MapResult(_context);
    }

    /**
     * Adds an import of namespace to the schema on top of the context's stack, unless that schema
     * already has this namespace.
     */
    private void addImport(Name namespace) {
        if (_context.getCurrentSchemaNS() != namespace) {
            XSImport impor = XSComponentFactory.createImport(namespace);
            if (_useSchemaLocation) {
                String fileName = "no-tns.xsd";
                // For a namespace without a registered prefix, DEFAULT_PREFIX is registered first
                // so the file name has a prefix to use; without a namespace the file is
                // "no-tns.xsd".
                if (namespace != null ) {
                    if (!_context._namespaces.contains(namespace))
                        _context._namespaces.put(namespace, MapperContext.DEFAULT_PREFIX);
                    Name prefix = _context._namespaces.getPrefix(namespace);
                    fileName = Strings.cat(prefix.toString(), ".xsd");
                }

                impor.setSchemaLocation(fileName);
            }
            _context.addImportToCurrentSchema(impor);
        }
    }


    /**
     * Imports typeQName's namespace into the schema for qNameTag's namespace, e.g. a parent type
     * in namespace A that uses a type in namespace B gives A's schema an import of B. Null
     * arguments, W3C schema types and matching namespaces need no import.
     */
    private void addImportToTargetSchema(QName qNameTag, QName typeQName) {
        if (typeQName != null && qNameTag != null) {
            Name namespace = typeQName.getNamespaceName();
            // the W3C schema namespace needs no import
            if (_context.isFromW3CSchemaNS(namespace))
                return;
            if (namespace != qNameTag.getNamespaceName()) {
                // The target schema is looked up by the tag's namespace, not the current stack
                // top, so imports land where the referring component is declared.
                XSSchema schema = _context.getSchema(qNameTag.getNamespace());
                XSImport impor = XSComponentFactory.createImport(namespace);
                if (_useSchemaLocation) {
                    String fileName = "no-tns.xsd";
                    if (namespace != null ) {
                       if (!_context._namespaces.contains(namespace))
                           _context._namespaces.put(namespace, MapperContext.DEFAULT_PREFIX);
                        Name prefix = _context._namespaces.getPrefix(namespace);
                        fileName = Strings.cat(prefix.toString(), ".xsd");
                    }

                    impor.setSchemaLocation(fileName);
                }
                schema.addImport(impor);
            }
        }
    }
}
