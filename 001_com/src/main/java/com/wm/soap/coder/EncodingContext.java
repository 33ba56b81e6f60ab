package com.wm.soap.coder;

import com.wm.lang.ns.NSName;
import com.wm.util.Name;
import com.wm.util.OIDTable;
import com.wm.util.QName;
import com.wm.util.TypeName;

import java.util.EmptyStackException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Stack;

// package access
class EncodingContext  extends Context       
{  
  /** number of spaces to pad at the beginning of the row */
  private int _padding=4; // !!!: get read in from where?

  /** if true, insert white space into output document */
  private boolean _makeItPretty;
  
  /** next id suffix if generating sequential ids */
  private int _nextID =1;

  /** stack to hold names of nested tags */
  private Stack _tags;

  /** table of namespaces declared in the current scope */
  private Hashtable _namespaceDecls;

  /**
   * Holds the prefix last bound to each namespace URI after its declaring tag closed, so a later
   * redeclaration of the same URI reuses that prefix instead of taking a new "sc" number.
   */
  private Hashtable _cachedNamespaceDecls;

  /**
   * Keyed by object identity through OIDTable; holds, per open tag, the namespaces declared under
   * that tag before its latest one, so popTag takes them all out of scope.
   */
  private OIDTable _extraNamespaceDecls;
  
  private StyleEncoder _currentStyleEncoder;
  
  private int _nextPrefix =1;
  
  /**
   * Keyed by object identity through OIDTable; filled only by addEncodingTypeName and read by
   * getEncodingTypeName.
   */
  private OIDTable _encodingTypeNameCache;
  /**
   * Pool handed to TypeName.create and create2 each time an encoding type name is built.
   */
  private HashSet _encodingTypeNamePool;
  /**
   * When null, no encoding type names are generated (see generateEncodingTypeName) and the create
   * methods pass a null URI.
   */
  private Name _nominatedURI;

  EncodingContext()      
  {
    
    _tags           =new Stack();          
    _namespaceDecls =new Hashtable(11);            
    _cachedNamespaceDecls =new Hashtable(11);  
    _extraNamespaceDecls =new OIDTable();
    _encodingTypeNameCache =new OIDTable();
    _encodingTypeNamePool =new HashSet(11);
  }   

  /**
   *  create a new OID for this object
   *  @param  o  object to create ID for
   *  @return a name to represent this object's OID
   */  
  Name createOID(Object o)      
  {
    // Ids run "id1", "id2", ... in creation order; the counter is per context, not per object
    // type.
    Name oid =Name.create("id" +_nextID++);

    if (_OIDs ==null)  
    {
      _OIDs =new OIDTable();
    }

    _OIDs.put(o,oid);

    return oid;        
  }        

  /**
   * Decrementing _nextID assumes the removed object got the most recent id; removing any other
   * object lets the next createOID reissue an id still held by another entry.
   */
  void removeOID(Object o)      
  {
    _OIDs.remove(o);

    // ??? is this a good idea
    _nextID--; 
  }  

  /**
   *  get the OID for this object.  An OID is an ID created by the
   *  encoder to uniquely reference an object.
   *  @param  o  object in question
   *  @return a name (suffix) to represent this object's OID, or null if
   *  no association exists
   */  
  Name getOID(Object o)      
  {
    // _OIDs is created lazily by createOID, so a lookup before any id was made finds nothing.
    if (_OIDs ==null)  
    {
      return null;
    }

    return (Name)_OIDs.get(o);
  }        

  void pushEncodingStyle(Name encodingStyle)
  {
    super.pushEncodingStyle(encodingStyle);

    // Caches the encoder for the new top style so getStyleEncoder() needs no lookup; it is null
    // when no encoder was put for that style.
    _currentStyleEncoder =getStyleEncoder(encodingStyle);
  }        

  
  void popEncodingStyle()
  {
    super.popEncodingStyle();
    
    // After the pop the cached encoder must follow the new top of the stack; an empty stack leaves
    // no current encoder.
    if (!_encodingStyles.isEmpty())  
    {
      Name encodingStyle =getEncodingStyle();
      _currentStyleEncoder =getStyleEncoder(encodingStyle);
    }        
    else
    {
      _currentStyleEncoder =null;
    }        
  }

  StyleEncoder putStyleEncoder(Name encodingStyle, StyleEncoder styleEncoder)
  {
    if (_stylists ==null)  
    {
      _stylists =new Hashtable();
    }        

    // Returns the encoder previously mapped to this style, or null; a second put replaces the
    // first.
    return (StyleEncoder)_stylists.put(encodingStyle,styleEncoder);
  }        
  
  StyleEncoder getStyleEncoder(Name encodingStyle)
  {
    if (_stylists ==null)  
    {
      return null;
    }        

    return (StyleEncoder)_stylists.get(encodingStyle);
  }        
  
  StyleEncoder getStyleEncoder()
  {
    return _currentStyleEncoder;
  }        
  
  /** 
   *  return the number of spaces for format=true encoding
   *  @return number of spaces used to indent
   */
  int getPadding()      
  {
    return _padding;
  }        

  /** 
   *  increments the padding amount
   */
  void incrementPadding()      
  {
    _padding++;        
  }        

  /** 
   *  decrements the padding amount
   */
  void decrementPadding()      
  {
    _padding--;        
  }        

  /**
   *  return true if the output document is formatted
   *  @return true if formatted
   */
  boolean makeItPretty()      
  {
    return _makeItPretty;
  }        

  /**
   *  set whether the output document is formatted
   *  @param makeItPretty if true, use whitespace to format  
   *  the output document
   */
  void setMakeItPretty(boolean makeItPretty)      
  {
    _makeItPretty =makeItPretty;        
  }        

  /*
   *  save the tag name for use when the tag is ended
   *
   */
  void pushTag(String tag)      
  {
    TagInfo tagInfo =new TagInfo(tag);
    _tags.push(tagInfo);        
  }        

  /*
   *  return and clear the tag most recently pushed
   *  @return most recently pushed tag
   *  @throws java.util.EmptyStackException no tags on the stack
   */
  String popTag()      
  {
    // Throws EmptyStackException when pops outnumber pushes.
    TagInfo tagInfo =(TagInfo)_tags.pop();
  
    // no declared namespace for this tag?
    if (tagInfo.declaredNamespace ==null)  
    {
      return tagInfo.tag;
    }        
      
    // save previous declaration
    Name prefix =(Name)_namespaceDecls.get(tagInfo.declaredNamespace);
    
    // previous declaration is now out of scope
    _namespaceDecls.remove(tagInfo.declaredNamespace);

    // if this URI gets redeclared soon, the same prefix will be used
    _cachedNamespaceDecls.put(tagInfo.declaredNamespace,prefix);

    // earlier declarations made under this same tag also leave scope
    Stack extra =(Stack)_extraNamespaceDecls.get(tagInfo);
    if (extra !=null)
    {
      _extraNamespaceDecls.remove(tagInfo);
      while (!extra.isEmpty())
      {
        Name namespace =(Name)extra.pop();
        prefix =(Name)_namespaceDecls.get(namespace);
        _namespaceDecls.remove(namespace);
        if (prefix !=null)
        {
          _cachedNamespaceDecls.put(namespace,prefix);
        }
      }
    }

    return tagInfo.tag;        
  }        

  /*
   *  add the namespace declaration to the current dictionary
   *
   */
  void addNamespaceDeclaration(Name namespace, Name prefix)      
  {
    _namespaceDecls.put(namespace,prefix);
  }        
        
  /*
   *  remove the namespace declaration from the current dictionary
   *
   */
  void removeNamespaceDeclaration(Name namespace)      
  {
    _namespaceDecls.remove(namespace);        
  }        
  
  /*
   *  return a prefix for the given namespace if it has
   *  been declared  
   *  @return prefix string, if applicable
   */
  String getNamespacePrefix(Name namespace)      
  {
    Name prefix =(Name)_namespaceDecls.get(namespace);
    return prefix !=null ?prefix.toString() :null;
  }        

  /*
   *  create a prefix for the namespace and make it part of the current
   *  context (dictionary)  
   *  @return assigned prefix string
   */
  String createNamespacePrefix(Name namespace)      
  {
    // look for the prefix in the cache of previously declared prefixes
    Name prefix =(Name)_cachedNamespaceDecls.get(namespace);

    if (prefix ==null)  
    {
      // never declared this URI, create a prefix
      prefix =Name.create("sc" +Integer.toString(_nextPrefix++));        
    }        
  
    // declare the namespace in the current context
    addNamespaceDeclaration(namespace,prefix);
    
    // The declaration is tied to the innermost open tag so popTag can take it out of scope when
    // that tag closes; with no open tag it stays declared until removed explicitly.
    TagInfo tagInfo;
    
    try  
    {
      tagInfo =(TagInfo)_tags.peek();
      // A tag holds only one declared namespace; an earlier one created under the same tag is
      // kept aside so popTag drops it as well.
      if (tagInfo.declaredNamespace !=null && !tagInfo.declaredNamespace.equals(namespace))
      {
        Stack extra =(Stack)_extraNamespaceDecls.get(tagInfo);
        if (extra ==null)
        {
          extra =new Stack();
          _extraNamespaceDecls.put(tagInfo,extra);
        }
        extra.push(tagInfo.declaredNamespace);
      }
      tagInfo.declaredNamespace =namespace;        
    }        
    catch (EmptyStackException exception)  
    {      
    }        
  
    // return just the prefix
    return prefix.toString();        
  }
  
  void addEncodingTypeName(Object id, QName encodingTypeName)      
  {
    _encodingTypeNameCache.put(id,encodingTypeName);
  }        

  QName getEncodingTypeName(Object id)      
  {
    return (QName)_encodingTypeNameCache.get(id);
  }


  void setNominatedURI(Name uri)
  {
    _nominatedURI	=uri; 
	}
	   
  QName createEncodingTypeName(String tag)
  {
  	String uri	=_nominatedURI !=null ?_nominatedURI.toString() :null;
    return TypeName.create(uri,tag,_encodingTypeNamePool);
  }

  QName createEncodingTypeName(NSName documentTypeName)
  {
  	String tag	=documentTypeName.getNodeName().toString();
  	String uri	=_nominatedURI !=null ?_nominatedURI.toString() :null;
    return TypeName.create(uri,tag,_encodingTypeNamePool);
  }

  QName createEncodingTypeName(QName id)
  {
  	if (id ==null)	
  	{
  		return null;
  	}


  	String tag	=id.getNCName();
  	String uri	=_nominatedURI !=null ?_nominatedURI.toString() :null;
    // Uses create2, unlike the other overloads, and a null id gives null rather than an exception.
    return TypeName.create2(uri,tag,_encodingTypeNamePool);
  }

  boolean generateEncodingTypeName()  
  {
    return _nominatedURI !=null;
  }


}
