package com.wm.g11n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.g11n.text.ACECoder;
import com.wm.g11n.text.Base32;
import com.wm.g11n.text.CollatorImpl;
import com.wm.g11n.text.DudeCoder;
import com.wm.g11n.text.LACECoder;
import com.wm.g11n.text.NCNameCoder;
import com.wm.g11n.text.PunycodeCoder;
import com.wm.g11n.text.RACECoder;
import com.wm.g11n.text.wmCollator;
import com.wm.g11n.util.iContext;

import java.text.Collator;
import java.text.ParseException;
import java.util.Locale;

import org.junit.Test;

/** Collation and the IDN codecs. */
public class CollationAndIdnTest {

	@Test
	public void collators() {
		assertTrue(wmCollator.getInstance("binary", "de-DE").compare("\u00e4", "b") > 0);
		assertEquals("binary;case=insensitive", wmCollator.getInstance("binary;case=insensitive").toStringNoLocale());
		assertTrue(wmCollator.getInstance("java", "de-DE").compare("\u00e4", "b") < 0);
		wmCollator java = wmCollator.getInstance("java;decomposition=full;strength=primary", "de-DE");
		assertEquals("java;decomposition=full;strength=primary", java.toStringNoLocale());
		assertEquals(0, java.compare("A", "a"));
		assertTrue(wmCollator.getInstance("uca", "de-DE").compare("A", "a") != 0);
		iContext ic = new iContext("de-DE");
		ic.setCollatorID("uca;strength=primary");
		wmCollator uca = ic.getCollatorInstance();
		assertEquals("uca;de_DE;1;decomposition=canonical;strength=primary", uca.toString());
		assertEquals(0, uca.compare("A", "a"));
		wmCollator again = wmCollator.getInstance(uca.toStringNoLocale(), "de-DE");
		assertEquals(uca.toString(), again.toString());
		assertEquals(0, again.compare("A", "a"));
	}

	@Test
	public void binaryKeysFollowCodeUnitOrder() {
		wmCollator sensitive = wmCollator.getInstance("binary", "de-DE");
		assertTrue(sensitive.compare("B", "a") < 0);
		assertTrue(sensitive.getCollationKey("B").compareTo(sensitive.getCollationKey("a")) < 0);
		wmCollator insensitive = wmCollator.getInstance("binary;case=insensitive");
		assertTrue(insensitive.compare("\u00e9", "f") > 0);
		assertTrue(insensitive.getCollationKey("\u00e9").compareTo(insensitive.getCollationKey("f")) > 0);
		assertEquals(0, insensitive.getCollationKey("a").compareTo(insensitive.getCollationKey("A")));
	}

	@Test
	public void collatorImplKeysFollowCompare() {
		CollatorImpl sv = new CollatorImpl(new Locale("sv", "SE"));
		assertTrue(sv.compare("\u00f6", "z") > 0);
		assertTrue(sv.getCollationKey("\u00f6").compareTo(sv.getCollationKey("z")) > 0);
		CollatorImpl primary = new CollatorImpl(Locale.ENGLISH, Collator.PRIMARY, Collator.CANONICAL_DECOMPOSITION);
		assertEquals(0, primary.compare("a", "A"));
		assertEquals(0, primary.getCollationKey("a").compareTo(primary.getCollationKey("A")));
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
	public void dudeRejectsTruncatedInput() throws Exception {
		String dude = new DudeCoder().encode("\u00e9");
		try {
			new DudeCoder().decode(dude.substring(0, dude.length() - 1) + "z");
			fail();
		} catch (ParseException expected) {
		}
	}

	@Test
	public void laceShortAndLongRuns() throws Exception {
		StringBuffer longRun = new StringBuffer();
		for (int i = 0; i < 200; i++)
			longRun.append('a');
		longRun.append('\u00e9');
		assertEquals("\u00e9", new LACECoder().decode(new LACECoder().encode("\u00e9")));
		assertEquals(longRun.toString(), new LACECoder().decode(new LACECoder().encode(longRun.toString())));
	}

	@Test
	public void laceKeepsEveryUnencodedChar() {
		LACECoder lace = new LACECoder();
		lace.setUnencodedChars("abca-");
		assertEquals("abc-", lace.getUnencodedChars());
	}

	@Test
	public void ncnameEscapedUnderscoreAndIdeographs() {
		assertEquals("_x0041_", NCNameCoder.decode(NCNameCoder.encode("_x0041_")));
		assertTrue(NCNameCoder.validate("\u4e2d\u6587"));
	}

	@Test
	public void punycodeSupplementaryRoundTrip() throws Exception {
		String sup = "a\ud834\udd1e\u00e9\ud83d\ude00";
		assertEquals(sup, new PunycodeCoder().decode(new PunycodeCoder().encode(sup)));
	}

	@Test
	public void raceSingleChar() throws Exception {
		assertEquals("\u00e9", new RACECoder().decode(new RACECoder().encode("\u00e9")));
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
