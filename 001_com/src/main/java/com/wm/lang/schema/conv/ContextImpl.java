package com.wm.lang.schema.conv;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Flat;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Internal implementation of the Context interface.
 */
public class ContextImpl implements Context 
{
    private static final boolean debug = false;

	/**
	 * Shared by every instance and never changed after class load; entries set per context are
	 * looked up before these.
	 */
	static final Hashtable _defaultURIReferencePrefixPairs = createDefaultURIReferencePrefixPairs();

	String _ifcName;
	String _recordName;
	String _attrPrefix;
	Namespace _ns;
	NSPackage _pkg;
	HashSet _repeatingQNames;
	Locale _locale;
	Schema[] _schemas;
	boolean _useNCNameDecoder;
	Vector _records = new Vector();
	Hashtable _uriReferencePrefixPairs = new Hashtable();
	IData _usedUriPrefixPairs = IDataFactory.create();
	Hashtable _remoteRecords = new Hashtable();
	Vector _errors = new Vector();
	Flat _currentFlatModel;
	boolean _creatingRemoteRecord;
	
	ContextImpl()
	{
	}


	public void setNamespace(Namespace ns)
	{
		_ns = ns;
	}


	/**
	 * Package in which converter generated record type definitions
	 * should be put.
	 *
	 * @param pkg
	 *		Package in which to write created namespace records.
	 */
	public void setNSPackage(NSPackage pkg)
	{
		_pkg = pkg;
	}


	public void setInterfaceName(String ifcName)
	{
		_ifcName = ifcName;
	}


	public void setRecordName(String recordName)
	{
		_recordName = recordName;
	}


	/**
	 * Prefix used for attribute field names.  If this
	 * parameter is not set, <code>"@"</code> is used.
	 *
	 * @param attrPrefix
	 *      Prefix for attribute field names.
	 */
	public void setAttributePrefix(String attrPrefix)
	{
		_attrPrefix = attrPrefix;
	}


	/**
	 * Locale to use in localizing error and warning messages.
	 *
	 * @param locale
	 *      Locale to use for natural languages used.
	 */
	public void setLocale(Locale locale)
	{
		_locale = locale;
	}


	public void setSchemas(Schema[] schemas)
	{
		_schemas = schemas;
	}


	public void setUseNCNameDecoder(boolean use)
	{
		_useNCNameDecoder = use;
	}



	/**
	 * Key -> Value are xmlns -> prefix
	 */
	public void setURIReferencePrefixPairs(IData idata)
	{
		if (idata == null)
			return;
		// A null argument returns early and keeps the previous mapping, while a non-null one
		// replaces it entirely, even if empty.
		_uriReferencePrefixPairs.clear();
		IDataCursor cursor = idata.getCursor();
		while (cursor.next())
			_uriReferencePrefixPairs.put(cursor.getKey(), cursor.getValue());
	}


	public void setRepeatingQNames(HashSet repeatingQNames)
	{
		_repeatingQNames = repeatingQNames;
	}


	public Namespace getNamespace()
	{
		return _ns;
	}


	public NSPackage getNSPackage()
	{
		return _pkg;
	}


	public String getInterfaceName()
	{
		return _ifcName;
	}


	public String getRecordName()
	{
		return _recordName;
	}


	/**
	 * Falls back to "@" whenever no prefix was set or it was set to null.
	 */
	public String getAttributePrefix()
	{
		if (_attrPrefix != null)
			return _attrPrefix;
		return "@";
	}


	public Locale getLocale()
	{
		return _locale;
	}


	public Schema[] getSchemas()
	{
		return _schemas;
	}


	public boolean useNCNameDecoder()
	{
		return _useNCNameDecoder;
	}


	/**
	 * The per-context mapping wins over the built-in defaults. A null or unmapped namespace
	 * returns null.
	 */
	public String resolveURIReferenceToPrefix(String xmlns)
	{
		String prefix;
		if (xmlns != null) {
			prefix = (String) _uriReferencePrefixPairs.get(xmlns);
			if (prefix == null)
				prefix = (String) _defaultURIReferencePrefixPairs.get(xmlns);
			return prefix;
		}
		return null;
	}


	/**
	 * Inverts both tables to prefix -> URI rows. The per-context pairs come first, then the
	 * defaults. With 3 set pairs and 2 defaults the table has 5 rows. A URI present in both tables
	 * yields two rows.
	 */
	public IData getPrefixURIReferencePairs()
	{
		Object uri;
		// Sized exactly to both tables, so every row is filled and none is left null.
		Object[][] table = new Object[_uriReferencePrefixPairs.size() + _defaultURIReferencePrefixPairs.size()][2];
		int i = 0;
		for (Enumeration uris1 = _uriReferencePrefixPairs.keys(); uris1.hasMoreElements();) {
			uri = uris1.nextElement();
			table[i][0] = _uriReferencePrefixPairs.get(uri);
			table[i++][1] = uri;
		}
		for (Enumeration uris1 =  _defaultURIReferencePrefixPairs.keys(); uris1.hasMoreElements();) {
			uri = uris1.nextElement();
			table[i][0] = _defaultURIReferencePrefixPairs.get(uri);
			table[i++][1] = uri;
		}
		return IDataFactory.create(table);
	}


	public void addUsedPrefixURIPair(String prefix, String uri)
	{
		// Keyed by prefix, so adding the same prefix again replaces its URI.
		IDataCursor idc = _usedUriPrefixPairs.getCursor();
		IDataUtil.put(idc, prefix, uri);
	}


	public IData getUsedPrefixURIPairs()
	{
		// Returns the live object that later addUsedPrefixURIPair calls keep filling, not a
		// snapshot.
		return _usedUriPrefixPairs;
	}


	public boolean isRepeatingQName(QName name)
	{
		// With no set supplied, no name counts as repeating.
		if (_repeatingQNames != null)
			return _repeatingQNames.contains(name);
		return false;
	}


	public Flat getCurrentFlatModel()
	{
		return _currentFlatModel;
	}


	public void setCurrentFlatModel(Flat flat)
	{
		_currentFlatModel = flat;
	}


	public NSRecord[] namespaceRecords()
	{
		// Returns a new array in the order records were added, so later additions do not change an
		// array already returned.
		NSRecord[] recordArray = new NSRecord[_records.size()];
		_records.copyInto(recordArray);
		return recordArray;
	}


	public void addNamespaceRecord(NSRecord record)
	{
		_records.addElement(record);
	}


	public boolean containsRemoteRecord(String remoteRecordName)
	{
		return _remoteRecords.containsKey(remoteRecordName);
	}


	public void putRemoteRecord(String name, NSRecord remoteRecord)
	{
		_remoteRecords.put(name, remoteRecord);
	}


	public NSRecord getRemoteRecord(String name)
	{
		return (NSRecord) _remoteRecords.get(name);
	}


	/**
	 * A single flag, not a counter: nested set calls are all undone by the first reset.
	 */
	public void setCreatingRemoteRecord()
	{
		_creatingRemoteRecord = true;
	}


	public void resetCreatingRemoteRecord()
	{
		_creatingRemoteRecord = false;
	}


	public boolean isCreatingRemoteRecord()
	{
		return _creatingRemoteRecord;
	}



	/**
	 * Builds the built-in namespace URI to prefix mappings shared
	 * by all Context instances.
	 **/
	private static final Hashtable createDefaultURIReferencePrefixPairs()
	{
		// Built-in namespace URI -> prefix defaults, always available to
		// resolveURIReferenceToPrefix.
		Hashtable _default = new Hashtable();
		_default.put("http://www.w3.org/XML/1998/namespace","xml");
		_default.put("urn:uuid:C2F41010-65B3-11d1-A29F-00AA00C14882/","dt");
		return _default;
	}


	public void addError(String errorCode, String errorMessage)
	{
		Values error;
		Object[][] o = { {"errorCode", errorCode},
		{"errorMessage", errorMessage}
		};
		error = new Values(o);
		_errors.addElement(error);
	}


	public void addError(String errorCode, LocalizedMessage errorMessage)
	{
		Values error;
		// The message is localized now with the current locale, so a later setLocale does not
		// change errors already stored.
		Object[][] o = { {"errorCode", errorCode},
		{"errorMessage", errorMessage.getLocalizedMessage(_locale)}
		};
		error = new Values(o);
		_errors.addElement(error);
	}


	/**
	 * Retrieves the errors, if any, generated after a call to
	 * the converter.
	 *
	 * @return
	 *		A wm idata[] array of errors or <code>null</code>.  Each
	 *		error holds an "errorCode" and an "errorMessage".
	 **/
	public IData[] getErrors()
	{
		// Returns null rather than an empty array when there are no errors. Callers must check for
		// null or use isSuccessful.
		if (_errors.isEmpty())
			return null;
		IData[] idataArray = new IData[_errors.size()];
		_errors.copyInto(idataArray);
		return idataArray;
	}


	/**
	 * Indicates whether the conversion was successful i.e. contained
	 * no errors.
	 *
	 * @return
	 *		<code>true</code> if successful, <code>false</code> otherwise.
	 */
	public boolean isSuccessful()
	{
		return _errors.isEmpty();
	}

}
