package com.wm.g11n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.wm.g11n.text.formatter.FormatterException;
import com.wm.g11n.text.formatter.NameFormatter;
import com.wm.g11n.text.formatter.StyleEntity;
import com.wm.g11n.text.formatter.StyleEntityFormatter;
import com.wm.g11n.text.formatter.StyleFormatLocaleContext;

import org.junit.Test;

/** A name and an address through the shipped seed data. */
public class FormatterTest {

	private static StyleEntity entity(String type, String[] kv) {
		StyleEntity e = new StyleEntity();
		e.setStyleEntityType(type);
		for (int i = 0; i < kv.length; i += 2)
			e.setEntityValue(kv[i], kv[i + 1]);
		return e;
	}

	@Test
	public void namesAndAddresses() throws Exception {
		StyleEntity name = entity("NAME", new String[] {"TITLE", "Dr.", "GIVEN_NAME", "Jane", "MIDDLE_NAME", "Quincy", "FAMILY_NAME", "Doe"});
		assertEquals("Dr. Jane Q. Doe", new NameFormatter().getFormattedResultInline(name));
		assertEquals("DOE Jane", new NameFormatter("NAME", null, null, null, "ja", "JP").getFormattedResultInline(name));

		StyleEntity addr = entity("ADDRESS", new String[] {"STREET", "1 Main St", "CITY", "Springfield", "REGION", "IL", "POSTAL_CODE", "62701", "TERRITORY", "US"});
		assertEquals("1 Main St|Springfield, IL 62701",
				new StyleEntityFormatter(null, "|", null, null, null, null).getFormattedResultInline(addr));
		StyleFormatLocaleContext toGermany = new StyleFormatLocaleContext("de", "en", "DE", "US", null, null);
		assertEquals("1 Main St|62701 Springfield|UNITED STATES",
				new StyleEntityFormatter(null, "|", null, null, null, toGermany).getFormattedResultInline(addr));
		try {
			new StyleEntityFormatter(null, "|", null, "NO_SUCH_STYLE", null, null).getFormattedResultInline(addr);
			fail();
		} catch (FormatterException expected) {
		}
	}
}
