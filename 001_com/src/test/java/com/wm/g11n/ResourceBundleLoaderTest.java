package com.wm.g11n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wm.g11n.util.ResDirMonitor;
import com.wm.g11n.util.ResourceManager;
import com.wm.g11n.util.wmResourceBundleLoader;
import com.wm.g11n.util.wmResourceBundleWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Bundles from a folder made for the run. */
public class ResourceBundleLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File f, String text) throws Exception {
		Writer w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	@Test
	public void readsALatin1Resource() throws Exception {
		File dir = tmp.newFolder("latin1");
		FileOutputStream out = new FileOutputStream(new File(dir, "latin1.txt"));
		out.write("name=M\u00fcller".getBytes("ISO-8859-1"));
		out.close();
		ResourceManager.addResourceDirectory(dir.getPath(), 0);
		assertEquals("name=M\u00fcller", ResourceManager.getAsString("latin1.txt"));
	}

	@Test
	public void loadsWritesAndWatchesAFolder() throws Exception {
		File dir = tmp.getRoot();
		File pkg = new File(dir, "rbltest");
		pkg.mkdirs();
		write(new File(pkg, "Msgs.properties"), "hello=Hello\nbye=Bye\n");
		write(new File(pkg, "Msgs_de.properties"), "hello=Hallo\n");
		wmResourceBundleLoader.addResourceDirectory(dir.getPath(), 0);
		ResourceBundle de = wmResourceBundleLoader.getBundle("rbltest.Msgs", Locale.GERMAN);
		assertEquals("Hallo", de.getString("hello"));
		assertEquals("Bye", de.getString("bye"));

		// a class bundle written as source, compiled into the folder, seen by the monitor and loaded
		ResDirMonitor.getInstance().addDirChangeListener(dir.getPath(), 100);
		Thread.sleep(50);
		wmResourceBundleWriter w = new wmResourceBundleWriter("rbltest", "Msgs", "fr");
		w.setPath(dir.getPath());
		w.addString("hello", "Bonjour");
		w.addInteger("count", Integer.valueOf(3));
		w.write();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, new java.io.ByteArrayOutputStream(), new File(pkg, "Msgs_fr.java").getPath()));
		File fr = new File(pkg, "Msgs_fr.class");
		ResourceBundle b = null;
		for (int i = 0; i < 50 && (b == null || !"Bonjour".equals(b.getString("hello"))); i++) {
			Thread.sleep(100);
			b = wmResourceBundleLoader.getBundle("rbltest.Msgs", Locale.FRENCH);
		}
		ResDirMonitor.getInstance().removeDirChangeListener(dir.getPath());
		assertEquals("Bonjour", b.getString("hello"));
		assertEquals(Integer.valueOf(3), b.getObject("count"));
		assertEquals("Bye", b.getString("bye"));

		ResourceManager.addResourceDirectory(dir.getPath(), 0);
		assertTrue(Collections.list(ResourceManager.getBundleList()).contains(fr.getPath()));
		assertEquals("hello=Hallo\n", ResourceManager.getAsString("rbltest/Msgs_de.properties"));
	}

	@Test
	public void listsTheBundlesOfAPackageInAFolder() throws Exception {
		File dir = tmp.newFolder("listed");
		File pkg = new File(dir, "rbllist");
		pkg.mkdirs();
		write(new File(pkg, "Names.properties"), "a=b\n");
		String path = dir.getPath() + "/rbllist/Names.properties";
		wmResourceBundleLoader.addResourceDirectory(dir.getPath(), 0);
		assertEquals(Arrays.asList(path), Collections.list(wmResourceBundleLoader.getBundleList("rbllist")));
		ResourceManager.addResourceDirectory(dir.getPath(), 0);
		assertEquals(Arrays.asList(path), Collections.list(ResourceManager.getBundleList("rbllist")));
	}

	@Test
	public void closesTheArchiveOfAReadResource() throws Exception {
		File jar = new File(tmp.newFolder("zipped"), "res.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		zip.putNextEntry(new ZipEntry("rblzip/note.txt"));
		zip.write("note".getBytes("ISO-8859-1"));
		zip.close();
		ResourceManager.addResourceDirectory(jar.getParent(), 0);
		assertEquals("note", ResourceManager.getAsString("rblzip/note.txt"));
		File[] fds = new File("/proc/self/fd").listFiles();
		for (int i = 0; fds != null && i < fds.length; i++)
			assertFalse(jar.getCanonicalPath().equals(fds[i].getCanonicalPath()));
	}

	@Test
	public void loadsAPropertiesBundleFromAJar() throws Exception {
		File dir = tmp.newFolder("jarred");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "msgs.jar")));
		zip.putNextEntry(new ZipEntry("rbljar/JarMsgs.properties"));
		zip.write("hello=Jar\n".getBytes("ISO-8859-1"));
		zip.close();
		wmResourceBundleLoader.addResourceDirectory(dir.getPath(), 0);
		assertEquals("Jar", wmResourceBundleLoader.getBundle("rbljar.JarMsgs", Locale.ENGLISH).getString("hello"));
	}
}
