/*
 * Reads version details once from a version.properties resource beside this class and serves them
 * through static getters, while main prints the number, date and label on one line.
 */
package COM.velderia.api.client;

import java.util.Properties;

public class Version {
  private static final String versionResourceName = "version.properties";
  private static Properties properties = new Properties();

  static {
    try {
      // Any failure while loading, including a missing resource, is swallowed and leaves the
      // properties empty, so the getters then find no values.
      properties.load(Version.class.getResourceAsStream(versionResourceName));
    } catch (Exception exc) {
    }
  }

  public static int getMajor() {
    try {
      // A missing key gives null, which Integer.parseInt rejects with NumberFormatException, so an
      // absent or non-numeric value yields -1.
      return Integer.parseInt(properties.getProperty("Version.Major"));
    } catch (NumberFormatException exc) {
      return -1;
    }
  }

  public static int getMinor() {
    try {
      return Integer.parseInt(properties.getProperty("Version.Minor"));
    } catch (NumberFormatException exc) {
      return -1;
    }
  }

  public static String getNumber() {
    return properties.getProperty("Version.Number");
  }

  public static String getDate() {
    return properties.getProperty("Version.Date");
  }

  public static String getLabel() {
    return properties.getProperty("Version.Label");
  }

  public static void main(String[] args) {
    System.out.println("Version " + getNumber()
                       + " " + getDate()
                       + " " + getLabel());
  }
}
