package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.NodeValidator;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.Values;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Drives compilation of XSD sources into schema nodes in four passes: symbolize, prepare,
 * translate, then register; each pass walks every source in array order.
 */
public class XSDCompiler
{
    static final boolean debug = false;
    public static final String WEBM_DEFAULT_NAMESPACE_DEFAULT = "http://www.webMethods.com/noNamespace/";
    public static final String WATT_DEFAULT_NAMESPACE = "watt.server.ws.defaultNamespace";
    /**
     * Read once at class load, so changing the system property afterwards has no effect on this
     * value or on WEBM_DEFAULT_NAMESPACE.
     */
    public static final String WEBM_DEFAULT_NAMESPACE_STRING = System.getProperty("watt.server.ws.defaultNamespace",                                                                                 "http://www.webMethods.com/noNamespace/");

    public static final Name WEBM_DEFAULT_NAMESPACE = Name.create(WEBM_DEFAULT_NAMESPACE_STRING);
    final static NSName SCHEMA_FOR_SCHEMAS =
                                NSName.create("pub.schema.w3c:structures");

    /**
     * One shared instance handles every source in every compile call, so any state it keeps must
     * not depend on a single run.
     */
    public  static final Expressions SLAVE = Expressions.create();

    private static final String SYS_VALIDATE_INCOMING_XSD =
                                    "watt.core.schema.validateIncomingXSD";

    /**
     * Defaults to true; only a present system property can turn it off, and it is read once, on
     * the first compile.
     */
    private static boolean _validateIncomingXSD = true;
    private static boolean _readSystemProperties = false;

    private static String INVALID_SCHEMA = "Schema definition is INVALID";


    /**
     * Compiles the XSDs found at the given url into transient schemas.
     *
     * @exception Exception if the compilation was not successful
     */
    public static final NSSchema[] compileIntoTransientSchemas(Namespace ns,
                                                                String url,
                                                                boolean verbose)
                                        throws WMDocumentException,
                                               IOException, Exception
    {
        // build the XSDSource
        XSDSource[] xsd = (XSDSource[]) XSDSourceBuilder.build(url);

        // Argument order here is namespace, package, name, sources, transient, verbose,
        // returnSchemas; the locale falls back to the platform default.
        Values result = compile(ns, null, null,
                                xsd,            // array of XSDSource objects
                                true,           // create transient schemas
                                verbose,        // verbose output
                                true);          // we want to return schemas


        boolean successful = result.getBoolean("isSuccessful");

        if (successful)
        {
            return (NSSchema[]) result.get("schemaArray");
        }
        else
        {
            // On failure the message carries the whole formatted report, including every error and
            // warning entry.
            throw new Exception(XSDCompiler.format(result));
        }
    }


    public static final NSSchema[] compileIntoTransientSchemas(Namespace ns,  String url)
            throws WMDocumentException,  IOException, Exception
    {
        return compileIntoTransientSchemas(ns, url, false);
    }


    public static final Values compileIntoTransientSchemas2(Namespace ns,
                                                            String url)
                                        throws WMDocumentException,
                                               IOException, Exception
    {
        // build the XSDSource
        XSDSource[] xsd = (XSDSource[]) XSDSourceBuilder.build(url);

        Values result = compile(ns, null, null,
                                xsd,            // array of XSDSource objects
                                true,           // create transient schemas
                                false,          // no verbose output
                                true);          // we want to return schemas


        boolean successful = result.getBoolean("isSuccessful");

        if (successful)
        {
            // Callers of this variant find schemas under "schemas"; the "schemaArray" key is
            // always removed, even when compilation fails.
            result.put("schemas", result.get("schemaArray"));
        }

        result.remove("schemaArray");

        return result;
    }


    static final String format(Values values)
    {
        StringBuffer sb = new StringBuffer();

        String message = values.getString("message");


        if (message != null)
        {
            sb.append(values.getString("message"));
            sb.append('\n');
        }


        boolean result;

        // A validation result carries "isValid" while a compile result carries "isSuccessful", so
        // this accepts either kind of result.
        if (values.containsKey("isValid"))
        {
            result = values.getBoolean("isValid");
        }
        else
        {
            result = values.getBoolean("isSuccessful");
        }


        if (result)
        {
            sb.append("SUCCESSFUL ------- \n");
        }
        else
        {
            sb.append("FAILED --------- \n");
        }


        // Each entry is printed as all its key and value pairs in the Values enumeration order,
        // with no fixed field order.
        Values[] errors = values.getValuesArray("errors");

        if (errors != null)
        {
            for (int i=0; i<errors.length; i++)
            {
                sb.append("-----    ERROR[" + i + "]    -----\n");

                Values error = errors[i];

                Enumeration keys = error.keys();

                while (keys.hasMoreElements())
                {
                    String key = (String) keys.nextElement();

                    sb.append("\t" + key + ": " + error.get(key) + '\n');
                }

                sb.append("\n\n");
            }
        }


        Values[] warnings = values.getValuesArray("warnings");

        if (warnings != null)
        {
            for (int i=0; i<warnings.length; i++)
            {
                sb.append("-----    WARNINGS [" + i + "]    -----\n");

                Values warning = warnings[i];

                Enumeration keys = warning.keys();

                while (keys.hasMoreElements())
                {
                    String key = (String) keys.nextElement();

                    sb.append("\t" + key + ": " + warning.get(key) + '\n');
                }

                sb.append("\n\n");                
            }
        }


        return sb.toString();
    }



    public static final Values compile(Namespace ns,
                                        NSPackage pkg,
                                        NSName name,
                                        IData[] xsdArray,
                                        boolean isTransient,
                                        boolean verbose,
                                        Locale locale)
                                    throws WMDocumentException, IOException
    {
        return compile(ns, pkg, name, xsdArray, isTransient, verbose, false, locale);
    }

    public static final Values compile(Namespace ns,
                                        NSPackage pkg,
                                        NSName name,
                                        IData[] xsdArray,
                                        boolean isTransient,
                                        boolean verbose,
                                        boolean returnSchemas,
                                        Locale locale)
                                    throws WMDocumentException, IOException
    {
        // Each IData is merged into a fresh XSDSource (its fixed keys get the values), so the
        // caller's IData objects are not modified by the compile.
        XSDSource[] xsd = new XSDSource[xsdArray.length];

        // convert IData to XSDSource.
        for (int i=0; i<xsdArray.length; i++)
        {
            xsd[i] = new XSDSource();

            IDataUtil.merge(xsdArray[i], xsd[i]);
        }

        return compile(ns, pkg, name, xsd, isTransient, verbose, returnSchemas, locale);
    }


    public static final Values compile(Namespace ns,
                                        NSPackage pkg,
                                        NSName name,
                                        XSDSource[] xsdArray,
                                        boolean isTransient,
                                        boolean verbose,
                                        boolean returnSchemas)
                                    throws WMDocumentException, IOException
    {
        return compile(ns, pkg, name, xsdArray, isTransient, verbose, returnSchemas, Locale.getDefault());
    }

    /**
     * compile - the main entry point for the XSD compiler
     *
     * The following is done:
     * <ul>
     *      <li>First Pass     - Symbolize</li>
     *      <li>Second Pass    - Prepare the schemas</li>
     *      <li>Third Pass     - Translate the information</li>
     *      <li>Fourth Pass    - Register the schemas into the ns</li>
     * </ul>
     *
     *
     * @param ns - Namespace instance into which the schema nodes are merged
     * @param pkg - null or an NSPackage instance
     * @param name - name to be used for the generated schema
     * @param xsdArray - array of XSDSource objects
     * @param isTransient - tells whether the created schemas must be transient or not
     * @param verbose - whether verbose output is needed
     * @param returnSchemas - if true the schema array is returned
     * @param locale - locale to be used
     * @return Values object that has:
     *   "isSuccessful"         - boolean value indicating whether the compilation
     *                             was a success or not
     *   "errors"               - array of Values each representing an error
     *   "warnings"             - array of Values each representing a warning
     *   "schemaArray"          - array of schemas that were generated
     * @exception WMDocumentException
     * @exception IOException
     */
    public final static Values compile(Namespace ns,
                                        NSPackage pkg,
                                        NSName name,
                                        XSDSource[] xsdArray,
                                        boolean isTransient,
                                        boolean verbose,
                                        boolean returnSchemas,
                                        Locale locale)
                                    throws WMDocumentException, IOException
    {
        XSDWorkspace   workspace = new XSDWorkspace();

        workspace.ns = ns;
        workspace.pkg = pkg;
        workspace.b2bQName = name;
        workspace.createTransientSchemas = isTransient;
        workspace.verbose = verbose;
        workspace.returnSchemas = returnSchemas;
        workspace.locale = locale;

        // generate slave xmls.
        SchemaInfoset[] siss = generateSISs(xsdArray);

        workspace.siss = siss;

        if (validateIncomingXSD())
        {
            // first validate the given xsd's.
            // we'll give them to the schema validator
            Values result = validate(siss, ns, verbose);

            // result will be null if the passed in
            // schemas is valid.

            if (result != null)
            {
                // Validation failure returns early, and no pass runs; the result then holds
                // "isValid", "url" and "message" as well as "isSuccessful".
                result.put("isSuccessful", new Boolean(false));

                return result;
            }
        }

        boolean successful;

        // first pass
        successful = runFirstPass(siss, workspace);

        // second pass
        successful = runSecondPass(siss, workspace);

        // third pass
        successful = runThirdPass(siss, workspace);

        // Built even after failure, so packageResults can report whatever schemas were produced.
        workspace.createSchemaArray();

        // fourth pass
        if (!workspace.createTransientSchemas && successful)
        {
            formalize(workspace);
        }

        return workspace.packageResults();
    }

    /**
     * generateSISs - creates a schema infoset for each given source.
     *
     * @param xsdArray sources to be parsed.
     * @return one schema infoset per source.
     * @exception WMDocumentException
     * @exception IOException
     */
    final static SchemaInfoset[] generateSISs(XSDSource[] xsdArray)
                                    throws WMDocumentException, IOException
    {
        SchemaInfoset[] siss = new SchemaInfoset[xsdArray.length];

        for (int i=0; i<siss.length; i++)
        {
            siss[i] = new SchemaInfoset(xsdArray[i]);
        }

        return siss;
    }


    /**
     * validate - validates the passed in schemas.
     *
     * @param siss schema infosets to be validated.
     * @param ns where the other schemas are stored.
     * @param verbose whether verbose output is needed or not.
     * @return result of validation as a Values object. returns null
     * if the passed in schemas are valid.
     * @exception WMDocumentException
     */
    final static Values validate(SchemaInfoset[] siss, Namespace ns, boolean verbose)
                                    throws WMDocumentException
    {
        NSNode node;

        node = ns.getNode(SCHEMA_FOR_SCHEMAS);

        // check for existence of the needed schema.
        if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE))
        {
            Values result;
            boolean valid = true;

            for (int i=0; i<siss.length; i++)
            {
                NodeValidator validator = new NodeValidator(siss[i].getSchema());

                validator.setVerbose(verbose);

                // we don't want to limit the maximum number of errors
                validator.setMaximumErrors( -1);

                // set the namespace so that it can pick up the
                // needed schemas.
                validator.setNamespace(ns);

                result = (Values) validator.validate();

                // Stops at the first invalid source; later sources are not validated.
                if (!result.getBoolean("isValid"))
                {
                    result.put("url", siss[i].getSource().getURL());
                    result.put("message", INVALID_SCHEMA);
                    // we will stop at the first failure
                    return result;
                }
            }

            return null;
        }

        // if the needed schema is not present then it is not an
        // error we just skip this step
        return null;
    }



    final static boolean runFirstPass(SchemaInfoset[] siss, XSDWorkspace workspace)
                                    throws WMDocumentException
    {
        for (int i=0; i<siss.length; i++)
        {
            // Begin by seeing whether the targetNS is the default
            // defined by us.  if it is, make it null

            String tns = siss[i].getTargetNamespace();

            // The configured default namespace is treated as no target namespace. Each pass
            // repeats this check because each one reads the target namespace again.
            if (tns != null &&
                tns.equals(WEBM_DEFAULT_NAMESPACE.toString()))
            {
                siss[i]._targetNS = null;
            }


            // Push and pop must stay paired, because the workspace resolves names against the
            // current infoset. An exception thrown in symbolize leaves it pushed.
            workspace.pushCurrent(siss[i]);

            SLAVE.symbolize(siss[i].getSchema(), workspace, null);
            workspace.popCurrent();
        }

        // the pass succeeded only if no error has been recorded
        if (workspace.getErrors() != null)
        {
            return false;
        }

        return true;
    }


    final static boolean runSecondPass(SchemaInfoset[] siss, XSDWorkspace workspace)
                                throws WMDocumentException
    {
        for (int i=0; i<siss.length; i++)
        {
            workspace.pushCurrent(siss[i]);

            String tns = siss[i].getTargetNamespace();

            // Begin by seeing whether the targetNS is the default
            // defined by us.  if it is, make it null

            if (tns != null &&
                tns.equals(WEBM_DEFAULT_NAMESPACE.toString()))
            {
                siss[i]._targetNS = null;

                // since we have set it to null, null it here as well
                tns = null;
            }


            // let the workspace set up the symbolic spaces
            // for the incoming schema.
            workspace.setupSchema(tns);

            SLAVE.prepare(siss[i].getSchema(), workspace, null, null);
            workspace.popCurrent();
        }


        // Attribute-group references are resolved only after every source has been prepared, so
        // groups defined in later sources can be referenced by earlier ones.
        Hashtable attrGroups = workspace.attrGroups;

        Enumeration groups = attrGroups.elements();

        while (groups.hasMoreElements())
        {
            ((AttributeGroup) groups.nextElement()).resolveReferences();
        }


        // the pass succeeded only if no error has been recorded
        if (workspace.getErrors() != null)
        {
            return false;
        }

        return true;
    }


    final static boolean runThirdPass(SchemaInfoset[] siss, XSDWorkspace workspace)
                                    throws WMDocumentException
    {
        for (int i=0; i<siss.length; i++)
        {
            workspace.pushCurrent(siss[i]);

            String tns = siss[i].getTargetNamespace();

            // Begin by seeing whether the targetNS is the default
            // defined by us.  if it is, make it null

            if (tns != null &&
                tns.equals(WEBM_DEFAULT_NAMESPACE.toString()))
            {
                siss[i]._targetNS = null;

                // since we have set it to null, null it here as well
                tns = null;
            }


            // let the workspace set up the symbolic spaces
            // for the incoming schema.
            workspace.setupSchema(tns);

            SLAVE.translate(siss[i].getSchema(), workspace, null, null);

            // Records the namespace declaration only after translation of that source has
            // finished.
            workspace.registerNSDecl(tns, siss[i].getSchema());

            workspace.popCurrent();
        }

        // the pass succeeded only if no error has been recorded
        if (workspace.getErrors() != null)
        {
            return false;
        }

        return true;
    }


    /**
     * Registers the generated schemas into the workspace's namespace.
     *
     * @param workspace
     */
    final static void formalize(XSDWorkspace workspace)
    {
        // Runs before the registration loop so that only the schemas left after cleanup get
        // registered.
        workspace.cleanupURISchemaPairs();

        Enumeration schemas = workspace.uriSchemaPairs.elements();
        Namespace ns = workspace.ns;

        while (schemas.hasMoreElements())
        {
            NSSchema aSchema = (NSSchema) schemas.nextElement();

            try
            {
                // register this schema
                ns.registerSchema(aSchema);
            }
            catch (NSException nse)
            {
                workspace.addError(null, null, "XSDC-017", new LocalizedMessage(XSDCompilerMessageBundle.class,
                    XSDCompilerMessageBundle.MESSAGE_SCHEMA_NOT_REGISTERED, null, nse.getMessage()));
            }
        }
    }


    private final static boolean validateIncomingXSD()
    {
        if (!_readSystemProperties)
        {
            if (System.getProperties().containsKey(SYS_VALIDATE_INCOMING_XSD))
            {
                // Any value other than "true", ignoring case, disables validation.
                _validateIncomingXSD = new Boolean(System.getProperty(SYS_VALIDATE_INCOMING_XSD)).booleanValue();
            }

            // Not synchronized; concurrent first calls may each read the property, but they all
            // get the same value.
            _readSystemProperties = true;
        }

        return _validateIncomingXSD;
    }

}
