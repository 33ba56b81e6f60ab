package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * What a schema compile works with (namespace, package, name of the schemas) and what it
 * produces: one schema per target namespace, and errors.
 */
public class CompilerWorkspace
{
    public Namespace ns;
    public NSPackage pkg;
    public NSName b2bQName;
    public boolean createTransientSchemas;
    public boolean verbose;
    public boolean returnSchemas;
    /**
     * Messages are localized with this locale at the moment addError runs, so changing it
     * afterwards leaves stored errors unchanged.
     */
    public Locale locale = Locale.getDefault();
    /** target namespace ("$$NULL" for none) to schema */
    public Hashtable uriSchemaPairs = new Hashtable();
    NSSchema[] schemaArray;
    Vector errors = new Vector();

    public void addError(String identifier, String source, String code, LocalizedMessage message)
    {
	Values error = new Values();
	error.put("identifier", identifier);
	error.put("source", source);
	error.put("errorCode", code);
	error.put("errorMessage", message.getLocalizedMessage(locale));
	errors.addElement(error);
	// With verbose set, each error is also printed to standard output.
	if (verbose)
	    System.out.println(code + " " + identifier + ": " + error.get("errorMessage"));
    }

    /** @return the errors, or null when there are none. */
    public Values[] getErrors()
    {
	// Returns null, not an empty array; packageResults relies on that to decide isSuccessful.
	if (errors.isEmpty())
	    return null;
	Values[] e = new Values[errors.size()];
	errors.copyInto(e);
	return e;
    }

    /** Drops the schemas that came out empty. */
    public void cleanupURISchemaPairs()
    {
	// Run this before createSchemaArray, or the empty schemas end up in the array.
	for (Enumeration e = uriSchemaPairs.keys(); e.hasMoreElements();) {
	    Object key = e.nextElement();
	    if (((NSSchema)uriSchemaPairs.get(key)).isEmpty())
		uriSchemaPairs.remove(key);
	}
    }

    /**
     * By default every schema gets null prefix pairs; a subclass can supply the pairs.
     */
    protected IData createURIReferencePrefixPairs()
    {
	return null;
    }

    /** Collects the schemas made and lets names in each be looked up in all of them. */
    public void createSchemaArray()
    {
	// The array follows the Hashtable's enumeration order, not the order in which the schemas were
	// made.
	schemaArray = new NSSchema[uriSchemaPairs.size()];
	int i = 0;
	for (Enumeration e = uriSchemaPairs.elements(); e.hasMoreElements(); i++)
	    schemaArray[i] = (NSSchema)e.nextElement();
	IData prefixes = createURIReferencePrefixPairs();
	for (i = 0; i < schemaArray.length; i++) {
	    schemaArray[i].setURIReferencePrefixPairs(prefixes);
	    link(schemaArray[i], schemaArray);
	}
    }

    /**
     * Every element, attribute and type gets the whole array, so a reference can resolve against
     * any target namespace compiled together.
     */
    static void link(NSSchema schema, NSSchema[] all)
    {
	for (Enumeration e = schema.elements(); e.hasMoreElements();)
	    ((com.wm.lang.schema.WmElement)e.nextElement()).setSchemas(all);
	for (Enumeration e = schema.attributes(); e.hasMoreElements();)
	    ((com.wm.lang.schema.WmAttribute)e.nextElement()).setSchemas(all);
	for (Enumeration e = schema.types(); e.hasMoreElements();)
	    ((com.wm.lang.schema.TypeDef)e.nextElement()).setSchemas(all);
    }

    /** @return isSuccessful, errors and, when asked for, the schemas (schemaArray). */
    public Values packageResults()
    {
	Values result = new Values();
	Values[] e = getErrors();
	// "true" exactly when no error was recorded, stored as a string.
	result.put("isSuccessful", String.valueOf(e == null));
	if (e != null)
	    result.put("errors", e);
	// Schemas are returned only when asked for and after createSchemaArray has run.
	if (returnSchemas && schemaArray != null)
	    result.put("schemaArray", schemaArray);
	return result;
    }
}
