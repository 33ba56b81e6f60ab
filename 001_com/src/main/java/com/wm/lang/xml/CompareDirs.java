/*
 * Command-line round-trip check for the XML parser. Every .xml file in an input directory is
 * parsed into a Document with canonicalization switched on, written back out as UTF-8 markup to an
 * output directory, and compared by running the external diff command. The comparison is against a
 * same-named file in a canonical directory or, when none is given, against the input file itself.
 * main sets the global Document.canonicalize flag before anything is parsed and turns an
 * IllegalArgumentException into a usage message. The static writeDTD and writeContent flags, set
 * from the options, decide what parseFile writes.
 */
package com.wm.lang.xml;

import com.wm.util.EncUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class CompareDirs
{

/**********************************************************
 * Public Static Methods
 **********************************************************/

    static boolean writeDTD = false;
    /**
     * Both flags are static and are set while the arguments are read, so they apply to every file
     * in one run.
     */
    static boolean writeContent = true;
	
    public CompareDirs()
    { }

    public static void main(String[] args)
    {
        // The flag is global and is read by the node classes' markup writers, so it must be set
        // before any document is written.
        Document.canonicalize = true;
	try {
	    doCompare(args);
	}
	catch (IllegalArgumentException x) {
	    usage(x.getMessage());
	}
	catch (Exception x) {
	    x.printStackTrace();
	}
    }

    static void doCompare(String[] args)
	throws Exception
    {
	int i;

	// Arguments are the input directory and the output directory, followed in any order by -d, -c-
	// and directory names; each later plain argument replaces an earlier canonical directory.
	if (args.length < 2)
	    throw new IllegalArgumentException("too few arguments");

	File inputDir = new File(args[0]);
	// Only an existing regular file is rejected here; a path that does not exist passes this
	// check.
	if (inputDir.isFile())
	    throw new IllegalArgumentException(inputDir.getPath() + " is not a directory");
	
	File outputDir = new File(args[1]);
	if (outputDir.isFile())
	    throw new IllegalArgumentException(outputDir.getPath() + " is not a directory");

	File canonicalDir = null;

	for (i = 2; i < args.length; i++)
	{
	    // Options are matched by prefix, so "-dtd" also sets writeDTD and "-c-x" also clears
	    // writeContent, while "-c" without the trailing dash is taken as a canonical directory.
	    if (args[i].startsWith("-d"))
		writeDTD = true;
	    else if (args[i].startsWith("-c-"))
		writeContent = false;
	    else {
		canonicalDir = new File(args[i]);
		if (canonicalDir.isFile())
		    throw new IllegalArgumentException(canonicalDir.getPath() + " is not a directory");
	    }
	}
    
	String [] filenames = inputDir.list();
	File inputFile, outputFile, canonicalFile;

	for (i = 0; i < filenames.length; i++)
	{
	    inputFile = new File(inputDir.getPath(), filenames[i]);
	    if (!inputFile.exists())
		throw new IllegalArgumentException(inputFile.getPath() + " doesn't exist");
	    if (!inputFile.isFile())
		continue;
	    // The extension test ignores case, so a.XML and b.xml both qualify; subdirectories and
	    // other files are skipped.
	    if (!inputFile.getPath().toUpperCase().endsWith(".XML"))
		continue;
		
	    outputFile = new File(outputDir, inputFile.getName());
		parseFile(inputFile, outputFile);

	    if (canonicalDir != null) {
		canonicalFile = new File(canonicalDir, inputFile.getName());
		// A missing canonical counterpart stops the whole run with a usage message rather than
		// skipping that file.
		if (!canonicalFile.exists())
		    throw new IllegalArgumentException(canonicalFile.getPath() + " doesn't exist");
	    }
	    else
		canonicalFile = inputFile;
	
	    compareFiles(outputFile, canonicalFile);
	}
    }
    
    static void parseFile(File inputFile, File outputFile)
	throws Exception
    {
	FileInputStream inStream = new FileInputStream(inputFile);
        Document doc = new Document(inStream, inputFile.getName(), null, true, true);
	if (doc != null) {

	    FileOutputStream outputStream = new FileOutputStream(outputFile);
	    // Output is always written as UTF-8, while diff's output is read back below in the
	    // platform file encoding.
	    OutputStreamWriter outputWriter = new OutputStreamWriter(outputStream, "UTF8");
	    StringBuffer sb = new StringBuffer();
            
	    // With -d, the expanded DTD, or a "No DTD found." line, is written ahead of the content in
	    // the same buffer.
	    if (writeDTD) {
		DTD dtd = doc.getDTD();
		if (dtd == null)
		    sb.append("No DTD found.\n");
		else
		    dtd.append(sb, true);
	    }

            if (writeContent)
		doc.appendGeneratedMarkup(sb);
	
	    String s = sb.toString();
            
	    if (s != null)
		 outputWriter.write(s, 0, s.length());
	    outputWriter.close();
	}
    }

    static void compareFiles(File testFile, File canonicalFile)
	throws Exception
    {
	// Pass paths as separate arguments so they are not split or interpreted
	String[] exec = { "diff", testFile.getPath(), canonicalFile.getPath() };
	Runtime runtime = Runtime.getRuntime();
	Process process = runtime.exec(exec);
	InputStream inputStream = process.getInputStream();
	InputStreamReader inputReader = new InputStreamReader(inputStream, EncUtil.getFileEncoding());
	BufferedReader reader = new BufferedReader(inputReader);
	String line;

	System.out.println();
	System.out.println("---------------------------------------------------------------");
	System.out.println(testFile.getName());
	System.out.println();
	
	while ((line = reader.readLine()) != null) {
	    System.out.println(line);
	}

	// Waits for diff to exit after its output has been drained; the exit status is not checked, so
	// differences show only as printed lines.
	process.waitFor();
    }

    static void usage(String message)
    {
	if (message != null)
	    System.out.println("Error: " + message);
	System.out.println("java com.wm.xml.lang.CompareDirs <indir> <outdir> [<canonicaldir>] [options]");
	System.out.println();
	System.out.println("  <indir> Directory of documents to parse (may contain DTDs that affect parse)");
	System.out.println("  <outdir> Directory into which to write source generated from our parse trees");
	System.out.println("  <canonicaldir> Directory of files with which to compare generated files.\n" +
			   "     These files won't contain DTDs.  If <canonical-dir> is not provided,\n" +
			   "     output files will be compared with input files.");
	System.out.println("  -d  : Write the fully expanded DTD");
	System.out.println("  -c- : Don't write document content");
    }

}
