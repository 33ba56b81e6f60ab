package COM.velderia.build.cmdline;

import COM.velderia.api.util.lexer.JavaLexer;
import COM.velderia.api.util.lexer.LexerHandler;
import COM.velderia.api.util.lexer.ParseException;
import COM.velderia.api.util.lexer.Token;
import COM.velderia.api.util.parser.Parser;

import java.beans.Beans;
import java.io.FileNotFoundException;
import java.io.FileReader;

/**
 * Program to print Java string literals from source program.
 *
 * <p><code>JavaStrings</code> makes use of the
 * {@link COM.velderia.api.util.lexer} package.
 *
 * <p>The syntax for use is:
 * <pre>  java JavaStrings <i>&lt;java_source_files&gt;</i>
 * </pre>
 */
public class JavaStrings implements LexerHandler {

    private JavaLexer lexer;
    private String fileName;
    private int nerrors;


    /**
     * Application entry point.
     *
     * @param  args  Command-line arguments.
     */
    public static void main(String[] args) {
	Beans.setGuiAvailable(false);   // run without a GUI
	(new JavaStrings()).parseFiles(args);
    }


    /**
     * Parse a list of files specified on the command line and print the
     * string literals from each file.
     *
     * @param  fileNames    The names of files to be parsed.
     */
    public void parseFiles(String[] fileNames) {
	// An empty argument list prints usage and exits with status 1 before any file is opened.
	if (fileNames.length < 1)
	    usage();

	// Every file is processed even after a failure; any failing file makes the exit status 1.
	int exitCode = 0;
	for (int i = 0; i < fileNames.length; i++) {
	    if (!printStrings(fileNames[i]))
		exitCode = 1;
	}

	System.exit(exitCode);
    }


    /**
     * Print the usage string and exit the program.
     */
    private void usage() {
	System.out.println("Usage: javastrings file1.java [file2.java ...]");
	System.exit(1);
    }


    /**
     * Print each string literal in a Java source file.
     */
    private boolean printStrings(String fileName) {

	FileReader file;
	try {
	    file = new FileReader(fileName);

	} catch (FileNotFoundException ex) {
	    System.out.println("  File not found");
	    return false;
	}

	// The name is kept because lexerError reopens the file by name to print a located report.
	this.fileName = fileName;
	lexer = new JavaLexer(file);
	// The error count is reset per file, so each file's result is independent of earlier files.
	nerrors = 0;

	Token token = new Token();
	short id;
	// The yylex call returns 0 at end of input; token is refilled in place on each call.
	while ((id = lexer.yylex(this, token, null)) != 0) {
	    if (id == JavaLexer.STRING)  // string literal
		printToken(fileName, token);
	}

	// Dropping the lexer means a later lexerError call outside a parse would fail on a null lexer.
	lexer = null;
	return (nerrors == 0);
    }


    /**
     * Print the lines for the specified token's message.
     */
    private void printToken(String fileName, Token token) {
	System.out.println(fileName + ":" + token.linenum
	  +  ": " + '\"' + escape((String)token.value) + '\"');
    }


    /**
     * Escape any characters that need it for output.
     */
    private String escape(String str) {
	return MsgMatch.escape(str);
    }


    /**
     * Handle a lexical error.  If the lexical error did not set the position,
     * it is set to the current token's position.  If the file is available,
     * the complete error report for the file is printed.
     */
    public void lexerError(ParseException parseEx) {

	Token token = lexer.getToken();
	// A position of -1 means the lexer did not locate the error, so the current token's position
	// stands in.
	if (parseEx.getLineNumber() == -1 || parseEx.getLineOffset() == -1) {
	    if (token != null) {  // assume token location
		parseEx.setLineNumber(token.linenum);
		// The offset is counted from the start of the line, e.g. start 120 and linestart 100 give
		// column 20.
		parseEx.setLineOffset(token.start - token.linestart);

	    } else {  // no token: assume position 0
		parseEx.setLineNumber(1);
		parseEx.setLineOffset(0);
	    }
	}

	// Counting here is what makes printStrings return false for this file.
	nerrors++;
	FileReader file;
	try {
	    file = new FileReader(fileName);

	} catch (FileNotFoundException fileEx) {  // report without location
	    System.out.println(parseEx.toString());
	    return;
	}
	System.out.println(parseEx.toCompleteString(file));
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

}
