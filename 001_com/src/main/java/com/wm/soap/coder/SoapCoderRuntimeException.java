package com.wm.soap.coder;

import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedExceptionInfo;

/**
 * Raised when a SOAP value cannot be encoded or decoded.
 */
public class SoapCoderRuntimeException extends RuntimeException
{
    /**
     * info is null only when the wrapped cause carried none.
     */
    private final LocalizedExceptionInfo info;

    public SoapCoderRuntimeException(Class bundleClass, String key, String sourceID, String substitution)
    {
	this(new LocalizedExceptionInfo(bundleClass, key, sourceID, substitution), null);
    }

    public SoapCoderRuntimeException(WMDocumentException cause)
    {
	this(cause.getInfo(), cause);
    }

    private SoapCoderRuntimeException(LocalizedExceptionInfo info, Throwable cause)
    {
	// The formatted info is the message. Without info, the cause's own message is used.
	super(info != null ? info.format() : cause.getMessage(), cause);
	this.info = info;
    }

    public LocalizedExceptionInfo getInfo()
    {
	return info;
    }
}
