package com.wm.g11n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wm.g11n.util.data.IanaLanguageRegistryUtils;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** IanaLanguageRegistryUtils.main on a small registry file; main ends with System.exit, so it runs in its own JVM. */
public class IanaRegistryToolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void buildsTheRegistryBundle() throws Exception {
		File reg = tmp.newFile("registry.txt");
		FileWriter w = new FileWriter(reg);
		w.write("# test registry\ndate; 2006-06-16\n");
		String[] langs = {"de", "en", "fr", "ja", "haw", "zh", "ru", "es", "it", "nl", "pt", "sv", "da", "fi", "no", "pl", "cs", "el", "tr", "ar", "he", "ko"};
		for (int i = 0; i < langs.length; i++)
			w.write("language; " + langs[i] + "; x; 2006-06-16\n");
		w.write("script; Latn; Latin; 2004-05-01\nregion; DE; Germany; 2006-06-16\nregion; 419; Latin America; 2006-06-16\n");
		w.write("variant; boont; Boontling; 2006-06-16\nvariant; 1901; Traditional; 2006-06-16\n");
		w.write("grandfathered; i-klingon; Klingon; 2006-06-16\nredundant; sr-latn; Serbian; 2006-06-16\n");
		w.close();
		File src = new File(tmp.newFolder("com", "wm", "g11n", "util", "data"), "IanaRegistryData.java");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), IanaLanguageRegistryUtils.class.getName(), reg.getPath(), src.getPath())
				.redirectErrorStream(true).redirectOutput(tmp.newFile("out.txt")).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());

		File classes = tmp.newFolder("classes");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), src.getPath()));
		URLClassLoader cl = new URLClassLoader(new URL[] {classes.toURI().toURL()}, null);
		ListResourceBundle data = (ListResourceBundle) cl.loadClass("com.wm.g11n.util.data.IanaRegistryData").getDeclaredConstructor().newInstance();
		assertEquals("2006-06-16", data.getString("registry.date"));
		assertEquals(Arrays.asList("i-klingon"), Arrays.asList(data.getStringArray("grandfathered")));
		for (int i = 0; i < langs.length; i++) {
			long packed = Long.parseLong(IanaLanguageRegistryUtils.pack(langs[i]));
			assertTrue(langs[i], Arrays.binarySearch((long[]) data.getObject("language.secondary"), packed) >= 0);
		}
		assertEquals("boont", IanaLanguageRegistryUtils.unpack(IanaLanguageRegistryUtils.pack("boont")));
		List lines = Files.readAllLines(src.toPath());
		assertTrue(lines.get(0).toString().startsWith("package com.wm.g11n.util.data;"));
	}
}
