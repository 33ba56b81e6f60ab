/*
 * Supplies the usage text and error messages for a command-line tool that turns a properties file
 * into a resource bundle class. It covers a missing file, unknown arguments, names that are not
 * legal Java identifiers, a missing -dir value and a properties load failure.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class PropertyFileConverterMessages extends ListResourceBundle {
    /**
     * The usage text lists four positional arguments and then the optional flags, one per line,
     * joined with "+". In the messages, {0} is the name or token, {1,number,integer} is a
     * character position formatted as a whole number, and {2} is the package name. Doubled quotes
     * are MessageFormat escapes, so badFilenameStart with "9abc" gives "The first character in the
     * name '9abc' is not legal in Java."
     */
    static final Object [][] contents =
    {
      {"programName",         "Property File Converter"},
      {"usage",               "usage: PropertyFileConverter propfile package bundlename locale [-convertInts] [-pseudo] [-dir ''working_dir'']\n" +
                               "       propfile - fully qualified pathname to the properties file\n" +
                               "       package - the target package\n" +
                               "       bundlename - the name of the target resource bundle\n" +
                               "       locale - the locale string. Ex. en-US or fr_FR\n" +
                               "       convertInts - converts values that are integer-like to class Integer\n" +
                               "       pseudo - pseudo translates values\n" +
                               "       dir working_dir - put the output into directory working_dir\n"},
      {"noPropFile",          "Properties file {0} does not exist."},
      {"unknownArgument",     "Unknown argument: {0}"},
      {"badFilenameStart",    "The first character in the name ''{0}'' is not legal in Java."},
      {"badFilenamePart",     "The character at position {1,number,integer} in the name ''{0}'' is not legal in Java"},
      {"badTokenStart",       "The first character in the token ''{0}'' in the package name ''{2}'' is not legal in Java."},
      {"badTokenPart",        "The character at position {1,number,integer} in the token ''{0}'' in the package name ''{2}'' is not legal in Java"},
      {"workingDirRequired",  "The working directory must be entered with option -dir."},
      {"errorLoadingProperties", "IOException: Cannot load the properties file."}
    };

    protected Object[][] getContents() {
        return contents;
    }
}
