package COM.velderia.build.cmdline;

import COM.velderia.api.util.lexer.JavaLexer;
import COM.velderia.api.util.lexer.LexerHandler;
import COM.velderia.api.util.lexer.ParseException;
import COM.velderia.api.util.lexer.Token;
import COM.velderia.api.util.parser.Parser;

import java.beans.Beans;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
  * Program to match message usage against a <code>ListResourceBundle</code> of
  * message keys.  This program checks for two classes of problems: messages
  * that are referenced but not in the ResourceBundle, and messages that are in
  * the ResourceBundle but not used by any of the files that are passed in.
  *
  * <p>In order for a message to be considered to be used, it must be one of the
  * following syntactic forms:
  *
  * <blockquote><code>
  * msg(<i>key</i>, ...) // first token is a STRING literal <br>
  * getString(<i>key</i>, ...) // first token is a STRING literal <br>
  * lookup(<i>key</i>, ...) // first token is a STRING literal <br>
  * localizedMessage(<i>key</i>, ...) // first token is a STRING literal <br>
  * <i>identifier</i>.msg(<i>key</i>, ...) // first token is a STRING literal <br>
  * <i>identifier</i>.getString(<i>key</i>, ...) // first token is a STRING literal <br>
  * <i>identifier</i>.lookup(<i>key</i>, ...) // first token is a STRING literal <br>
  * <i>identifier</i>.localizedMessage(<i>key</i>, ...) // first token is a STRING literal <br>
  * </code></blockquote>
  *
  * <p>NLS comments in the resource bundle are ignored.
  *
  * <p><code>MsgMatch</code> makes use of the
  * {@link COM.velderia.api.util.lexer} package.
  *
  * <p>The syntax for use is:
  * <pre>  java MsgMatch [-silent] <i>&lt;resource_bundle&gt; &lt;java_source_files&gt;</i>
  * </pre>
  *
  * <p>If the <code>ListResourceBundle</code> contains a message that is not
  * used, a message is printed on the error stream to this effect.  Likewise,
  * if any keys not appearing in the <code>ListResourceBundle</code> are
  * used, a message is printed.  Keys that produce duplicates are printed.
  * If all of these conditions are clean, it prints the message,
  * "<code>SUCCESS: No errors encountered</code>".  It terminates with an exit
  * code of 1 if errors were encountered.
  *
  * <p>If the property <code>msgMatch.languages</code> is set, a list of
  * language codes (e.g. <code>en_US</code>) separated by commas, semicolons
  * or whitespace is read, and the files
  * <code>&lt;resource_bundle&gt;_&lt;locale&gt;.java</code> are read in.  After
  * this, keys that are not in the main <code>ListResourceBundle</code>,
  * and keys missing from these <code>ListResourceBundle</code>'s have error
  * messages printed. These resource bundles' keys need not be searched for in
  * the java sources, as their message names must merely be the same as the
  * main locale's message keys.
  *
  * @see        MessageTokenHandler
  * @see        ResourceTokenHandler
  */
public class MsgMatch implements LexerHandler {

    private Hashtable messages;
    private Vector duplicateMessages;
    private Vector usedMessages;
    private boolean silent;

    private JavaLexer lexer;
    private String resourceFileName;
    private String fileName;
    private int nerrors;



    /**
      * Application entry point.
      *
      * @param  args  Command-line arguments.
      */
    public static void main(String[] args) {
	Beans.setGuiAvailable(false);   // run without a GUI
	String[] languages = null;
	if (System.getProperty("msgMatch.languages") != null) {
	    // Separators are newline, space, semicolon, comma and tab; empty tokens are skipped, so an
	    // all-separator value gives a zero-length array.
	    StringTokenizer t = new StringTokenizer(System.getProperty("msgMatch.languages"), "\n ;,\t");
	    languages = new String[t.countTokens()];
	    for (int i = 0; i < languages.length; i++) languages[i] = t.nextToken();
	}
	(new MsgMatch()).parseFiles(args, languages);
    }


    /**
      * Print the usage string and exit the program.
      */
    private static void usage() {
	System.out.println(
	  "Usage: msgmatch [-silent] resourcebundle.java file1.java [file2.java ...]\n"
	  + "       -silent  print output for errors only");
	System.exit(1);
    }


    /**
      * Return a <code>Hashtable</code> containing all of the messages that need
      * to be matched.  The keys of the <code>Hashtable</code> are the message
      * keys from the resource bundle.  The elements in the <code>Hashtable</code>
      * are initially <code>String</code>'s or <code>DuplicateMarker</code>'s
      * (marking duplicates).  It should become empty when all program usages of
      * message keys are matched against the resource bundle.
      */
    Hashtable getMessages() {
	return messages;
    }


    /**
      * Return the list of messages that have duplicate keys in the resource
      * bundle.
      */
    Vector getDuplicateMessages() {
	return duplicateMessages;
    }


    /**
      * Return the list of messages that are used by the source files and found
      * in the resource bundle.  Unused messages are the one's that are not in
      * this list.
      */
    Vector getUsedMessages() {
	return usedMessages;
    }


    /**
      * Get whether the <code>-silent</code> option was specified on the command
      * line.  If "silent" is true, the only output is error messages and the
      * success/failure indicator.
      */
    boolean isSilent() {
	return silent;
    }


    /**
      * Return the file name of the resource bundle.
      */
    String getResourceFileName() {
	return resourceFileName;
    }


    /**
      * Return the file name of the Java source file being processed.
      */
    String getFileName() {
	return fileName;
    }


    /**
      * Increase the number of errors so far that were found in this file.
      */
    void incrErrors() {
	nerrors++;
    }


    /**
      * Check all of the specified files against the specified resource bundle
      * for messages usage or usage of nonexistent messages.  The parse is
      * described in the class documentation.
      */
    public void parseFiles(String[] args, String[] languages) {
	if (args.length < 2)
	    usage();

	String[] fileNames;
	// The -silent flag is only recognised as the first argument.
	if (args[0].equals("-silent")) {
	    // With -silent, a resource bundle and at least one source file are still required.
	    if (args.length < 3)
		usage();
	    silent = true;
	    resourceFileName = args[1];
	    fileNames = new String[args.length-2];
	    System.arraycopy(args, 2, fileNames, 0, args.length-2);

	} else {
	    resourceFileName = args[0];
	    fileNames = new String[args.length-1];
	    System.arraycopy(args, 1, fileNames, 0, args.length-1);
	}

	messages = new Hashtable();
	duplicateMessages = new Vector();
	usedMessages = new Vector();
	// A resource bundle that fails to parse ends the run at once with status 1.
	if (!parseResourceFile(resourceFileName))
	    System.exit(1);
	println("");

	int exitCode = 0;
	for (int i = 0; i < fileNames.length; i++) {
	    if (!parseMessageFile(fileNames[i]))
		exitCode = 1;
	}
	Hashtable baseMessages = null;
	if (languages != null)
	    baseMessages = new Hashtable(messages);	// Holds ALL messages 

	// Remove all used messages from messages leaving unused messages:
	int size = usedMessages.size();
	// After this loop messages holds only keys never referenced by any source file.
	for (int i = 0; i < size; i++)
	    messages.remove(usedMessages.elementAt(i));

	// Print unused messages (can't be modifying messages while enumerating),
	//   ignoring all keys ending in ".desc", ".display" or ".group":
	size = messages.size();
	if (size > 0) {
	    String[] keys = getKeys(messages);
	    boolean first = true;
	    for (int i = 0; i < keys.length; i++) {
		// Keys with these suffixes are never reported as unused, and so never cause failure on
		// their own.
		if (keys[i].endsWith(".desc")
		  || keys[i].endsWith(".display")
		  || keys[i].endsWith(".group"))
		    continue;  // auxiliary data for other messages
		if (first) {
		    printerr("");
		    printerr("Unused messages:");
		    exitCode = 1;
		    first = false;
		}
		printerr("  " + keys[i]);
	    }
	} else {
	    println("");
	    println("No unused messages");
	}

	// Print duplicate messages:
	size = duplicateMessages.size();
	if (size > 0) {
	    exitCode = 1;
	    printerr("");
	    printerr("Duplicate messages in " + resourceFileName + ":");
	    for (int i = 0; i < size; i++) {
		MessageHolder holder = (MessageHolder)duplicateMessages.elementAt(i);
		printerr("  {\"" + holder.key + "\", \"" + holder.value + "\"}");
	    }
	}
	if (languages != null) {
	    for (int l = 0; l < languages.length; l++) {
		// insert the language code before the file extension
		int index = resourceFileName.lastIndexOf('.');
		String name = resourceFileName.substring(0,index)+"_"
		  +languages[l]+resourceFileName.substring(index);
		// The messages table is replaced per language; duplicates found here still go into
		// duplicateMessages, which is not printed again.
		messages = new Hashtable();
		// A missing or unparsable language bundle fails the run but skips the comparisons for that
		// language.
		if (!parseResourceFile(name)) exitCode=1;
		else {
		    // check for messages in this file that are not in the base file
		    boolean first = true;
		    String[] keys = getKeys(messages);
		    for (int i = 0; i < keys.length; i++) {
			// Stored values are never null, so a null get means the key is absent from the base
			// bundle.
			if (baseMessages.get(keys[i]) == null) {
			    if (first) {
				printerr("");
				printerr("Unused messages in language " + languages[l] + ":");
				exitCode = 1;
				first = false;
			    }
			    printerr("  " + keys[i]);
			}
		    }
		    // check for messages in base file that are not in this file
		    first = true;
		    keys = getKeys(baseMessages);
		    for (int i = 0; i < keys.length; i++) {
			if (messages.get(keys[i]) == null) {
			    if (first) {
				printerr("");
				printerr("Missing messages in language " + languages[l] + ":");
				exitCode = 1;
				first = false;
			    }
			    printerr("  " + keys[i]);
			}
		    }
		}
	    }
	}
	if (exitCode == 0) {
	    println("");
	    println("SUCCESS: No errors encountered");
	} else {
	    printerr("");
	    printerr("FAILURE: One or more errors were encountered");
	}

	// The process always exits here; parseFiles never returns to its caller.
	System.exit(exitCode);
    }


    /**
      * Parse a resource bundle (a <code>ListResourceBundle</code>).
      */
    private boolean parseResourceFile(String fileName) {
	println("Resource bundle: " + fileName);

	return parseFile(fileName, new ResourceTokenHandler(this));
    }


    /**
      * Parse a file for messages.
      */
    private boolean parseMessageFile(String fileName) {
	println("Message file: " + fileName);

	return parseFile(fileName, new MessageTokenHandler(this));
    }


    /**
     * Shared driver for both file kinds: resets per-file state, feeds every token to the handler,
     * and stops early when the handler returns false.
     */
    private boolean parseFile(String fileName, TokenHandler handler) {
        FileReader file;
        try {
    	    file = new FileReader(fileName);

        } catch (FileNotFoundException ex) {
    	    if (silent)
    	        printerr("  File not found: " + fileName);
            else 
                printerr("  File not found");
    	    return false;
        }

        this.fileName = fileName;
        lexer = new JavaLexer(file);
        nerrors = 0;

        Token token = new Token();
        short id;

	// The extra true argument differs from JavaStrings; ResourceTokenHandler needs comment tokens
	// (ids 800 and 801), which presumably depend on it.
	while ((id = lexer.yylex(this, token, null, true)) != 0) {
    	    if (!handler.handleToken(id, token)) {
                // A handler refusal counts as an error for this file even if no lexer error
                // occurred.
                nerrors++;
                break;
    	    }
        }

        // errors on close are ignored
        try {
            file.close();
        } catch (IOException e) {
        }
        lexer = null;

        if (nerrors == 0) {
    	    println("  no problems");
        }

        // Both lexer errors and handler refusals make the file fail.
        return nerrors == 0;
    }


    /**
      * Print the specified line if "silent" mode is off.
      */
    private void println(String line) {
	if (!silent)
	    System.out.println(line);
    }


    /**
      * Print the specified error message.
      */
    void printerr(String line) {
	System.err.println(line);
    }


    /**
      * Return the keys of the specified <code>Hashtable</code> as an
      * alphabetically sorted array of Strings.
      */
    String[] getKeys(Hashtable table) {
	String[] keys = new String[table.size()];
	Enumeration e = table.keys();
	for (int i = 0; i < keys.length; i++)
	    keys[i] = (String)e.nextElement();

	Arrays.sort(keys);
	return keys;
    }


    /**
     * Handle a lexical error.  If the lexical error did not set the position,
     * we set it to the current token's position.  If the file is available,
     * the complete error report for the file is printed.
     */
    public void lexerError(ParseException parseEx) {

        Token token = lexer.getToken();
        if (parseEx.getLineNumber() == -1 || parseEx.getLineOffset() == -1) {
            if (token != null) {  // assume token location
                parseEx.setLineNumber(token.linenum);
                parseEx.setLineOffset(token.start - token.linestart);

            } else {  // no token: assume position 0
                parseEx.setLineNumber(1);
                parseEx.setLineOffset(0);
            }
        }

        nerrors++;
        FileReader file;
        try {
            file = new FileReader(fileName);

        } catch (FileNotFoundException fileEx) {  // report without location
            // Unlike JavaStrings, lexer errors go through println, so silent mode hides them,
            // though the file still fails.
            println(parseEx.toString());
            return;
        }
        println(parseEx.toCompleteString(file));
    }

    /** Return the lexer's parser (which it doesn't have). */
    public Parser lexerGetParser() {
	return null;
    }


    // The remaining LexerHandler methods are ignored
    public void lexerOpenBrace() {}
    public void lexerCloseBrace() {}
    public void lexerOpenParen() {}
    public void lexerCloseParen() {}

    /**
      * Escape the specified String for printing.  Putting double-quotes around
      * the returned String results in its literal value.
      */
    static String escape(String s) {
	return escape(s, null);
    }


    /**
      * Escape the specified String for printing.  Putting double-quotes around
      * the returned String results in its literal value.
      *
      * @param    escapeCharacters   A series of characters that
      *                              are to be escaped, or <code>null</code>
      */
    static String escape(String s, String escapeCharacters) {
	// The buffer is created only at the first character needing escape; a string with none is
	// returned unchanged.
	StringBuffer buf = null;  // contains result so far
	int len = s.length();
	for (int index = 0; index < len; index++) {
	    char c = s.charAt(index);

	    switch (c) {
	    case '\r':
	    case '\n':
	    case '\t':
	    case '\f':
	    case '\b':
	    case '"':
		// With a null set all of these are escaped; with a set, only those listed in it.
		if (escapeCharacters != null
		  && escapeCharacters.indexOf(c) == -1) {
		    // not to be escaped: copy as is
		    if (buf != null)
			buf.append(c);
		    break;
		}
		// fall through to escape it

	    case '\\':
		if (buf == null)
		    buf = new StringBuffer(s.substring(0, index));
		buf.append('\\');
		switch (c) {
		case '\b':
		    buf.append('b');
		    break;
		case '\t':
		    buf.append('t');
		    break;
		case '\n':
		    buf.append('n');
		    break;
		case '\f':
		    buf.append('f');
		    break;
		case '\r':
		    buf.append('r');
		    break;
		case '"':
		case '\\':
		    buf.append(c);
		    break;
		}
		break;

	    default:
		// Any other character in the set is escaped by a plain preceding backslash.
		if (escapeCharacters != null
		  && escapeCharacters.indexOf(c) != -1) {
		    if (buf == null)
			buf = new StringBuffer(s.substring(0, index));
		    buf.append('\\');
		    buf.append(c);

		} else {
		    if (buf != null)
			buf.append(c);
		}
		break;
	    }
	}

	if (buf != null)
	    return buf.toString();
	return s;
    }
}
