package com.wm.g11n.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Loads a class from a loose class file of the external resource repository.
 */
public class FileClassLoader extends MultiClassLoader {

	private String fileName;

	/**
	 * Loads the class <code>className</code> from the class file <code>fileName</code>
	 * (full path).
	 */
	public Class loadClass(String className, String fileName) throws ClassNotFoundException {
		// loadClassBytes receives only the class name, so the path is passed through this field
		// and must be set before loadClass runs.
		this.fileName = fileName;
		return loadClass(className);
	}

	/**
	 * A null result means the file can't be read.
	 */
	protected byte[] loadClassBytes(String className) {
		try {
			// The whole file is read whatever className is; the caller pairs the name with the
			// file.
			return Files.readAllBytes(new File(fileName).toPath());
		} catch (IOException e) {
			return null;
		}
	}
}
