/*
 * Builds lists of the built-in XML Schema simple types and creates, clones, derives or proxies
 * simple types, using the schema node at the datatypes name and schemas found through
 * SchemaRegistry. The name list keeps each non-abstract simple type, drops four names, sorts the
 * rest and caches a copy. That cache is reused only while the registry maps the built-in XML
 * namespace to a set containing the datatypes node. The QName-based clone and derive methods
 * resolve the target's XML namespace to schema nodes, take the first schema that defines the
 * NCName, and hand it to DatatypeFactory. isSafe screens the QName entry points for null
 * arguments.
 */
package com.wm.lang.schema;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;
import com.wm.util.sort.QuickSort;

import java.util.Enumeration;
import java.util.Vector;

public class SimpleTypeUtil
{
  // namespace node holding the built-in datatype definitions
  private static final NSName DT = NSName.create( "pub.schema.w3c:datatypes" );
  private static final String ANONYMOUS = "#anonymous";
  private static final String OLD_REAL = "real";
  private static final String REAL = "real (deprecated)";
  private static final String SOMETHING = "something";
  private static final String SYS_TURN_OFF_CLONING_DATATYPES = "watt.core.schema.tempForEDI.turnOffCloningDatatypes";
  private static final QName QNAME_OF_URSIMPLETYPE = QName.create( "http://www.w3.org/1999/XMLSchema", "urSimpleType" );
  private static final String SUFFIX = "_customized";

  static private boolean _turnOffCloningDatatypes = false;
  static private boolean _readSystemProperties = false;
  /**
   * Sorted names from the last rebuild, shared by all callers and guarded by the synchronized name
   * lookup.
   */
  static private String[] _cachedNames;

  public static final String getBuiltInSimpleTypeXMLNamespace()
  {
    return ( "http://www.w3.org/2001/XMLSchema" );
  }

  /**
   * Uses the cache only if the registry still holds the datatypes node under the built-in
   * namespace; otherwise it rebuilds from ns and replaces the cache. If ns has no schema node at
   * that name, the result is null.
   */
  public static final synchronized String[] getBuiltInSimpleTypeNames( Namespace ns )
  {
    // the cache is only used while the built-in schema is still registered
    boolean builtInSchemaExists = false;
    SchemaRegistry schemaRegistry = SchemaRegistry.current();
    if ( schemaRegistry.containsKey( getBuiltInSimpleTypeXMLNamespace() ) )
    {
      // The cast assumes the registry stores a HashSet of node names for this key.
      HashSet builtInXMLNamespace = (HashSet) schemaRegistry.get( getBuiltInSimpleTypeXMLNamespace() );
      builtInSchemaExists = builtInXMLNamespace.contains( DT );
    }

    String[] strNames = null;

    if ( builtInSchemaExists && _cachedNames != null )
    {
      // Callers get a fresh copy, so a changed array cannot alter later results.
      strNames = new String[ _cachedNames.length ];
      System.arraycopy( _cachedNames, 0, strNames, 0, _cachedNames.length );
    }
    else
    {
      NSNode node = ns.getNode( DT );
      Vector names = new Vector();

      if ( node != null
           && node.getNodeTypeObj().equals( NSSchema.TYPE ) )
      {
        Schema schema = (Schema) node;
        ContentType type;

        Enumeration types = schema.types();
        while ( types.hasMoreElements() )
        {
          type = (ContentType) types.nextElement();
          // only non-abstract simple types
          if ( type.getType() == ContentType.SIMPLE && !( (SimpleType) type ).isAbstract() )
            names.addElement( type.getName() );
        }

        // Each call removes one occurrence if present; a name that is missing is ignored.
        names.removeElement( "QName" );
        names.removeElement( "NOTATION" );
        names.removeElement( "derivationControl" );
        names.removeElement( "simpleDerivationSet" );

        strNames = new String[ names.size() ];
        names.copyInto( strNames );
        // The order comes from how QuickSort compares SPLString wrappers, not from the order of
        // the schema's types.
        strNames = SimpleTypeUtil.sort( strNames );

        // The cache holds its own copy of the array returned on this first call, so changes a
        // caller makes to it do not show up in later copies.
        _cachedNames = strNames.clone();
      }
    }

    return ( strNames );
  }

  public static final QName[] getQNamesOfBuiltInSimpleTypes( Namespace ns )
  {
    String[] strNames = getBuiltInSimpleTypeNames( ns );
    QName[] qNames = new QName[ strNames.length ];

    for ( int i = 0; i < strNames.length; i++ )
    {
      // Each name is paired with the 2001 XML Schema namespace, e.g. "string" becomes that
      // namespace plus "string".
      qNames[ i ] = QName.create( getBuiltInSimpleTypeXMLNamespace(), strNames[ i ] );
    }

    return ( qNames );
  }

  public static final SimpleType create( Namespace ns,
                                         String targetName )
  {
    if ( targetName == null )
    {
      // A null name is rejected here because QName.create is never reached with it.
      return ( null );
    }

    QName target = QName.create( "http://www.w3.org/2001/XMLSchema", targetName );

    return ( create( ns, target ) );
  }

  public static final SimpleType create( Namespace ns,
                                         QName target )
  {
    // Only null checks run here; whether the type exists is left to DatatypeFactory.
    if ( isSafe( ns, target ) )
    {
      return ( DatatypeFactory.create( ns, target ) );
    }

    return ( null );
  }

  public static final SimpleType clone( Namespace ns,
                                        QName target )
  {
    if ( isSafe( ns, target ) )
    {
      SimpleType simpleType = null;
      // A null result means the XML namespace is not registered, and the method returns null.
      // Otherwise the first schema in array order that defines the NCName wins.
      NSName[] qnames = SchemaRegistry.resolve( target.getNamespace() );

      if ( qnames != null )
      {
        for ( int index = 0; index < qnames.length; index++ )
        {
          NSNode node = ns.getNode( qnames[ index ] );

          if ( node != null
               && node.getNodeTypeObj().equals( NSSchema.TYPE ) )
          {
            Schema schema = (Schema) node;

            simpleType = schema.getSimpleType( target.getNCName() );
            if ( simpleType != null )
            {
              break;
            }
          }
        }
      }

      if ( simpleType != null )
      {
        try
        {
          return ( (SimpleType) simpleType.deepClone() );
        }
        catch ( Exception ex )
        {
          // Any failure while cloning gives null rather than an exception.
          return ( null );
        }
      }
    }

    return ( null );
  }

  private static final boolean isSafe( Namespace ns,
                                       QName target )
  {
    // A QName needs both a namespace and an NCName to be usable here.
    if ( ns == null
         || target == null
         || target.getNamespace() == null
         || target.getNCName() == null )
    {
      return ( false );
    }

    return ( true );
  }

  /**
   * Recreates a simple type from its values. A proxy whose target
   * has no XML namespace is recreated as a proxy to the same target.
   */
  public static final SimpleType cloneSmartly( Namespace ns,
                                               SimpleType simpleType )
    throws Exception
  {
    // Only proxies whose target has no XML namespace are rebuilt as a reference to the same owner
    // node. Other proxies and all non-proxies are recreated from their values.
    if ( simpleType.isProxy() )
    {
      QName targetName = DatatypeFactory.getTargetName( simpleType );
      String xmlns = targetName.getNamespace();

      if ( xmlns == null )
        return ( createProxy( ns, DatatypeFactory.getTargetOwnerNSName( simpleType ), targetName.getNCName() ) );
    }

    return ( DatatypeFactory.create( ns, simpleType.getValues() ) );
  }

  /**
   * Always returns null.
   */
  public static final SimpleType clone( Namespace ns,
                                        SimpleType simpleType )

  {
    return ( null );
  }

  private static final String[] sort( String[] s )
  {
    // Wraps each name so QuickSort can order it, then unwraps the names in sorted order; an empty
    // array gives an empty array.
    SPLString[] ss = new SPLString[ s.length ];
    for ( int i = 0; i < s.length; i++ )
    {
      ss[ i ] = new SPLString( s[ i ] );
    }

    SPLString[] sr = (SPLString[]) ( new QuickSort( ss ).getItems() );
    String[] rv = new String[ s.length ];
    for ( int i = 0; i < s.length; i++ )
    {
      rv[ i ] = sr[ i ].getValue();
    }

    return ( rv );
  }

  private static final boolean turnOffCloningDatatypes()
  {
    if ( !_readSystemProperties )
    {
      // Read once and never re-read. A missing property gives false, and only "true" in any letter
      // case gives true.
      _turnOffCloningDatatypes = new Boolean( System.getProperty( SYS_TURN_OFF_CLONING_DATATYPES ) ).booleanValue();
      _readSystemProperties = true;
    }

    return ( _turnOffCloningDatatypes );
  }

  /**
   * Returns a type derived from the simple type named by 'target',
   * with "_customized" appended to its name, or null if none is found.
   */
  public static final SimpleType deriveFrom( Namespace ns,
                                             QName target )
  {
    if ( isSafe( ns, target ) )
    {
      SimpleType simpleType = null;
      // This is the same first-match search as clone(Namespace, QName), but the found type is
      // derived instead of deep-cloned.
      NSName[] qnames = SchemaRegistry.resolve( target.getNamespace() );

      if ( qnames != null )
      {
        for ( int index = 0; index < qnames.length; index++ )
        {
          NSNode node = ns.getNode( qnames[ index ] );

          if ( node != null
               && node.getNodeTypeObj().equals( NSSchema.TYPE ) )
          {
            Schema schema = (Schema) node;

            simpleType = schema.getSimpleType( target.getNCName() );
            if ( simpleType != null )
            {
              break;
            }
          }
        }
      }

      if ( simpleType != null )
      {
        return ( createDerivedType( simpleType ) );
      }
    }
    return ( null );
  }

  public static final SimpleType deriveFrom( Namespace ns,
                                             NSName b2bQName,
                                             String ncName )
  {
    // Looks in this one schema node only, without resolving through the registry.
    NSNode node = ns.getNode( b2bQName );
    SimpleType simpleType = null;

    if ( node != null
         && node.getNodeTypeObj().equals( NSSchema.TYPE ) )
    {
      Schema schema = (Schema) node;
      SimpleType temp = schema.getSimpleType( ncName );

      if ( temp != null )
      {
        simpleType = temp;
      }
    }

    if ( simpleType != null )
    {
      return ( createDerivedType( simpleType ) );
    }

    return ( null );
  }

  private static final SimpleType createDerivedType( SimpleType simpleType )
  {
    try
    {
      SimpleType derivedType;

      derivedType = DatatypeFactory.deriveFrom( simpleType );
      // A derived type named "decimal" would become "decimal_customized".
      derivedType.setName( derivedType.getName() + SUFFIX );

      return ( derivedType );
    }
    catch ( Exception ex )
    {
    }
    return ( null );
  }

  /**
   * Returns a type derived from simpleType, or null if simpleType is null.
   */
  public static final SimpleType deriveFrom( SimpleType simpleType )
    throws Exception
  {
    if ( simpleType == null )
    {
      return ( null );
    }

    // Unlike createDerivedType, this adds no suffix and lets exceptions propagate.
    return ( DatatypeFactory.deriveFrom( simpleType ) );
  }

  /**
   * Creates a proxy reference to 'target'.
   */
  public static final SimpleType createProxy( Namespace ns,
                                              QName target )
  {
    if ( isSafe( ns, target ) )
    {
      return ( DatatypeFactory.create( ns, target ) );
    }

    return ( null );
  }

  public static final SimpleType createProxy( Namespace ns,
                                              NSName targetB2BQName,
                                              String targetNCName )
  {
    if ( targetB2BQName != null )
    {
      // The target QName has no XML namespace, and the owner node name locates the type. This is
      // the form cloneSmartly rebuilds for namespace-less proxies.
      return ( DatatypeFactory.createReference( ns, QName.create( null, targetNCName ), targetB2BQName ) );
    }

    return ( null );
  }
}
