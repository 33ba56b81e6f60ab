package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.ContentTypeFactory;
import com.wm.lang.schema.TypeDef;
import com.wm.util.QName;
import com.wm.util.Strings;

/**
 * A Node that represents a Field.
 *
 **/
public class NSField extends NSNode implements com.wm.util.coder.ValuesCodable, com.wm.data.IDataPortable
{
    private static final boolean debug = false;
    /** Constant: Integer, type String */
    public static final int FIELD_STRING    = 1;
    /** Constant: Integer, type Record */
    public static final int FIELD_RECORD    = 2;
    /** Constant: Integer, type Java Object */
    public static final int FIELD_OBJECT    = 3;
    /** Constant: Integer, type Reference to Record
     * (of the same namespace) */
    public static final int FIELD_RECORDREF = 4;
    
    /** int-type <=> String-type Translator */
    static final com.wm.util.IntEnum fieldEnum = new com.wm.util.IntEnum(0);
    static {
        fieldEnum.addInt("string",    FIELD_STRING);
        fieldEnum.addInt("record",    FIELD_RECORD);
        fieldEnum.addInt("object",    FIELD_OBJECT);
        fieldEnum.addInt("recref",    FIELD_RECORDREF);
    }

    /** Constant: Integer, dimension of field is scalar */
    public static final int DIM_SCALAR = 0;
    /** Constant: Integer, dimension of field is array */
    public static final int DIM_ARRAY  = 1;
    /** Constant: Integer, dimension of field is table */
    public static final int DIM_TABLE  = 2;

    /** Constant (String): path separator. */
    public static final String SEPARATOR_PATH = "/";
    /** Constant (String): type identification separator. */
    public static final String SEPARATOR_TYPE = ";";

	private static final String SEPARATOR_LBRACKET = "[";
	private static final String SEPARATOR_RBRACKET = "]";
    private static final String FIELDNAME_ENCODECHAR = "\"";
    
    /**
	 * Java wrapper type name <=> wrapper type index Translator.
	 */
	static final com.wm.util.IntEnum wrapperTypeEnum;
	static
	{
		wrapperTypeEnum = new com.wm.util.IntEnum(0);
		wrapperTypeEnum.addInt("UNKNOWN", 0);
		wrapperTypeEnum.addInt("java.lang.Byte", 2);
		wrapperTypeEnum.addInt("java.lang.Boolean", 1);
		wrapperTypeEnum.addInt("java.lang.Character", 3);
		wrapperTypeEnum.addInt("java.lang.Double", 4);
		wrapperTypeEnum.addInt("java.lang.Float", 5);
		wrapperTypeEnum.addInt("java.lang.Integer", 6);
		wrapperTypeEnum.addInt("java.lang.Long", 7);
		wrapperTypeEnum.addInt("java.lang.Short", 8);
		wrapperTypeEnum.addInt("java.util.Date", 9);
	    wrapperTypeEnum.addInt("byte []", 10);
		wrapperTypeEnum.addInt("java.math.BigDecimal", 11);
		wrapperTypeEnum.addInt("java.math.BigInteger", 12);
	}

    /** Node parent in namespace */
    NSRecord parent;
    /** Field's name */
    String fname;
    /** Field's type (see FIELD_xxx constants above) */
    int ftype;
    /** Field's dimension (see DIM_xxx constants above) */
    int dim;
    /** Is this field optional? */
    boolean opt;
    /** Optional Valid String options */
    Object[] options;
    
/**
 * Setting the nillable of a variable. This governs whether or not a valid pipeline value can be null.
 */
private boolean nillable;
    
    /** Value Content Type */
    ContentType contenttype;
    
    /**
     * If set to false, this field should not be manually edited by a UI 
     * component.
     */
    boolean isUIEditable;

    /** Optional Xml Namespace to be used for this field. */
    com.wm.util.Name xmlns;

    // values:
    /** (key) Field's name in Values object */
    public static final String KEY_NSF_NAME = "field_name";
    /** (key) Field's type in Values object */
    public static final String KEY_NSF_TYPE = "field_type";
    /** (key) Field's dimension in Values object */
    public static final String KEY_NSF_DIM = "field_dim";
    /** (key) Field's optional field in Values object */
    public static final String KEY_NSF_OPT = "field_opt";
    /** (key) Field's optional String options in Values object */
    public static final String KEY_NSF_OPTS = "field_options";
    /** (key) Field's content type in Values object */
    public static final String KEY_CONTENT_TYPE = "field_content_type";
    /** (key) Field's optional Encoding Style in Values object */
    public static final String KEY_NSF_ENCODINGSTYLE = "field_encodingStyle";
    /** (key) Field's optional Xml Namespace in Values object */
    public static final String KEY_NSF_XMLNS = "field_xmlns";
    /** (key) string representation of the fields java wrapper type. */
    public static final String KEY_NSF_WRAPPER_TYPE = "wrapper_type";

	/**
	 * (key) Whether or not a valid pipeline value can be null.
	 */
	public static final String KEY_NSF_NILLABLE = "nillable";

    /** Encoding Style value */
    String encodingStyle;
    
    /**
     * Create new, parent-less NSField object.
     * Note that the type specified here must be the low-level type understood by Data.
     * I.e., if the field represents an Object subclass, FIELD_OBJECT, not FIELD_RECORD.
     *
     ** @param ns namespace the field belongs to
     **  @param fname name of the field.
     **  @param ftype type of the field.
     **  @param dim dimension of the field.
     */
    public NSField(Namespace ns, String fname, int ftype, int dim ) {
        this(ns, NSType.create("unknown"), fname, ftype, dim);
    }
    
    /**
     * Create new, parent-less NSField object.
     * Note that the type specified here must be the low-level type understood by Data.
     * I.e., if the field represents an Object subclass, FIELD_OBJECT, not FIELD_RECORD.
     *
     ** @param ns namespace the field belongs to
     **  @param ntype type of the field (safer).
     **  @param fname name of the field.
     **  @param ftype low-level type of the field.
     **  @param dim dimension of the field.
     */
    public NSField(Namespace ns, NSType ntype,  String fname, int ftype, int dim) {    
        super(ns, null, null, ntype);
        this.fname = fname;
        this.ftype = ftype;
        this.dim = dim;
        this.opt = false;
        this.isUIEditable = true;
		this.nillable=true;
    }

    /**
     * Creates a new, parent-less NSField object out of an equivalent com.wm.data.IData.
     **      @param ns  namespace the field belongs to 
     **  @param values field values
     */
    protected NSField(Namespace ns, IData values) {
        super(ns, values);
    }

    /**
     * Creates a new, parent-less NSField object out of an equivalent com.wm.util.Values.
     **      @param ns  namespace the field belongs to
     **  @param values field values*/
    protected NSField(Namespace ns, com.wm.util.Values values) {
        super(ns, values);
    }

    /**
     * Creates a correct subclass of NSField(or NSRecord) object out of an equivalent com.wm.data.IData.
     **      @param ns  namespace the field belongs to
     **  @param val the field values 
     **  @return the field, or null if the field type is unknown.
     */
    public static NSField create(Namespace ns, IData val) {
        if(val==null) return null;
        IDataCursor ic = val.getCursor();
        // An absent or unrecognised type string maps to -1, which falls to the default branch and
        // gives null.
        int ftype = fieldEnum.getInt(IDataUtil.getString(ic, KEY_NSF_TYPE),-1);
        ic.destroy();
        
        NSField field =null;
        switch(ftype) {
            case FIELD_RECORD:
                // Record and record-reference types are built by their own subclasses; only string
                // and object fields are plain NSField instances.
                field = NSRecord.createRecord(ns, val);
                break;

            case FIELD_RECORDREF:
                field = NSRecordRef.createRecordRef(ns, val);
                break;
                
            case FIELD_STRING:
            case FIELD_OBJECT:
                field = new NSField(ns, val);
                break;

            default:
                break;
        }
        return field;
    }
    
    /**
     * Creates a correct subclass of NSField (or NSRecord) object out of an equivalent com.wm.util.Values.
     **      @param ns  namespace the field belongs to
     **  @param val field values
     **  @return the field, or null if the field type is unknown.
     */
    public static NSField create(Namespace ns, com.wm.util.Values val) {
        // Same dispatch as the IData form, applied to a Values source.
        if(val==null) return null;
        IDataCursor ic = val.getCursor();
        int ftype = fieldEnum.getInt(IDataUtil.getString(ic, KEY_NSF_TYPE),-1);
        ic.destroy();
        
        NSField field =null;
        switch(ftype) {
            case FIELD_RECORD:
                field = NSRecord.createRecord(ns, val);
                break;
                
            case FIELD_RECORDREF:
                field = NSRecordRef.createRecordRef(ns, val);
                break;
            
            case FIELD_STRING:
            case FIELD_OBJECT:
                field = new NSField(ns, val);
                break;

            default:
                break;
        }
        return field;
    }

    /**
     * <p>Get field's data (but not children).</p>
     **  @return field's data.
     */
    public com.wm.util.Values getValues() {
        Object[][] o = { {KEY_NSF_NAME, getName()},
                         {KEY_NSF_TYPE, fieldEnum.getString(getType(), "unknown")},
                         {KEY_NSF_DIM,  Integer.toString(getDimensions())},
                         {KEY_NSF_OPT,  opt!=false ? "true" : null},
                         {KEY_NSF_OPTS, options},
                         {KEY_CONTENT_TYPE, contenttype != null ? contenttype.getValues() : null},
                         {KEY_NSF_ENCODINGSTYLE, encodingStyle},
						 {KEY_NSF_WRAPPER_TYPE, _javaWrapperType != 0 ? wrapperTypeEnum.getString(_javaWrapperType, "UNKNOWN"):null},
						 {KEY_NSF_NILLABLE, nillable?"true":"false"},
                         {KEY_NSF_XMLNS, xmlns!=null && xmlns.toString().length()>0 ? xmlns.toString() : null}
                       };
        // The base node values come first and the field keys are copied over them.
        return super.getValues().copyFrom(new com.wm.util.Values(o));
    }
    
    /**
     * <p>Set field's data.</p>
     **  @param val the field data
     */
    public void setValues(com.wm.util.Values val) {
        super.setValues(val);

        // otherwise set up field
        try {
            this.fname = val.getString(KEY_NSF_NAME);
            // An unknown or missing type string falls back to FIELD_STRING here, unlike create(),
            // which returns null for it.
            this.ftype = fieldEnum.getInt(val.getString(KEY_NSF_TYPE),FIELD_STRING);
            this.dim = val.getInt(KEY_NSF_DIM,DIM_SCALAR);
            String req = val.getString(KEY_NSF_OPT);
            opt = req!=null && req.equalsIgnoreCase("true");
            options = (Object[]) val.get(KEY_NSF_OPTS);

            Object values = val.get(KEY_CONTENT_TYPE);
            if (values == null || !(values instanceof com.wm.util.Values)) {
                contenttype = null;
            }
            else {
                contenttype = ContentTypeFactory.create(this.getNamespace(), (com.wm.util.Values)values);
            }
			encodingStyle = val.getString(KEY_NSF_ENCODINGSTYLE);

            String tmpNS = val.getString(KEY_NSF_XMLNS);
            // The namespace is only replaced when a non-empty one is given, so an absent key keeps
            // the current value.
            if(tmpNS != null && tmpNS.length() > 0) xmlns = com.wm.util.Name.create(tmpNS);

			String strWrapperType = val.getString(KEY_NSF_WRAPPER_TYPE);
			if(strWrapperType == null)
				_javaWrapperType = 0;
			else
				_javaWrapperType = wrapperTypeEnum.getInt(strWrapperType, 0);

			String strNillable = val.getString(KEY_NSF_NILLABLE);
			if(strNillable == null)
				nillable = true;
			else
				nillable = strNillable.equalsIgnoreCase("true");
            
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Get field's data (but not children).</p>
     **  @return an IData representation of the field data.
     */
    public IData getAsData() {
        IData val = super.getAsData();
        IDataCursor ic = val.getCursor();
        
        ic.insertAfter(KEY_NSF_NAME, getName());
        ic.insertAfter(KEY_NSF_TYPE, fieldEnum.getString(getType(), "unknown"));
        ic.insertAfter(KEY_NSF_DIM,  Integer.toString(getDimensions()));
        // Null values are inserted as keys too, so the key is present but empty for required
        // fields, a missing xmlns and an unknown wrapper type.
        ic.insertAfter(KEY_NSF_OPT,  opt!=false ? "true" : null);
        if(options != null) {
            ic.insertAfter(KEY_NSF_OPTS, options);
        }
        if(contenttype != null) {
            ic.insertAfter(KEY_CONTENT_TYPE, contenttype.getAsData());
        }
        if(encodingStyle != null) {
            ic.insertAfter(KEY_NSF_ENCODINGSTYLE, encodingStyle);
        }

		ic.insertAfter(KEY_NSF_WRAPPER_TYPE, _javaWrapperType!=0 ? wrapperTypeEnum.getString(_javaWrapperType, "UNKNOWN"):null);
		ic.insertAfter(KEY_NSF_NILLABLE, nillable?"true":"false");
        ic.insertAfter(KEY_NSF_XMLNS, (xmlns!=null && xmlns.toString().length()>0) ? xmlns.toString() : null);
        ic.destroy();

        return val;
    }

    /**
     * <p>Set field's data.</p>
     **  @param val the field data
     */
    public void setFromData(IData val) {
        super.setFromData(val);
        // The cursor is created before the try block, and destroyed after it, so it is released
        // even when reading fails.
        IDataCursor ic = val.getCursor();
        try {
            fname = IDataUtil.getString(ic, KEY_NSF_NAME);
            // As in setValues, an unknown type string falls back to FIELD_STRING.
            ftype = fieldEnum.getInt(IDataUtil.getString(ic, KEY_NSF_TYPE),FIELD_STRING);
            dim = IDataUtil.getInt(ic, KEY_NSF_DIM,DIM_SCALAR);
            String req = IDataUtil.getString(ic, KEY_NSF_OPT);
            opt = req!=null && req.equalsIgnoreCase("true");
            options = (Object[]) IDataUtil.get(ic, KEY_NSF_OPTS);

            Object values = IDataUtil.get(ic, KEY_CONTENT_TYPE);
            if(values == null || !(values instanceof IData))
                contenttype = null;
            else
                contenttype = ContentTypeFactory.create(this.getNamespace(), (IData)values);
            
            encodingStyle = IDataUtil.getString(ic, KEY_NSF_ENCODINGSTYLE);

            String tmpNS = IDataUtil.getString(ic, KEY_NSF_XMLNS);
            if(tmpNS != null && tmpNS.length() > 0) xmlns = com.wm.util.Name.create(tmpNS);
			
			String strWrapperType = IDataUtil.getString(ic, KEY_NSF_WRAPPER_TYPE);
			if(strWrapperType == null)
				_javaWrapperType = 0;
			else
				_javaWrapperType = wrapperTypeEnum.getInt(strWrapperType, 0);

			String strNillable = IDataUtil.getString(ic, KEY_NSF_NILLABLE);
			if(strNillable == null)
				nillable = true;
			else
				nillable = strNillable.equalsIgnoreCase("true");
        } catch(Exception e) {
            e.printStackTrace();
        }
        ic.destroy();
    } 

    /**
     * Get field's name.
     *
     ** @return  field's name.
     */
    public String getName()       { return fname; }
    
    /**
     * Get field's type.
     *
     ** @return  field's type (see FIELD_* types, above, for possible values).
     */
    public int getType()          { return ftype; }

    /**
     * Get field's dimensions.
     *
     ** @return  field's dimension (see DIM_* types, above, for possible values).
     */
    public int getDimensions()    { return dim;   }

    /**
     * Is this field optional?
     *
     ** @return  true if field is optional.
     */
    public boolean isOptional() { return opt; }

    /**
     * Get field's owning record.
     *
     ** @return  the Record that owns the field (or null if this field is the
     *               root).
     */
    public NSRecord getParentRecord() {
        return parent;
    }
    
    /**
     * Get field's root record member in the record hierarchy.
     *
     ** @return  the root Record, or null if the topmost field is not a record.
     */
    public NSRecord getRootRecord() {
        NSField root = this;
        // Walks parent links up to the topmost field; if that field is not a record the result is
        // null, even when records exist on the way.
        while(root.getParentRecord() != null) 
            root = root.getParentRecord();
        return root instanceof NSRecord ? (NSRecord)root : null;
    }

    /**   
     * Get optional string options. 
     *
     ** @return String array
     */    
    public String[] getStringOptions() {
        // Options set through the Values or IData keys may be any Object array; only a real
        // String[] is returned.
        return options instanceof String[] ? (String[]) options : null;
    }

    /**
     * Get content type.
     */ 
    public ContentType getContentType()
    {
        return contenttype;
    }

    /** get the Xml namespace for this Xml field. */
    public com.wm.util.Name getXmlNamespace() {
        // An empty namespace name counts as none, matching how getValues and getAsData omit it.
        if(xmlns!=null && xmlns.toString().length()!=0)
            return xmlns;
        else
            return null;
    }

    /** set the Xml namespace for this Xml field. */
    public void setXmlNamespace(com.wm.util.Name name) {
        xmlns=name;
    }

    /**
     * Set field's name.
     ** @param fname field's name to set.
     */
    public void setName(String fname)        { this.fname = fname; }
    /**
     * Set field's type.
     ** @param ftype type to set (see FIELD types, above).
     */
    public void setType(int ftype)          { this.ftype = ftype; }
    /**
     * Set field's dimensions.
     ** @param dim dimension to set (see DIM types, above).
     */
    public void setDimensions(int dim)      { this.dim = dim;   }

    /**
     * Set optional status of this field.
     ** @param opt true if the field is optional.
     */
    public void setOptional(boolean opt)    { this.opt = opt;   }
    
    /**
     * Set optional String options.
     ** @param opt optional String options to set.
     */    
    public void setStringOptions(String[] opt) {
        options = opt;
    }
    
    /**
     * Set owner of this field.
     ** @param parent the record to set as owner.
     */
    public void setParent(NSRecord parent) {
        this.parent=parent;
    }

    /**
     * Set content type of this field.
     */
    public void setContentType(ContentType contenttype)
    {
        this.contenttype=contenttype;
    }

    /**
     * Return a String representation of this field, specifying name, type,
     * and dimension.
     *
     ** @return String representation of this field.
     */
    public String toString() {
        String str;
        if (fname==null)
            str = Strings.cat("<unnamed>",
                         ";t=", Integer.toString(ftype) ,
                         ";d=", Integer.toString(dim));
        else
            str = Strings.cat("n=", fname,
                         ";t=", Integer.toString(ftype) ,
                         ";d=", Integer.toString(dim));
        return str;
    }


    /**
     * Create "Signature String" of this Field.
     * The "Signature String" is a compressed human readable
     * encoding of the Field. The "Signature String" does not contain
     * service names for references.
     * <p>
     * The output of this method is useful for displaying the
     * names and types of fields along with some context/hierarchy.
     * E.g:
     * <pre>
     * [i] field:0:optional a
     * [i] - record:1:required b
     * [i] - - field:0:optional c {"one","two","three"}
     * ...
     * </pre>
     * </p>
     ** @param in is input or output to service, pass true for input.
     ** @param depth service depth, starts with 0.
     ** @return signature string of this field, or null if the field has no name.
     */
    public String getSigString(boolean in, int depth)
    {
        // Unnamed fields have no signature line at all.
        if (getName()==null)
            return null;
        
        final StringBuffer sb = new StringBuffer(30);

        // if input
        sb.append(in ? "[i] " : "[o] ");

        // depth
        if (depth>0) {
            for (int i=0; i<depth; i++)
                sb.append('-');
            sb.append(' ');
        }
        // type
        switch(getType())
        {
            case FIELD_STRING:    sb.append("field:");   break;
            case FIELD_RECORD:    sb.append("record:");  break;
            case FIELD_OBJECT:    sb.append("object:");  break;
            case FIELD_RECORDREF: sb.append("recref:");  break;
        }
        // dimension
        sb.append(Integer.toString(getDimensions()));
        sb.append(':');

        // optional
        sb.append(isOptional() ? "optional " : "required ");

        // name        
        sb.append(getName());

        // String options
        String[] s = getStringOptions();
        // Options are quoted but not escaped, so an option containing a quote character is copied
        // into the output as it is.
        if (s!=null && s.length>0) {
            sb.append(" {");
            for (int i=0; i<s.length; i++) {
               if (i>0)
                   sb.append(',');
               sb.append('"');
               sb.append(s[i]);
               sb.append('"');
            }
             sb.append('}');
        }
        return sb.toString();
    }
    

    /**
     * Create "Path String" for this Field.
     * See WmPathInfo.createPath() for more information on the "path" syntax.
     ** @return path to this node.
     */
    public String getPath()
    {
        return WmPathInfo.createPath(this);
    }

    /**
     * Create "Path String" for a field given it's name, type and dimension.
     * See WmPathInfo.createPath() for more information on the "path" syntax.
     ** @param name the name of the name field.
     ** @param type the type of the name field.
     ** @param dim the dimension of the name field.
     ** @return path to the field.
     */
	 public static String getPath( String name, int type, int dim )
	 {
        return WmPathInfo.getPath(name, type, dim);
	 }

    /**
     * Create "Path String" from two or more fields given their names.
     * See WmPathInfo.createPath() for more information on the "path" syntax.
     **  @param namelist List of Field names.
     **  @param typelist List of Field types.
     **  @param dimlist List of Field dimensions.
     **  @return  path string for the given fields.
     */
    public static String getPath( String[] namelist, int[] typelist, int[] dimlist ) {
        return WmPathInfo.getPath(namelist, typelist, dimlist);
    }

	 /**
     * Create "Path String" for a field given it's name, type and dimension and
	  * reference service name.
     * See WmPathInfo.createPath() for more information on the "path" syntax.
     ** @param name the name of the name field.
     ** @param type the type of the name field.
     ** @param dim the dimension of the name field.
     ** @param referenceName if this is a reference, the name of the service to be called on reference.
     ** @return path to the field.
     */
	 public static String getPath( String name, int type, int dim, com.wm.lang.ns.NSName referenceName )
	 {
        return WmPathInfo.getPath(name, type, dim, referenceName);
	 }

	  /**
	   * Create arrays of items from the specifed path.
	   * @return an Object array [String[] names,int[] types,int[] dimensions,String[] reference service names].
	   */
	  public static Object[] parsePath(String path) {
        WmPathItem[] pathInfo = WmPathInfo.parsePath(path);
        
        if (pathInfo == null)
            return null;
        
        String[] names = new String[pathInfo.length];
        int[] types = new int[pathInfo.length];
        int[] dims = new int[pathInfo.length];
        String[] nsNames = new String[pathInfo.length];
        
        // The four arrays are parallel: entry i of each describes the i-th path item.
        for (int i = 0, iSize = pathInfo.length; i < iSize; i++) {
            WmPathItem item = pathInfo[i];

            names[i] = item.getName();
            types[i] = item.getType(); 
            dims[i] = item.getDimension(); 
            nsNames[i] = item.getNSName();
        }

        return new Object[] {names, types, dims, nsNames};
	  }


	  /**
	   * return true if this is a record type.
	   * @return true if this is a record type.
	   */
	 public static final boolean isRecordType( int type )
	 {
	 	return type==FIELD_RECORD || type==FIELD_RECORDREF;
	 }


    /**
     * Encode Path Name.  
     *
     **  @param s name to add to the path
     **  @return encoded String.  
     */
	 public static String encodePathName( String s )
	 {
		return WmPathInfo.encodePathName(s);
    }

    
    /**
     * Validate ContentType value string of this node.
     *
     ** @param value content value string to validate
     ** @param z optional user context to be used during validation.
     *
     */
	public void validateContent(java.lang.String value, Object z)
	{
	    if(contenttype != null)
	        contenttype.validate(value, z);
    }
     
	 /**
	  *  Return a path string that can be used for matching relative field paths
	  */
	 public String getMPath() {
         return WmPathInfo.createPath(this, -1);
	 }
     
    /**
     * Returns true if this field is displayable as an editable property.
     * If false, this field should not be manually edited by a UI 
     * component. 
     *
     ** @return boolean
     */
     
    public boolean isUIEditable(){
        return isUIEditable;
    }
     
    /**
     * Set True if field is editible via UI
     *
     ** @param b Boolean value to set.
     */
    public void setUIEditable(boolean b){
        isUIEditable = b;
    }

    /**
     *  Create a copy of this field, including a copy of its content type.
     *
     ** @return NSField content clone.
     */
    public Object clone(){
        NSField clone = (NSField)super.clone();
        clone.setUIEditable(this.isUIEditable());
        clone.setParent(this.parent); 
        if(contenttype!=null) {
            // The content type is rebuilt from its data form so the clone does not share it with
            // the original.
            ContentType contentType_clone = ContentTypeFactory.create(this.getNamespace(), contenttype.getAsData());
            contentType_clone.setFromData(contenttype.getAsData());
            clone.contenttype = contentType_clone;
        }
		// The wrapper type is set after cloning, and setJavaWrapperType keeps it only for object
		// fields.
		clone.setJavaWrapperType(this._javaWrapperType);
		return clone;
    }
    
    /**
     * Create a copy of this field without copying its content type.
     * @return NSField clone.
     */
    public Object fastClone(){
        // Unlike clone(), the content type is not rebuilt here, so any copy of the content type
        // reference is left to super.clone().
        NSField clone = (NSField)super.clone();
        clone.setUIEditable(this.isUIEditable());
        clone.setParent(this.parent); 
		clone.setJavaWrapperType(this._javaWrapperType);
		return clone;
    }

    /**
     * Sets the Encoding Style of this Field.
     *
     ** @param encodingStyle String representation of the encoding style value to be associated with this field.
     */
    public void setEncodingStyle(String encodingStyle){
        this.encodingStyle = encodingStyle;
    }

    /**
     * Gets the Encoding Style of this Field.
     *
     ** @return String encoding style value assocaited with this field.
     */
    public String getEncodingStyle(){
        return this.encodingStyle;
    }

	/**
	 * Does nothing; the schema type name is derived from the field's content type.
	 * 
	 ** @param schemaTypeName ignored.
	 */
	 
	 public void setSchemaTypeName (QName schemaTypeName) {}

	/**
	 * Gets the schema type name of the field in QName format.
	 * If the field's content type is not a proxy type definition this method returns null.
	 ** @return  SchemaTypeName associated with this field.
	 */
	 public QName getSchemaTypeName(){
		QName fSchemaTypeName = null;
		// The cast throws ClassCastException when the content type exists but is not a TypeDef.
		TypeDef typeDefinition = (TypeDef) contenttype;
		if(typeDefinition!=null && typeDefinition.isProxy()) {
			fSchemaTypeName = typeDefinition.getQName();
		}
		return fSchemaTypeName;
	 }
	 
	
/**
 * Return the names of the available java wrapper types.
 */
public String[] getJavaWrapperTypes() {
	return (com.wm.util.JavaWrapperType.getNames());
}
	
/**
 * Return the String representation of the java wrapper type for the field.
 * @return name of the field's java wrapper type
 */
public String getJavaWrapperTypeString() {
	String[] java_wrapper_types = com.wm.util.JavaWrapperType.getNames();
	// The index reads the names array directly, so an index past its end throws
	// ArrayIndexOutOfBoundsException.
	return java_wrapper_types[_javaWrapperType];
}
 
/**
 * Return the java wrapper type index of the field (0 if unknown).
 *
 * @return int from JavaWrapperType
 */
public int getJavaWrapperType() { return _javaWrapperType; }
	
/**
 * Assigns a java wrapper type to this field node
 * @param wrapperType wrapper type index; only kept for object fields, otherwise unknown (0) is set
 */
public void setJavaWrapperType(int wrapperType) {
	// Set the field type before the wrapper type; on a field that is not yet FIELD_OBJECT the
	// value is dropped and 0 is stored.
	_javaWrapperType = (ftype == NSField.FIELD_OBJECT ? wrapperType : 0);
}
	private int _javaWrapperType;

/**
* @return true if the specified field is nillable, else false;
*/
public boolean isNillable() {
	return nillable;
}

/**
* Sets the nillable property of the field
*/
public void setNillable(boolean nil) {
	nillable = nil;
}
}
