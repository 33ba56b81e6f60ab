package com.wm.g11n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.icu.util.HebrewCalendar;
import com.wm.g11n.text.DateUtils;
import com.wm.g11n.text.WordWrapper;
import com.wm.g11n.ui.TimeZoneTree;
import com.wm.g11n.util.CalendarFactory;
import com.wm.g11n.util.JTimeZoneChooser;
import com.wm.g11n.util.ValidatingTextDocument;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

/** Dates, calendars and word wrapping. */
public class DateAndWrapTest {

	@Test
	public void datesRoundTrip() throws Exception {
		Date d = new Date(1136214245000L);
		assertEquals("2006-01-02T15:04:05.00Z", DateUtils.get8601String(d));
		assertEquals(d, DateUtils.get8601Date(DateUtils.get8601String(d)));
		assertEquals(d, DateUtils.getGmtDate(DateUtils.getGmtDateTimeString(d)));
		String de = DateUtils.getShortLocalizedDateString(d, Locale.GERMANY);
		assertEquals("02.01.06", de);
		assertEquals(new java.util.GregorianCalendar(2006, 0, 2).getTime(), DateUtils.getDateFromString(de, Locale.GERMANY));
		assertTrue(CalendarFactory.getICUInstance("Hebrew") instanceof HebrewCalendar);
	}

	@Test
	public void dateOnlyStringHasNoZone() {
		assertEquals("02.01.2006", DateUtils.getStringFromDate(new java.util.GregorianCalendar(2006, 0, 2).getTime(), Locale.GERMANY));
	}

	@Test
	public void isoDateWithTimeAndMonthNames() {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
		f.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
		assertEquals("2006-01-02", f.format(DateUtils.parseIso8601Date("2006-01-02T15:04:05Z")));
		assertEquals(3, DateUtils.getMonthValue("15 March 2006", Locale.ENGLISH)[0]);
	}

	@Test
	public void wrapsLongWordAtWidth() {
		FontMetrics fm = new JLabel().getFontMetrics(new Font("Dialog", Font.PLAIN, 12));
		String word = "Supercalifragilisticexpialidocious";
		Vector lines = new WordWrapper(fm, Locale.ENGLISH).breakString(word, 40);
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			assertTrue(lines.get(i) + "", ((String) lines.get(i)).length() > 0);
			assertTrue(lines.get(i) + "", fm.stringWidth((String) lines.get(i)) <= 40);
			all.append(lines.get(i));
		}
		assertEquals(word, all.toString());
	}

	@Test
	public void wrapsAtWidth() {
		FontMetrics fm = new JLabel().getFontMetrics(new Font("Dialog", Font.PLAIN, 12));
		Vector lines = new WordWrapper(fm, Locale.ENGLISH).breakString("The quick brown fox jumps over the lazy dog", 60);
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			assertTrue(lines.get(i) + "", fm.stringWidth(((String) lines.get(i)).trim()) <= 60);
			all.append(lines.get(i));
		}
		assertTrue(lines.size() > 1);
		assertEquals("The quick brown fox jumps over the lazy dog", all.toString());
	}

	@Test
	public void timeZoneChooserShowsZoneInfo() {
		JTimeZoneChooser chooser = new JTimeZoneChooser(Locale.ENGLISH, TimeZone.getTimeZone("America/New_York"), true);
		assertTrue(showsField(chooser, "Eastern Standard Time"));
	}

	@Test
	public void timeZoneChooserClearsAndReselects() {
		TimeZone ny = TimeZone.getTimeZone("America/New_York");
		JTimeZoneChooser chooser = new JTimeZoneChooser(Locale.ENGLISH, ny, false, false, true);
		List<Object> seen = new ArrayList<Object>();
		chooser.addPropertyChangeListener("timezone", e -> seen.add(e.getNewValue()));
		((JButton) find(chooser, JButton.class)).doClick();
		assertEquals(null, chooser.getTimeZone());
		((TimeZoneTree) find(chooser, TimeZoneTree.class)).setSelected(ny);
		assertEquals(Arrays.asList(null, ny), seen);
		assertEquals(ny, chooser.getTimeZone());
	}

	private static Component find(Container c, Class<?> type) {
		for (Component k : c.getComponents()) {
			Component f = k.getClass() == type ? k : k instanceof Container ? find((Container) k, type) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	private static boolean showsField(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof JTextField && text.equals(((JTextField) k).getText())
					|| k instanceof Container && showsField((Container) k, text))
				return true;
		}
		return false;
	}

	@Test
	public void validatingDocumentsKeepOwnSets() throws Exception {
		ValidatingTextDocument first = new ValidatingTextDocument();
		first.addChar('x', ValidatingTextDocument.REJECT_CHAR);
		new ValidatingTextDocument();
		first.insertString(0, "xyz", null);
		assertEquals("yz", first.getText(0, first.getLength()));
	}
}
