/*
 * A mapper is set up through its setters, then map converts an NSRecord array and a message name
 * into an IResult, or throws XSDMapperException.
 */
package com.wm.xsd.mapper;

import com.wm.lang.ns.NSRecord;
import com.wm.util.Name;

public interface IXSDMapper {

	public void setAttributePrefix(String attributePrefix);

	public void setUseSoapRPCStyle(boolean useSoapRPCStyle);

	public void setUseSchemaLocation(boolean useSchemaLocation);

	public void setUseGlobalDeclForTopLevelField(
		boolean useGlobalDeclForTopLevelField);

	public void setUseWrapperComplexTypesForInputDocumentTypes(boolean useWrapperComplexTypesForInputDocumentTypes);

	public IResult map(NSRecord[] iDoc, Name messageName)
		throws XSDMapperException;
}
