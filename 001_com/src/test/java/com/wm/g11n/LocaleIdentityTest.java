package com.wm.g11n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wm.g11n.text.AcceptLanguage;
import com.wm.g11n.text.AcceptLanguageBean;
import com.wm.g11n.ui.IContextPanel;
import com.wm.g11n.util.JavaLocale;
import com.wm.g11n.util.LanguageTag;
import com.wm.g11n.util.ULocale;
import com.wm.g11n.util.UNM49;
import com.wm.g11n.util.iContext;
import com.wm.g11n.util.iso3166;
import com.wm.g11n.util.iso4217;
import com.wm.g11n.util.iso639;
import com.wm.g11n.util.rfc3066;
import com.wm.g11n.util.rfc3066bis;
import com.wm.g11n.util.data.SubtagVariant;
import com.wm.g11n.util.data.ianaNames;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** iContext and locale identity. */
public class LocaleIdentityTest {

	@Test
	public void languageTags() throws Exception {
		assertTrue(LanguageTag.isWellFormed("en-Latn-US-x-abc"));
		assertFalse(LanguageTag.isWellFormed("en--US"));
		assertEquals("en-Latn-US", LanguageTag.canonicalize("EN-latn-us"));
		assertEquals("en-a-bbb-b-ccc", LanguageTag.canonicalize("en-b-ccc-a-bbb"));
		assertTrue(LanguageTag.isGrandfatheredTag("i-klingon"));
		assertEquals("sr-Latn-RS", LanguageTag.fromIContext(new LanguageTag("sr-Latn-RS").toIContext()).toString());
		assertEquals("tlh", ianaNames.mapGrandfatheredTag("i-klingon").getLanguage());
		assertEquals("zh-Hant-TW", rfc3066bis.fromIContext(new iContext("zh-Hant-TW")));
		assertEquals("fr-CA", rfc3066.fromIContext(new iContext(Locale.CANADA_FRENCH)));
	}

	@Test
	public void iContextForms() throws Exception {
		iContext ic = new iContext("de-CH");
		assertEquals("de_CH", ic.getPosix());
		assertEquals(new Locale("de", "CH"), ic.getJavaLocale(false));
		assertEquals("German (Switzerland)", ic.getDisplayName(Locale.ENGLISH));
		iContext posix = new iContext("fr_FR.ISO-8859-15@euro");
		assertEquals("FR", posix.getRegion());
		assertEquals("ISO-8859-15", posix.getEncoding());
		assertTrue(posix.isCurrencyEuro());
		assertEquals(new Locale("ja", "JP"), JavaLocale.fromIContext(new iContext("ja-JP"), true));
		assertEquals(Locale.GERMANY, ULocale.getJavaLocale(ULocale.getULocale(Locale.GERMANY)));
		assertEquals(Arrays.asList(new Locale("fr", "CH"), Locale.FRENCH, Locale.ENGLISH),
				Arrays.asList(AcceptLanguage.getLocales("fr-CH, fr;q=0.9, en;q=0.8")));
	}

	@Test
	public void acceptLanguageKeepsAllAndReadsQValue() {
		assertEquals(Arrays.asList("fr", "de"), Arrays.asList(AcceptLanguage.getLanguages("fr,de")));
		assertEquals(Arrays.asList("en", "qu"), Arrays.asList(AcceptLanguage.getLanguages("qu;q=0.5, en;q=0.8")));
	}

	@Test
	public void acceptLanguageBeanKeepsAll() {
		AcceptLanguageBean bean = new AcceptLanguageBean();
		bean.setUserLocale("fr, de, qu;q=0.5, en;q=0.8");
		assertEquals(Arrays.asList("fr", "de", "en", "qu"), Arrays.asList(bean.getUserLocales()));
	}

	@Test
	public void codeLookups() {
		assertEquals("deu", iso639.getCode3("de"));
		assertEquals("he", iso639.normalize("iw"));
		assertEquals("Französisch", iso639.getDisplayName("fr", Locale.GERMAN));
		assertEquals("CHE", iso3166.getCode3("ch"));
		assertEquals("CH", iso3166.normalize("CHE"));
		assertEquals("CH", new iContext("de-ch").getISOCountry());
		assertEquals("Suisse", iso3166.getDisplayName("CH", Locale.FRENCH));
		assertEquals("EUR", iso4217.getCountryCurrency("DE"));
		assertTrue(UNM49.valid("419"));
		assertEquals("Cyrl", com.wm.g11n.util.iso15924.normalize("CYRL"));
		assertFalse(com.wm.g11n.util.iso15924.isValid("Abcd"));
	}

	@Test
	public void privateUseRoundTrip() throws Exception {
		assertTrue(LanguageTag.fromIContext(iContext.getNeutral()).toIContext().isNeutral());
		iContext ic = new iContext("de-DE");
		ic.setTimeZone("Europe/Paris");
		ic.addExtension("abc", "");
		iContext back = LanguageTag.fromIContext(ic).toIContext();
		assertEquals("Europe/Paris", back.getTimeZoneID());
		assertEquals("", back.getExtension("ABC"));
	}

	@Test
	public void wellFormedVariants() {
		assertTrue(new SubtagVariant().isWellFormed("rozaj"));
		assertTrue(new SubtagVariant().isWellFormed("1996"));
	}

	@Test
	public void lowerCaseCurrencyCode() {
		assertEquals("EUR", iso4217.normalize("eur"));
	}

	@Test
	public void continentOfRegion() {
		assertEquals("urn:ulocale:pub:lang=es-ES:region=EUROPE.ES", ULocale.getULocale(new Locale("es", "ES")));
		assertEquals("urn:ulocale:pub:lang=es-SV:region=AMERICA.SV", ULocale.getULocale(new Locale("es", "SV")));
	}

	@Test
	public void norwegianNynorskResourceLocale() throws Exception {
		Locale nn = new Locale("no", "NO", "NY");
		assertEquals(nn, ULocale.getResourceLocale(ULocale.getULocale(nn)));
	}

	@Test
	public void iContextPanelTogglesBackToAdvanced() {
		IContextPanel panel = new IContextPanel(new iContext("en-US"), Locale.ENGLISH, true);
		toggleButton(panel).doClick();
		assertNotNull(toggleButton(panel));
	}

	@Test
	public void iContextPanelSwitchesToAdvancedOnRequest() {
		IContextPanel panel = new IContextPanel(new iContext("en-US"), Locale.ENGLISH, false);
		panel.setShowAdvanced(true);
		assertNotNull(toggleButton(panel));
		for (Component k : panel.getComponents())
			if (k instanceof JTable)
				assertEquals(11, ((JTable) k).getRowCount());
	}

	private static JButton toggleButton(IContextPanel panel) {
		for (Component k : panel.getComponents()) {
			if (k instanceof JButton)
				return (JButton) k;
		}
		return null;
	}

	@Test(timeout = 30000)
	public void askForIContextReleasesItsWindows() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		List<Window> before = Arrays.asList(Window.getWindows());
		Thread asker = new Thread(() -> IContextPanel.askForIContext(new iContext("en-US"), Locale.ENGLISH));
		asker.start();
		JDialog dlg = null;
		while (dlg == null) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					dlg = (JDialog) w;
		}
		JOptionPane pane = (JOptionPane) dlg.getContentPane().getComponent(0);
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		asker.join();
		for (Window w : Window.getWindows())
			assertFalse(w.toString(), !before.contains(w) && w.isDisplayable());
	}
}
