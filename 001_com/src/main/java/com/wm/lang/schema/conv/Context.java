package com.wm.lang.schema.conv;

import com.wm.data.IData;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Flat;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Locale;

/**
 * What the builders of a schema-to-document-type conversion share: where the records go, how
 * names are made, the records made so far and the errors.
 */
public interface Context
{
    void setNamespace(Namespace ns);
    void setNSPackage(NSPackage pkg);
    void setInterfaceName(String ifcName);
    void setRecordName(String recordName);
    void setAttributePrefix(String attrPrefix);
    void setLocale(Locale locale);
    void setSchemas(Schema[] schemas);
    void setUseNCNameDecoder(boolean use);
    void setURIReferencePrefixPairs(IData idata);
    void setRepeatingQNames(HashSet repeatingQNames);
    Namespace getNamespace();
    NSPackage getNSPackage();
    String getInterfaceName();
    String getRecordName();
    String getAttributePrefix();
    Locale getLocale();
    Schema[] getSchemas();
    boolean useNCNameDecoder();
    /**
     * Null and empty results both leave field names unprefixed.
     */
    String resolveURIReferenceToPrefix(String xmlns);
    IData getPrefixURIReferencePairs();
    /**
     * Called by BuilderImpl.fieldName for each prefix put into a field name.
     */
    void addUsedPrefixURIPair(String prefix, String uri);
    IData getUsedPrefixURIPairs();
    boolean isRepeatingQName(QName name);
    /**
     * The occurrence of the particle being built; null for a document type of its own.
     * BuilderImpl.children sets it before each child.
     */
    Flat getCurrentFlatModel();
    void setCurrentFlatModel(Flat flat);
    NSRecord[] namespaceRecords();
    void addNamespaceRecord(NSRecord record);
    boolean containsRemoteRecord(String remoteRecordName);
    void putRemoteRecord(String name, NSRecord remoteRecord);
    NSRecord getRemoteRecord(String name);
    /**
     * NamespaceRecordBuilder resets this once the document type is added.
     */
    void setCreatingRemoteRecord();
    void resetCreatingRemoteRecord();
    boolean isCreatingRemoteRecord();
    void addError(String errorCode, String errorMessage);
    void addError(String errorCode, LocalizedMessage errorMessage);
    IData[] getErrors();
    boolean isSuccessful();
}
