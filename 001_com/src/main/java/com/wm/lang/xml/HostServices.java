package com.wm.lang.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Opens the documents a parse refers to: URLs through java.net, anything else as a file path.
 */
public class HostServices
{
    public InputStream getInputStream(String url)
	throws IOException
    {
	if (url == null)
	    throw new java.io.FileNotFoundException("null");
	// A string that is not a URL is opened as a file path, for example "data/a.xml". The caller
	// closes the stream.
	try {
	    return new URL(url).openStream();
	} catch (MalformedURLException x) {
	    return new FileInputStream(url);
	}
    }
}
