package com.wm.g11n.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Gives the bytes of the entries of a jar or zip file.
 */
public class JarResources {

	private final String jarFileName;

	public JarResources(String jarFileName) {
		this.jarFileName = jarFileName;
	}

	/**
	 * @return the bytes of the entry <code>name</code>, or null when the archive has no such
	 * entry or can't be read.
	 */
	public byte[] getResource(String name) {
		// The archive is opened again for each call and closed on every path.
		try (ZipFile zf = new ZipFile(jarFileName)) {
			ZipEntry ze = zf.getEntry(name);
			if (ze == null)
				return null;
			try (InputStream in = zf.getInputStream(ze)) {
				// The whole entry is read into memory. A read failure also ends in null, like a
				// missing entry.
				return in.readAllBytes();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
