package com.wm.g11n.util.data;

import java.nio.charset.Charset;
import java.util.ListResourceBundle;

/**
 * The encodings offered for an iContext: "available" lists the JDK's charsets.
 */
public class encodings extends ListResourceBundle {

	protected Object[][] getContents() {
		return new Object[][] {
			{"available", Charset.availableCharsets().keySet().toArray(new String[0])},
		};
	}
}
