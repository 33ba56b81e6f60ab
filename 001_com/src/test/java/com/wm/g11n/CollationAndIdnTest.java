package com.wm.g11n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.g11n.text.ACECoder;
import com.wm.g11n.text.Base32;
import com.wm.g11n.text.DudeCoder;
import com.wm.g11n.text.LACECoder;
import com.wm.g11n.text.NCNameCoder;
import com.wm.g11n.text.PunycodeCoder;
import com.wm.g11n.text.RACECoder;
import com.wm.g11n.text.wmCollator;
import com.wm.g11n.util.iContext;

import java.text.ParseException;

import org.junit.Test;

/** Job 2: collation and the IDN codecs. */
public class CollationAndIdnTest {

	@Test
	public void collators() {
		assertTrue(wmCollator.getInstance("binary", "de-DE").compare("\u00e4", "b") > 0);
		assertTrue(wmCollator.getInstance("java", "de-DE").compare("\u00e4", "b") < 0);
		assertTrue(wmCollator.getInstance("uca", "de-DE").compare("A", "a") != 0);
		iContext ic = new iContext("de-DE");
		ic.setCollatorID("uca;strength=primary");
		wmCollator uca = ic.getCollatorInstance();
		assertEquals("uca;de_DE;1;decomposition=canonical;strength=primary", uca.toString());
		assertEquals(0, uca.compare("A", "a"));
	}

	@Test
	public void aceRoundTrips() throws Exception {
		String s = "B\u00fccher-\u4e2d\u6587";
		ACECoder[] coders = {new PunycodeCoder(), new DudeCoder(), new LACECoder(), new RACECoder()};
		for (int i = 0; i < coders.length; i++) {
			String e = coders[i].encode(s);
			assertTrue(e, e.matches("[A-Za-z0-9-]+"));
			assertEquals(coders[i].getDisplayName(), s, coders[i].decode(e));
		}
		assertEquals("1 a:b\u00e9", NCNameCoder.decode(NCNameCoder.encode("1 a:b\u00e9")));
	}

	@Test
	public void base32RejectsNonCanonical() {
		assertEquals("mfra", Base32.encode("ab".getBytes()));
		String[] bad = {"mfr", "mfrb", "mf1a"};
		for (int i = 0; i < bad.length; i++) {
			try {
				Base32.decode(bad[i]);
				fail(bad[i]);
			} catch (ParseException expected) {
			}
		}
	}
}
