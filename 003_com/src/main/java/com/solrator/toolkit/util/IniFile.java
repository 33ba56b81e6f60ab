package com.solrator.toolkit.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Use this class to read, parse, and write Windows-style initialization files.
*/

public class IniFile {

    private List sections = new LinkedList();

    /**
     * This setting is static and is reread by every constructor, so it is shared by all instances.
     * It is never read in this class; findSection always compares names ignoring case.
     */
    static boolean caseSensitive=false;

    /**
     * Create an empty IniFile.
    */


    public IniFile() {
        String property = System.getProperties().getProperty("com.solrator.toolkit.util.IniFile.CaseSensitive");
        if (property != null) {
            caseSensitive = property.equalsIgnoreCase("true");
        }
    }        

    /**
     * Create an IniFile from a file of that name.
     * @arg filename - the filename of an Initialization (.INI) file
    */
   
    public IniFile(String filename) throws FileNotFoundException {
        String property = System.getProperties().getProperty("com.solrator.toolkit.util.IniFile.CaseSensitive");
        if (property != null) {
            caseSensitive = property.equalsIgnoreCase("true");
        }
        
        InputStream in = new FileInputStream(filename);
        readStream(in);
        // The stream is closed even though readStream already closes it through its reader, so a
        // second close error is ignored.
        try { in.close(); } catch (IOException e) {}
    }

    /**
     * Create an IniFile from an InputStream.
     * @arg in - an InputStream in INI format
    */
   
    public IniFile(InputStream in) {
        String property = System.getProperties().getProperty("com.solrator.toolkit.util.IniFile.CaseSensitive");
        if (property != null) {
            caseSensitive = property.equalsIgnoreCase("true");
        }
        
        readStream(in);
    }

    /**
     * Get a string for a given section and entry.
     * @arg section - the section name whose entries holds "entry", without the surrounding [ ] characters
     * @arg entry - the entry name that holds "value"
     * @return the string for "entry" or an empty string if absent
    */
   
    public synchronized String getString(String section, String entry) {
        return getString(section, entry, "");
    }
   
    /**
     * Get a string for a given section and entry.
     * @arg section - the section name whose entries holds "entry", without the surrounding [ ] characters
     * @arg entry - the entry name that holds "value"
     * @arg def - the default value to return if not found
     * @return the string for "entry" or "default" if absent
    */
   
    public synchronized String getString(String section, String entry, String def) {
        String value = null;
        // Section names match ignoring case. If the same name appears more than once, only the
        // first matching section is searched.
        IniSection iniSection = findSection(section, false);
        if (iniSection != null) {
            value = iniSection.getValue(entry);
        }
        
        if (value == null) {
            return def;
        }

        return value;
    }

    /**
     * Get an integer for a given section and entry.
     * @arg section - the section name whose entries holds "entry", without the surrounding [ ] characters
     * @arg entry - the entry name that holds "value"
     * @return the integer for "entry" or zero if absent or not an integer
    */
   
    public synchronized int getInt(String section, String entry) {
        return getInt(section, entry, 0);
    }

    /**
     * Get an integer for a given section and entry.
     * @arg section - the section name whose entries holds "entry", without the surrounding [ ] characters
     * @arg entry - the entry name that holds "value"
     * @arg def - the default value to return if not found
     * @return the integer for "entry" or "default" if absent or not an integer
    */
   
    public synchronized int getInt(String section, String entry, int def) {
        String value = getString(section, entry, null);
        
        if (value == null) {
            return def;
        }

        int intValue = 0;

        try {
            // Values with surrounding spaces, or beyond the int range, fail to parse and give def.
            intValue = Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            return def;
        }

        return intValue;
    }


    /**
     * Get the section names.
     * @return all the section names in this IniFile
    */
   
    public synchronized Enumeration getSectionNames() {
        return new IniSectionEnumeration(sections);
    }

    
    /**
     * Get a particular section.
     * @arg section - the section name whose entries are to be returned
     * @return a Vector of Strings with all the entries for "section" and one entry per String 
    */

    public synchronized Vector getSection(String section) {
        IniSection iniSection = findSection(section, false);
        
        if (iniSection == null) {
            return new Vector();
        }

        Collection entries = iniSection.getEntries();
        Vector vector = new Vector(entries.size());

        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            IniEntry entry = (IniEntry)it.next();

            // Comment-only entries are left out. Entries that carry a trailing comment are
            // returned without that comment.
            if (!entry.isComment()) {
                vector.add(entry.getKey() + "=" + entry.getValue());
            }
        }

        return vector;
    }



    /**
     * Put a string under the entry in a specified section.
     * @arg section - the section name whose entries hold "entry", without the surrounding [ ] characters
     * @arg entry - the entry name that will hold "value" under "section".
     * @value the value to store under "entry"
    */
   
    public synchronized boolean putString(String section, String entry, String value) {
        IniSection iniSection = findSection(section, true);

        // A missing section is created and added at the end of the list.
        iniSection.setValue(entry, value);

        return true;
    }


    /**
     * Put an integer into a section.
     * @arg section - the section name whose entries hold "entry", without the surrounding [ ] characters
     * @arg entry - the entry name that will hold "value" under "section".
     * @value the value to store under "entry"
    */
   
    public synchronized boolean putInt(String section, String entry, int value) {
        return putString(section, entry, Integer.toString(value));
    }


    /**
     * Put a List of Strings into a section. Entries that already exist with the same name as an
     * entry in "entries" are updated with the new value.  If the same section exists more than once
     * in the INI file then subsequent matching sections are ignored.
     * @arg section - the section name whose entries hold "entry", without the surrounding [ ] characters
     * @arg entries - a List of Strings with each String in the form "entry=value"
     * @return true
    */
   
    public synchronized boolean putSection(String section, List entries) {
        IniSection iniSection = findSection(section, true);
        
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            String entry = (String)it.next();
            int equalsIndex = entry.indexOf('=');

            // Strings without '=' are skipped. Only the first '=' splits, so "a=b=c" sets a to
            // "b=c".
            if (equalsIndex != -1) {
                iniSection.setValue(entry.substring(0, equalsIndex), entry.substring(equalsIndex + 1, entry.length()));
            }
        }

        return true;
    }
   


    /**
     * Remove an entry from a section. 
     * @arg section - the section name
     * @arg entry - the entry name
    */
   
    public synchronized void removeEntry(String section, String entry)
    {
        IniSection iniSection = findSection(section, false);

        if (iniSection != null) {
            iniSection.removeEntry(entry);
        }
    }


    /**
     * Remove a section.
     * @arg section - the section name
    */
   
    public synchronized void removeSection(String section)
    {
        // Only the first section of that name is removed, as only that one is read and written to.
        sections.remove(findSection(section, false));
    }



    /**
     * Read an IniFile.  
     */

    protected synchronized void readIniFile(BufferedReader in) 
    {
        String line = null;
        String rawLine = null;
        String lineParsedAhead = null;
    
        String pendingEntry = null;

        boolean trimValue = true;

        // Entries that come before any [section] header go into an unnamed section. That section
        // is kept only if it ends up with entries.
        IniSection currentIniSection = new IniSection(this, null);

        while (true) { 
            try {
                // lineParsedAhead holds the previous untrimmed, non-blank line, which a
                // continuation needs in order to keep its exact spacing.
                lineParsedAhead = rawLine;
                line = in.readLine();
                if (line != null) {
                    rawLine = line;
                    line = line.trim();
                }
                
                // Blank lines are skipped. lineParsedAhead keeps the last raw line that had
                // characters other than whitespace.
                while (line != null && line.length() < 1)             
                {
                    if (rawLine.trim().length() > 0) {
                        lineParsedAhead = rawLine;
                    }
                    line = in.readLine();
                    if (line != null) {
                        rawLine = line;
                        line = line.trim();
                    }
                }

                if (line == null) {
                    break; // no more lines
                }
                
            }
            catch (IOException e) {
                // A read error ends parsing quietly. A pending entry and the current section are
                // dropped, but sections already finished are kept.
                return;
            }


            // A line starting with '[' but containing no later ']' is ignored entirely.
            if (line.charAt(0) == '[') {
                // start a new entry section

                int bracketIndex = line.lastIndexOf(']');

    // only start a new section if the ']' is found after the '['

                if (bracketIndex > 0) {
                    // An entry is held back until the next line shows whether _continue_= lines
                    // extend it, so it has to be flushed before a new section starts.
                    if (pendingEntry != null) {
                        currentIniSection.addEntry(parseLine(pendingEntry, trimValue));
                        trimValue = true;
                        pendingEntry = null;
                    }


                    if (currentIniSection.getName() != null || currentIniSection.getName() == null && currentIniSection.getEntries().size() > 0) {
                        sections.add(currentIniSection);
                    }

        // start a new section

                    currentIniSection = new IniSection(this, line.substring(1, bracketIndex));
                }
            }
            else if (line.startsWith("_continue_=")) {
    // found a continuation
                if (pendingEntry != null) {
                    // On the first continuation, the pending entry is replaced by the untrimmed
                    // earlier line so that spaces are kept. Trimming of the value is then turned
                    // off.
                    if (trimValue && lineParsedAhead != null) {
                        // transfer the "continue" line... (for legacy odd spacing)
                        pendingEntry = lineParsedAhead;
                    } 
                    trimValue = false;
                    // The continuation text is taken from the raw line, so spacing after the
                    // marker is kept. For example, "k=ab" followed by "_continue_= cd" gives the
                    // value "ab cd".
                    pendingEntry = pendingEntry.concat(rawLine.substring(rawLine.indexOf("_continue_=") + "_continue_=".length()));
                }
            }
            else {
                if (pendingEntry != null) {

                    currentIniSection.addEntry(parseLine(pendingEntry, trimValue));
                    trimValue = true;
                    pendingEntry = line;
                }
                else {
                    pendingEntry = line;
                }
            }
        }

        if (pendingEntry != null) {
            currentIniSection.addEntry(parseLine(pendingEntry, trimValue));
        }

        if (currentIniSection.getName() != null || currentIniSection.getName() == null && currentIniSection.getEntries().size() > 0) {
            sections.add(currentIniSection);
        }
    }


    private IniEntry parseLine(String pendingEntry, boolean trimValue) {
        Integer equalsIndex = null;
        Integer semicolonIndex = null;
        String key = null;
        String value = null;

        IniEntry entry = null;

        // A ';' in the first column makes the whole line a comment.
        if (pendingEntry.charAt(0) == ';') {
    // full line is a comment
            entry = new IniEntry(pendingEntry.substring(1, pendingEntry.length()));
        }
        else {
    // there may be a key=value, see if comment exists

            String comment = null;
            equalsIndex = new Integer(pendingEntry.indexOf('='));
            semicolonIndex = new Integer(-1);

            // A ';' preceded by a backslash is part of the value and does not start a comment. The
            // backslash is dropped from the value.
            while ((semicolonIndex = new Integer(pendingEntry.indexOf(';', semicolonIndex.intValue() + 1))).intValue() != -1) {
    // see if ';' is preceded by a backslash... if so then ignore it, keep looking
                if (pendingEntry.charAt(semicolonIndex.intValue() - 1) != '\\') {
                    break;
                }
                    // that ; was preceded by a '\' ... we'll keep looking
            }

            if (semicolonIndex.intValue() == -1) {
    // no semicolon found

                if (equalsIndex.intValue() == -1) {
                    // no equal sign found, so it is a comment
                    comment = pendingEntry;
                }
                else {
                    key = pendingEntry.substring(0, equalsIndex.intValue()).trim();
                    if (trimValue) {
                        value = pendingEntry.substring(equalsIndex.intValue() + 1).trim();
                    }
                    else { 
                        value = pendingEntry.substring(equalsIndex.intValue() + 1);
                    }
                }
            }
            else {
                comment = pendingEntry.substring(semicolonIndex.intValue() + 1);
                String beforeComment = pendingEntry.substring(0, semicolonIndex.intValue());

                // An '=' after the ';' lies inside the comment, so such a line is only a comment.
                if (0 <= equalsIndex.intValue() && equalsIndex.intValue() < semicolonIndex.intValue()) {
                    key = beforeComment.substring(0, equalsIndex.intValue()).trim();
                    if (trimValue) {
                        value = beforeComment.substring(equalsIndex.intValue() + 1).trim();
                    }
                    else {
                        value = beforeComment.substring(equalsIndex.intValue() + 1);    
                    }
                }
            }

            entry = new IniEntry(key, value != null ? value.replace("\\;", ";") : null, comment);
        }
        
        return entry;
    }



    /**
     * Read an IniFile from the given InputStream.
     * @arg in - the InputStream that holds INI file.
    */

    public synchronized void readStream(InputStream in) 
    {
        // Reading replaces all existing sections rather than merging into them.
        sections = new LinkedList();

        BufferedReader rdr = new BufferedReader(new InputStreamReader(in));

        readIniFile(rdr);
        
        try {
            rdr.close();
        }
        catch (IOException e) {
        }
    }        




    /**
     * Write an IniFile to a given OutputStream.  If the section entries exceed 72 characters then they
     * are continued on additional lines.
     * @arg out - the OutputStream where the INI file is written.
    */
   
    public synchronized void writeStream(OutputStream out) {
        PrintWriter o = new PrintWriter(out, true);
        
        for (Iterator it = sections.iterator(); it.hasNext(); ) {
            IniSection section = (IniSection)it.next();
            
            if (section.getName() != null) {
                o.println("[" + section.getName() + "]");
            }
            
            Collection entries = section.getEntries();
            
            for (Iterator eit = entries.iterator(); eit.hasNext(); ) {
                IniEntry entry = (IniEntry)eit.next();
                
                String key = entry.getKey();
                // A ';' in a value is written as "\;" so that the reader does not take it for a comment.
                String value = entry.getValue() != null ? entry.getValue().replace(";", "\\;") : null;

                if (entry.isComment()) {
                    // comment is just ; + comment
                    o.println(";" + entry.getComment());
                }
                else if (entry.hasComment()) {
                    o.println(key + "=" + value + " ;" + entry.getComment());
                }
                else {
                    // With no comment, a line is kept within 72 characters. For a key of 10
                    // characters, the first line holds 61 characters of the value.
                    int capacity = 71 - key.length();
                    
                    if (value.length() > capacity) {
                        // A key of 71 characters or more leaves an empty first segment, and the
                        // whole value moves onto continuation lines.
                        o.println(key + "=" + value.substring(0, Math.max(0, capacity)));
                        int valueIndex = Math.max(0, capacity);
                        
                        while (valueIndex < value.length()) {
                            // 61 fits "_continue_=", which is 11 characters, within the same
                            // 72-character limit. Readers join these continuation lines back into
                            // one value.
                            capacity = 61;
                            o.println("_continue_=" + value.substring(valueIndex, valueIndex + Math.min(capacity, value.length() - valueIndex)));
                            valueIndex += Math.min(capacity, value.length() - valueIndex);
                        }
                    }
                    else {
                        o.println(key + "=" + value);
                    }
                }
            }
            
            o.println("");
        }
    }     



    private IniSection findSection(String section, boolean addIfAbsent) {
        Iterator it = sections.iterator();
        IniSection iniSection = null;
        boolean found = false;

        while (it.hasNext()) {
            iniSection = (IniSection)it.next();

            // The unnamed section has a null name, so it is never found by name.
            if (iniSection.getName() != null && iniSection.getName().equalsIgnoreCase(section)) {
                found = true;
                break;
            }
        }
        
        if (!found && addIfAbsent) {
            iniSection = new IniSection(this, section);
            sections.add(iniSection);
        }
        else if (!found) {
            return null;
        }
        
        return iniSection;
    }
}
