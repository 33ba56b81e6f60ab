package COM.velderia.api.client;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads the message bundles of the client. A bundle is looked up on the class path first; when it
 * is not there and a home directory variable is named, in the jar of that name in the lib
 * directory below the directory the variable (a system property or environment variable) gives.
 */
public class MessageLoader
{
    /**
     * @param pkg_name The base name of the bundle.
     * @param jar_name The name of the jar holding it, without ".jar".
     * @param locale The locale wanted.
     * @param home_var The variable naming the installation directory, or null.
     * @return The bundle, or null if it cannot be found.
     */
    public static ResourceBundle getResourceBundle(String pkg_name, String jar_name, Locale locale, String home_var)
    {
        try {
            // The class path always wins; the installation jar is read only when this lookup
            // fails.
            return ResourceBundle.getBundle(pkg_name, locale);
        }
        catch (MissingResourceException ex) {
            // look in the installation below
        }
        if (home_var == null || jar_name == null || jar_name.length() == 0) {
            return null;
        }
        // A system property overrides an environment variable of the same name.
        String home = System.getProperty(home_var, System.getenv(home_var));
        if (home == null) {
            return null;
        }
        try {
            // A home directory D and jar name "msgs" give the file D/lib/msgs.jar.
            File jar = new File(new File(home, "lib"), jar_name + ".jar");
            if (!jar.isFile()) {
                return null;
            }
            // With the client's own loader as parent, resources on the class path stay visible to
            // this lookup.
            ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() },
                                                    MessageLoader.class.getClassLoader());
            return ResourceBundle.getBundle(pkg_name, locale, loader);
        }
        catch (Exception ex) {
            // Any failure here, such as a malformed path, ends in null rather than an exception.
            return null;
        }
    }
}
