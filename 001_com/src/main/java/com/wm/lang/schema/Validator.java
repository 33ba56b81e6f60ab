package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Values;

import java.util.Locale;

/**
 * The Validator class is an abstract class
 * which provides methods to validate the structure and content of IData or XML Node objects
 * against a record or schema respectively.
 * The validation results are returned as IData.
 * <p>
 * The validator creation is as follows:
 * <pre>
 *     Object rtObject, conformsTo;
 *     //
 *     //rtObject is an element node or IData
 *     //
 *     //
 *     //conformsTo is a valid schema node
 *     //
 *     Validator validator;
 *     if ( ( validator = Validator.create( rtObject, conformsTo ) ) == null )
 *             .. error ..
 *     //
 *     //Get the validation results
 *     //
 *     IData result = validator.validate();
 *
 * </pre>
 *
 */
abstract public class Validator
{
  /**
   * Default maximum errors.
   *
   */
  public static final int DEFAULT_MAXIMUM_ERRORS = 1;
  /**
   * Value requesting all errors.
   *
   */
  public static final int ALL_ERRORS = -1; //A negative number means get all errors.
  ValidationWorkspace _workspace;
  Namespace _ns;
  /**
   * Key into returned Values for the validation result flag.
   *
   */
  public static final String IS_VALID = "isValid";
  /**
   * Key into returned Values for validation errors.
   *
   */
  public static final String ERRORS = "errors";
  /**
   * Key into returned Values for the message field.
   *
   */
  public static final String MESSAGE = "message";
  /**
   * Shared by every validator, so changes made to the returned instance reach every validator
   * created later.
   */
  final static ValidatorOptions _defaultVOptions = new ValidatorOptions( 2 );
  final static int TYPE_IDATA = 1;
  final static int TYPE_NODE = 2;

  /**
   * This is a method named like the class, not a constructor, so it never runs when a validator is
   * built.
   */
  protected void Validator()
  {
  }

  /**
   * Static method for creating conforming validators.
   * This method will return a valid Validator for this object or
   * null if one could not be created.
   * @param object - to be validated. It can be an IData or xml Node object
   * @param conformsTo - object it should conform to. Currently can be a Record node or
   * <br>a Schema node.
   * @return a <code>Validator</code> instance.
   * <br>If not successful in creating a validator null is returned.
   * @see Validator#getDefaultOptions
   * @see Validator#validate
   */
  public static final Validator create( Object object,
                                        Object conformsTo )
  {
    // 0 means the object is neither a Node nor an IData. Such objects never get a validator.
    int objectType = 0;

    if ( object == null )
    {
      return ( null );
    }

    if ( object instanceof Node )
    {
      objectType = TYPE_NODE;
    }
    else if ( object instanceof IData )
    {
      objectType = TYPE_IDATA;
    }

    // A non-null conformsTo must pair an IData with a record node or a Node with a schema node.
    // Any other pairing returns null, so an IData with no conformsTo also returns null.
    if ( conformsTo != null )
    {
      if ( conformsTo instanceof NSNode )
      {
        NSType nodeType = ( (NSNode) conformsTo ).getNodeTypeObj();

        if ( objectType == TYPE_IDATA
             && nodeType.equals( NSRecord.TYPE ) )
        {
          return ( createValidator( (IData) object, (NSRecord) conformsTo ) );
        }

        if ( objectType == TYPE_NODE
             && nodeType.equals( NSSchema.TYPE ) )
        {
          return ( createValidator( (Node) object, (NSSchema) conformsTo ) );
        }
      }

      return ( null );
    }
    else if ( objectType == TYPE_NODE )
    {
      // With no schema given, only an XML Node can be validated.
      return ( createValidator( (Node) object ) );
    }

    return ( null );
  }

  /**
   * Same as create(Object, Object), but allows specification of ValidatorOptions.
   *
   * @see Validator#create
   */
  public static final Validator create( Object object,
                                        Object conformsTo,
                                        ValidatorOptions options )
  {
    Validator validator = Validator.create( object, conformsTo );

    if ( validator != null )
    {
      // Options are applied after the defaults that createValidator may already have set, so they
      // replace those defaults.
      validator.setOptions( options );
    }

    return ( validator );
  }

  static final Validator createValidator( IData rtObject,
                                          NSRecord nsr )
  {
    // Only IData validators get the default options here. Node validators keep whatever their
    // constructor sets.
    Validator validator = new ValuesValidator( rtObject, nsr );

    validator.setOptions( getDefaultOptions() );
    return ( validator );
  }

  static final Validator createValidator( Node node,
                                          NSSchema schema )
  {
    NSSchema[] schemas = new NSSchema[ 1 ];

    schemas[ 0 ] = schema;
    // Only element nodes can be validated. Other node kinds give null.
    if ( node instanceof ElementNodeBase )
    {
      return ( new NodeValidator( (ElementNodeBase) node, schemas ) );
    }
    else
    {
      return ( null );
    }
  }

  static final Validator createValidator( Node node )
  {
    if ( node instanceof ElementNodeBase )
    {
      return ( new NodeValidator( (ElementNodeBase) node ) );
    }
    else
    {
      return ( null );
    }
  }

  /**
   * Requests the Validator to perform validation.
   *
   * The returned IData holds the "isValid" flag and, on failure, the
   * "errors" found. The maximum number of errors reported can be set via
   * <code>setMaximumErrors(int maximumErrors)</code>.
   *
   * @return An IData instance containing the results of validation.
   * @exception WMDocumentException
   * @see Validator#setMaximumErrors
   */
  abstract public IData validate()
    throws
      WMDocumentException;

  /**
   * Gets the number of maximum errors.  If -1 is returned then all errors are generated.
   *
   * @return maximum number of errors to be returned
   */
  public int getMaximumErrors()
  {
    // Assumes the subclass has set _workspace; if not, this throws NullPointerException, unlike
    // getLocale.
    return ( _workspace.maximumErrors );
  }

  /**
   * Gets the boolean value for Ignoring Content.
   *
   * @return current value of the 'ignore content' setting
   */
  public boolean getIgnoreContent()
  {
    return ( _workspace.ignoreContent );
  }

  /**
   * Get the default ValidatorOptions.
   * Use <code>setOptions</code> to change the validation options of the validator to be created.
   *
   * @return the default <code>ValidatorOptions</code> settings
   */
  public static final ValidatorOptions getDefaultOptions()
  {
    return ( _defaultVOptions );
  }

  /**
   * Sets the maximum errors to be reported. Values other than a positive number
   * or <code>ALL_ERRORS</code> are ignored.
   *
   * @see Validator#validate
   * @param maximumErrors new number of maximum errors to be returned. <code> 0 </code> is not valid
   */
  public void setMaximumErrors( int maximumErrors )
  {
    // Zero and negative values other than -1 leave the current limit unchanged and are ignored
    // without any error.
    if ( maximumErrors > 0
         || maximumErrors == ALL_ERRORS )
    {
      _workspace.maximumErrors = maximumErrors;
    }
  }

  /**
   * Sets a boolean value indicating the whether to ignore the content of values fields.
   *
   * @see Validator#validate
   * @param ignoreContent sets the 'ignore content' setting
   */
  public void setIgnoreContent( boolean ignoreContent )
  {
    _workspace.ignoreContent = ignoreContent;
  }

  public void setNamespace( Namespace ns )
  {
    _ns = ns;
  }

  public void setVerbose( boolean isVerbose )
  {
    _workspace.verbose = isVerbose;
  }

  /**
   * Sets the Locale for this Validator instance.
   *
   * @param locale the locale to use
   */
  public void setLocale( Locale locale )
  {
    if ( _workspace == null )
    {
      return; // there is not much we can do about it
    }

    _workspace.setLocale( locale );
  }

  /**
   * Returns the locale in use by this Validator instance.  Each Validator instance can have
   * its own Locale instance.
   *
   */
  public Locale getLocale()
  {
    if ( _workspace == null )
    {
      // Without a workspace this returns an empty locale instead of failing.
      return ( new Locale( "", "" ) );
    }

    return ( _workspace.getLocale() );
  }

  /**
   * Sets the options of this Validator from a ValidatorOptions instance.
   *
   * @see ValidatorOptions
   * @param vOptions <code> ValidatorOptions </code> instance
   */
  public void setOptions( ValidatorOptions vOptions )
  {
    if ( vOptions != null )
    {
      setMaximumErrors( vOptions.getMaximumErrors() );
      setIgnoreContent( vOptions.getIgnoreContent() );
    }
  }

  static final Values createResult( boolean isValid,
                                    Object errors,
                                    String message )
  {
    Values result = new Values( 3 );

    // The flag is stored as the string "true" or "false", not as a Boolean.
    result.put( IS_VALID, new Boolean( isValid ).toString() );
    result.put( ERRORS, errors );
    if ( message != null )
    {
      // The message key is added only when a message is given, so readers must handle its absence.
      result.put( MESSAGE, message );
    }
    return ( result );
  }
}
