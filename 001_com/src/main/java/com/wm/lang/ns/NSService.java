package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.g11n.util.iContext;
import com.wm.util.IntEnum;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * Abstract base for namespace services; the getValues/setValues and getAsData/setFromData pairs
 * write and read the same svc_* keys.
 */
public abstract class NSService extends NSNode implements AuditableNSNode
{
    public static final String TYPE_KEY = "service";

    /**
     * A NSType singleton for NSService objects.
     */
    public static final NSType TYPE = NSType.create(TYPE_KEY);

    // A class used to determine the type of service that this node
    // represents.
    NSServiceType svcType;

    // NSName of the specification that defines the signature for this service.
    NSName spec;

    // universal name for the service to identify it uniquely across all
    // packages
    QName universalName;

    // service globalization input policy. Defaults to not using the auto global vars
    public iContext giContext;

    // Signature of the service.
    // If spec is non-null, this value is usually null and services use
    // the signature from the specified 'spec' node.
    NSSignature sig;

    // Indicator as to WHICH Java API was used to generate the service.
    int svcSigtype;

    // Indicate whether or not the service instance should validate its
    // inputs/outputs.
    int inValidatorOptions;
    int outValidatorOptions;

    /** No validation should be performed. */
    public static final int NO_VALIDATION = 1;
    /**
     * Only NO_VALIDATION and DEFAULT_VALIDATION are written out; any other option value is omitted
     * and reads back as NO_VALIDATION.
     */
    public static final int DEFAULT_VALIDATION = 2;

    /** Mapping of values to IntEnum values and vice versa. */
    static final IntEnum vOptionEnum = new IntEnum(0);
    static
    {
        vOptionEnum.addInt("none", NO_VALIDATION);
        vOptionEnum.addInt("default", DEFAULT_VALIDATION);
    }

    /** No signature - used when you don't know */
    public static final int SIG_JAVA_UNKNOWN = -1;

    /** ancient java signatures */
    public static final int SIG_JAVA_ANCIENT = 1;

    /** java 2.x signature */
    public static final int SIG_JAVA_2_x = 2;

    /** java 3.0 signature */
    public static final int SIG_JAVA_3_0 = 3;

    /** java 3.5 signature */
    public static final int SIG_JAVA_3_5 = 4;

    /** audit option for this service */
    protected int auditOption;

    /** audit settings for this service */
    protected AuditSettings auditSettings;

    public static final String KEY_NSS_TYPE = "svc_type";
    public static final String KEY_NSS_SUBTYPE = "svc_subtype";
    public static final String KEY_NSS_SIGTYPE = "svc_sigtype";
    public static final String KEY_NSS_SPEC = "svc_spec";
    public static final String KEY_NSS_SIG = "svc_sig";
    public static final String KEY_NSS_IN_VALIDATOR_OPTIONS = "svc_in_validator_options";
    public static final String KEY_NSS_OUT_VALIDATOR_OPTIONS = "svc_out_validator_options";
    public static final String KEY_NSS_UNIVERSAL_NAME = "svc_universal_name";
    public static final String KEY_NSS_AUDIT_OPTION = "auditoption";
    public static final String KEY_NSS_AUDIT_SETTINGS = "auditsettings";
    public static final String KEY_NSS_ICONTEXT_POLICY = "icontext_policy";

    /**
     * Protected constructor that creates an NSService object.
     */
    protected NSService(
        Namespace namespace,
        NSPackage pkg,
        NSName nsName,
        NSServiceType svcType)
    {
        super(namespace, pkg, nsName, TYPE);
        // We have a couple things that require special-case init.
        this.svcType = svcType;
        init();
    }

    protected NSService(Namespace ns, IData idata)
    {
        super(ns, idata);
    }

    /** Creates an NSService from a Values object.
     */
    protected NSService(Namespace ns, Values values)
    {
        super(ns, values);
    }

    /**
     * Override this function to do special setup in subclasses.
     */
    protected void init()
    {
        auditOption = 0;
        auditSettings = new AuditSettings();
        giContext = new iContext("$null");
    }

    public String toString() {
        return getNSName().toString();
    }

    public NSServiceType getServiceType() { return svcType; }
    public NSName getSpecification() { return spec; }
    public QName getUniversalName() { return universalName; }

    /** get the globalization context policy for this service */
    public iContext getIContextPolicy() {
        if (giContext == null) {
            // Never returns null; a missing policy reads as a fresh "$null" policy.
            return new iContext("$null");
        } else {
            return giContext;
        }
    }

    /**
     * @return iContext - get the *actual* globalization context for this
     * service. If the policy is the server default, the system's default
     * context is returned.
     */
    public iContext getIContext() {
        if (giContext.isUserDefault()){
            return giContext;
        } else if (giContext.isServerDefault()) {
            return iContext.getDefault();
        } else {
            return giContext;
        }
    }

    /**
     * Get the service's signature. If this object does not have an explicit
     * signature and it has a spec, this method delegates to the signature of
     * the spec node.
     * @return the service's signature (possibly null)
     */
    public NSSignature getSignature() {
        // The spec is followed only when it resolves to a different node that is a spec service;
        // otherwise the local sig is returned, which is null whenever the spec was set through
        // setSpecification.
        if (spec != null) {
            NSNode node = getNamespace().getNode(spec);
            // The node != this check stops a service that names itself as spec from recursing on
            // itself; longer spec chains are still followed recursively.
            if (node != null && node != this && node instanceof NSService) {
                NSService service = (NSService)node;
                if (service.getServiceType().isSpecService())
                    return service.getSignature(); // Indirect through spec ref.
            }
        }
        return sig;  // Might be null...
    }

    /**
     * Return the NSService's signature field, ignoring any spec's signature.
     * @return the signature object directly from this node (possibly null).
     */
    public NSSignature getSig() { return sig; }

    public int getInputValidatorOptions()
    {
        return inValidatorOptions;
    }

    public int getOutputValidatorOptions()
    {
        return outValidatorOptions;
    }

    public void setServiceType(NSServiceType svcType)
    {
        this.svcType = svcType;
    }

    public void setSpecification(NSName spec) {
        // A null spec is ignored and leaves any existing signature in place, so this cannot be
        // used to clear the spec.
        if (spec != null) {
            this.sig = null;  // Spec and sig are mutually exclusive.
            this.spec = spec;
        }
    }

    public void setUniversalName(QName universalName) { this.universalName = universalName; }

    /**
     * Set the service's globalization context policy. A <code>null</code> value
     * is replaced by the "$null" policy.
     * @param c the context policy
     */
    public void setIContextPolicy(iContext c) {
        if (c == null) {
            c = new iContext("$null");
        }
        this.giContext = c;
    }

    public void setSignature(NSSignature sig) {
        // A null signature is ignored and leaves any existing spec in place.
        if (sig != null) {
            this.spec = null;  // Spec and sig are mutually exclusive.
            this.sig = sig;
        }
    }

    /** Set the service's input validation option.
     *  @param validatorOptions
     */
    public void setInputValidatorOptions(int validatorOptions)
    {
        this.inValidatorOptions = validatorOptions;
    }

    /** Set the service's output validation option.
     *  @param validatorOptions
     */
    public void setOutputValidatorOptions(int validatorOptions)
    {
        this.outValidatorOptions = validatorOptions;
    }

    /** set the service signature type */
    public void setServiceSigtype(int signatureType) { svcSigtype = signatureType; }

    /** set the service signature type */
    public void setServiceSigtype(String strType) {
        // A string with no mapping in sigtypeEnum stores SIG_JAVA_UNKNOWN (-1).
        svcSigtype = sigtypeEnum.getInt(strType, SIG_JAVA_UNKNOWN);
    }

    /** get the service signature type, as a string */
    public String getServiceSigtypeString() {
        return sigtypeEnum.getString(svcSigtype, "unknown");
    }

    /** get the service signature type */
    public int getServiceSigtype() { return svcSigtype; }

    public abstract Values invoke(Values inputs)
    throws Exception;

    public abstract IData invoke (IData inputs)
        throws Exception;

    public Values getValues()
    {
        Values values = super.getValues();
        // Requires svcType to be non-null.
        svcType.setValues(values);
        // Only one of spec and sig is written, and spec takes precedence when both are set.
        if (spec != null)
        {
            values.put(KEY_NSS_SPEC, spec);
        }
        else
        {
            values.put(KEY_NSS_SIG, sig);
        }
        // An unmapped sigtype such as SIG_JAVA_UNKNOWN is written as "unknown", which setValues
        // reads back as SIG_JAVA_UNKNOWN.
        values.put(KEY_NSS_SIGTYPE, sigtypeEnum.getString(getServiceSigtype(), "unknown"));

        if (inValidatorOptions == NO_VALIDATION ||
            inValidatorOptions == DEFAULT_VALIDATION)
        {
            values.put(KEY_NSS_IN_VALIDATOR_OPTIONS, vOptionEnum.getString(getInputValidatorOptions(), "none"));
        }
        if (outValidatorOptions == NO_VALIDATION ||
            outValidatorOptions == DEFAULT_VALIDATION)
        {
            values.put(KEY_NSS_OUT_VALIDATOR_OPTIONS, vOptionEnum.getString(getOutputValidatorOptions(), "none"));
        }
        values.put(KEY_NSS_ICONTEXT_POLICY, giContext.toString());
        if (universalName != null)
        {
                values.put(KEY_NSS_UNIVERSAL_NAME, universalName.getValues());
        }
        // Stored as a decimal string, for example 2 becomes "2".
        values.put(KEY_NSS_AUDIT_OPTION, new Integer(auditOption).toString());
        if (auditSettings != null)
          values.put(KEY_NSS_AUDIT_SETTINGS, auditSettings.getAsData());
        return values;
    }

    /** used internally to map java's int signature types */
    static final IntEnum sigtypeEnum = new IntEnum(0);
    static
    {
        sigtypeEnum.addInt("java ancient", SIG_JAVA_ANCIENT);
        sigtypeEnum.addInt("java 2.x", SIG_JAVA_2_x);
        sigtypeEnum.addInt("java 3.0", SIG_JAVA_3_0);
        sigtypeEnum.addInt("java 3.5", SIG_JAVA_3_5);
    }

    /** used to be able to upgrade services, set the underlying signature type */
    public void setValues(Values values)
    {
        // init() runs before the null check, so a null argument still resets the audit fields and
        // the globalization policy to their defaults.
        init();
        if (values == null) return;
        super.setValues(values);

        setServiceType(NSServiceType.create(values));

        String spec = values.getString(KEY_NSS_SPEC);
        // A non-empty spec wins; the sig entry is read only when the spec is absent or empty.
        if (spec != null && spec.length() > 0)
        {
            setSpecification(NSName.create(spec));
        }
        else
        {
            Object o = values.get(KEY_NSS_SIG);
            if (o instanceof NSSignature)
            {
                setSignature((NSSignature)o);
            }
            else
            {
                // The stored signature may be a live NSSignature or its nested Values form; the
                // second case is rebuilt against this namespace.
                setSignature(NSSignature.create(getNamespace(), values.getValues(KEY_NSS_SIG)));
            }
        }

        setServiceSigtype(sigtypeEnum.getInt(values.getString(KEY_NSS_SIGTYPE), SIG_JAVA_UNKNOWN));

        // A missing or unmapped key falls back to NO_VALIDATION rather than DEFAULT_VALIDATION.
        setInputValidatorOptions(vOptionEnum.getInt(values.getString(KEY_NSS_IN_VALIDATOR_OPTIONS), NO_VALIDATION));
        setOutputValidatorOptions(vOptionEnum.getInt(values.getString(KEY_NSS_OUT_VALIDATOR_OPTIONS), NO_VALIDATION));

        String icpol = values.getString(KEY_NSS_ICONTEXT_POLICY);
        this.giContext = new iContext(icpol);

        // if we have a universal name, parse from values
        Values temp = values.getValues(KEY_NSS_UNIVERSAL_NAME);
        if (temp != null) {
            universalName = QName.create(temp);
        }

        String aOption = values.getString(KEY_NSS_AUDIT_OPTION);
        if (aOption != null && aOption.length()>0) {
          // Throws NumberFormatException on non-numeric text, and the parsed value is stored
          // without the 0..2 range check that setAuditOption applies.
          auditOption = Integer.parseInt(aOption);
        }
        else {
          auditOption = 0;
        }
        // Settings are merged into the AuditSettings instance that init() just created, not
        // replaced by a new object.
        IData as = (IData)values.get(KEY_NSS_AUDIT_SETTINGS);
        if(as!=null && auditSettings != null) {
          auditSettings.setFromData(as);
        }
    }

    // IData support
    public IData getAsData()
    {
        IData idata = super.getAsData();
        IDataCursor c = idata.getCursor();

        // Requires svcType to be non-null.
        svcType.setData(c);

        if (spec != null)
        {
            // insertAfter moves the cursor to the new element, so each key is appended after the
            // previous one in this order.
            c.insertAfter(KEY_NSS_SPEC, spec);
        } else
        {
            c.insertAfter(KEY_NSS_SIG, sig);
        }
        // IDataUtil.put replaces an existing svc_sigtype entry if the superclass data already has
        // one, instead of adding a duplicate.
        IDataUtil.put( c, KEY_NSS_SIGTYPE, sigtypeEnum.getString(getServiceSigtype(), "unknown") );

        if (inValidatorOptions == NO_VALIDATION ||
            inValidatorOptions == DEFAULT_VALIDATION)
        {
            c.insertAfter(KEY_NSS_IN_VALIDATOR_OPTIONS, vOptionEnum.getString(getInputValidatorOptions(), "none"));
        }
        if (outValidatorOptions == NO_VALIDATION ||
            outValidatorOptions == DEFAULT_VALIDATION)
        {
            c.insertAfter(KEY_NSS_OUT_VALIDATOR_OPTIONS, vOptionEnum.getString(getOutputValidatorOptions(), "none"));
        }

        // Abstract policies are written by their abstract key, while getValues always writes
        // toString().
        if (giContext.isAbstract()) {
            c.insertAfter(KEY_NSS_ICONTEXT_POLICY, giContext.getAbstractKey());
        } else {
            c.insertAfter(KEY_NSS_ICONTEXT_POLICY, giContext.toString());
        }

        if (universalName != null)
        {
            c.insertAfter(KEY_NSS_UNIVERSAL_NAME, universalName.getAsData());
        }
        
        c.insertAfter(KEY_NSS_AUDIT_OPTION, new Integer(auditOption).toString());
        if (auditSettings != null)
          c.insertAfter(KEY_NSS_AUDIT_SETTINGS, auditSettings.getAsData());
        
        // Releases the cursor; the returned IData keeps the inserted entries.
        c.destroy();
        return idata;
    }

    public void setFromData(IData idata)
    {
        // As in setValues, the defaults are restored before the null check.
        init();
        if (idata == null) return;
        super.setFromData(idata);

        IDataCursor c = idata.getCursor();

        setServiceType(NSServiceType.create(c));

        String spec = IDataUtil.getString(c, KEY_NSS_SPEC);
        if (spec != null && spec.length() > 0)
        {
            setSpecification(NSName.create(spec));
        }
        else
        {
            Object o = IDataUtil.get(c, KEY_NSS_SIG);
            if (o instanceof NSSignature)
            {
                setSignature((NSSignature)o);
            }
            else
            {
                setSignature(NSSignature.create(getNamespace(), IDataUtil.getIData(c, KEY_NSS_SIG)));
            }
        }

        setServiceSigtype(sigtypeEnum.getInt(IDataUtil.getString(c, KEY_NSS_SIGTYPE), SIG_JAVA_UNKNOWN));

        setInputValidatorOptions(vOptionEnum.getInt(IDataUtil.getString(c, KEY_NSS_IN_VALIDATOR_OPTIONS), NO_VALIDATION));
        setOutputValidatorOptions(vOptionEnum.getInt(IDataUtil.getString(c, KEY_NSS_OUT_VALIDATOR_OPTIONS), NO_VALIDATION));

        String icpol = IDataUtil.getString(c, KEY_NSS_ICONTEXT_POLICY);
        this.giContext = new iContext(icpol);

        // if we have a universal name, parse from values
        IData temp = (IData)IDataUtil.get(c, KEY_NSS_UNIVERSAL_NAME);
        if (temp != null) {
            universalName = QName.create(temp);
        }
        
        // The value is cast to String and must parse as an integer; a missing or null entry gives
        // option 0.
        if (c.first(KEY_NSS_AUDIT_OPTION) && c.getValue()!=null) {
          auditOption = Integer.parseInt( (String)c.getValue() );
        }
        else {
          auditOption = 0;
        }
        if (c.first(KEY_NSS_AUDIT_SETTINGS) && c.getValue()!=null && auditSettings!=null) {
          auditSettings.setFromData( (IData)c.getValue() );
        }
        
        c.destroy();
    }

    // XXX Do we NEED this or not?
    public boolean register() { return true; }
    public boolean unregister() { return true; }

     /**
     * Checks if the universal name this service has doesn't conflict with any
     * existing universal names.
     *
     * @return true if a universal name was not provided or name is valid
     */
    public boolean validateUniversalName()
    {
        boolean isValid = true;
        QName universalName = getUniversalName();

        // A service without a universal name always passes.
        if (universalName != null)
        {
            // If we find it, invalid
            Object existingQName = UIDRegistry.find(universalName);
            // Any entry already registered under this QName makes the name invalid, including one
            // held by this same service.
            if (existingQName != null)
            {
                isValid = false;
            }
            // If qname represents a UNS name within IS and a node already
            // occupies that location, invalid. Note that if it does not
            // represent a UNS name within IS, then there need be no check.
            else // (existingQName == null)
            {
                // Only a QName with a namespace can map onto a node location, so names without one
                // skip the node-existence check.
                if ((universalName.getNamespace() != null))
                {
                    NSName nsName = NSName.create(universalName.getNamespace(),
                        universalName.getNCName());
                    if (getNamespace().nodeExists(nsName))
                    {
                        isValid = false;
                    }
                }
            }
        }

        return isValid;
    }

    //----------------------------------------------------------------------
    //   AuditableNSNode implementation and support methods
    //----------------------------------------------------------------------

    public int getAuditOption() {
      return auditOption;
    }

    public void setAuditOption(int auditType) {
       // Values outside 0..2 are stored as 0.
       if(auditType>=0 && auditType<=2)
        auditOption = auditType;
      else
        auditOption = 0; 
    }

    public AuditSettings getAuditSettings() {
      return auditSettings;
    }

    public boolean setAuditSettings(AuditSettings as) {
      // Requires auditSettings to be non-null; the result is whatever the merge reports.
      return auditSettings.setFromAuditSettings(as);
    }
}
