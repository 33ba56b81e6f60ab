package COM.velderia.build.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.wm.g11n.util.ULocale;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line tools (they end the JVM, so they run in their own) and the locale names.
 */
public class ToolsTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    // Runs a main class in a new JVM; returns { exit code, output }.
    static Object[] run(String main, String... args) throws Exception
    {
        // Slots: the java binary, "-cp", the class path, the main class, then the arguments.
        String[] cmd = new String[args.length + 4];
        // Starts the same Java installation with the same class path, so the child sees the
        // classes this test sees.
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = main;
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Standard error is merged into the output, so the returned text holds both streams.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // A child that hangs fails the test after 60 seconds instead of blocking it.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return new Object[] { p.exitValue(), new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8) };
    }

    /**
     * Writes the text with FileWriter, which uses the default charset.
     */
    File file(String name, String text) throws Exception
    {
        File f = dir.newFile(name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    @Test
    public void versionJavaStringsAndMsgMatch() throws Exception
    {
        Object[] version = run("COM.velderia.api.client.Version");
        assertEquals("Version 7.1 2026-08-01 Broker Java API\n", version[1]);

        File source = file("Sample.java",
                           "class Sample {\n"
                           + "    double d = 2.5e3; // not \"a string\"\n"
                           + "    void f() { msg(\"greeting\"); x.getString(\"missing.key\"); }\n"
                           + "}\n");
        Object[] strings = run("COM.velderia.build.cmdline.JavaStrings", source.getPath());
        assertEquals(0, strings[0]);
        assertEquals(source.getPath() + ":3: \"greeting\"\n" + source.getPath() + ":3: \"missing.key\"\n", strings[1]);

        File bundle = file("Messages.java",
                           "class Messages extends ListResourceBundle {\n"
                           + "    static final Object[][] contents = {\n"
                           + "        { \"greeting\", \"Hello\" },\n"
                           + "        { \"unused\", \"never used\" },\n"
                           + "    };\n"
                           + "}\n");
        Object[] match = run("COM.velderia.build.cmdline.MsgMatch", bundle.getPath(), source.getPath());
        String out = (String) match[1];
        // The missing key makes the exit code 1; the output is the failure message, so a mismatch
        // shows what the tool printed.
        assertEquals(out, 1, match[0]);
        assertTrue(out, out.contains("line 3: \"missing.key\" (missing)"));
        assertTrue(out, out.contains("Unused messages:\n  unused"));
    }

    @Test
    public void localeNames() throws Exception
    {
        String urn = ULocale.getULocale(Locale.GERMANY);
        assertEquals("urn:ulocale:pub:lang=de-DE:region=EUROPE.DE", urn);
        assertEquals("de_DE", ULocale.getPosixFromULocale(urn));
        assertEquals(Locale.CANADA_FRENCH, ULocale.getJavaLocale(ULocale.getULocaleFromPosix("fr_CA")));
    }
}
