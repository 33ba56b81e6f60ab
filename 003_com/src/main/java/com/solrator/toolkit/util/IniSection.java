package com.solrator.toolkit.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A [section] of an ini file with its lines in file order. Keys are compared ignoring case
 * unless IniFile.caseSensitive is set.
 */
class IniSection {

  private final IniFile file;
  private final String name;
  private final List entries = new ArrayList();

  /** @param name the section name, null for the lines before the first [section] */
  IniSection(IniFile file, String name) {
    this.file = file;
    this.name = name;
  }

  String getName() {
    return name;
  }

  /** Returns the lines of this section (IniEntry objects) in file order. */
  Collection getEntries() {
    // This is the live list, so changes made through it alter the section.
    return entries;
  }

  void addEntry(IniEntry entry) {
    entries.add(entry);
  }

  /** Returns the value of the first line with the key, or null. */
  String getValue(String key) {
    // Only the first matching line is read or set. Later duplicates in the section stay as they
    // are.
    IniEntry entry = find(key);
    return entry != null ? entry.getValue() : null;
  }

  /** Sets the value of the line with the key; a new line is added at the end when none has it. */
  void setValue(String key, String value) {
    IniEntry entry = find(key);
    // A line added here carries no comment.
    if (entry != null)
      entry.setValue(value);
    else
      entries.add(new IniEntry(key, value, null));
  }

  /** Removes every line with the key. */
  void removeEntry(String key) {
    // Iterator.remove allows removal during the loop. Every duplicate goes, unlike setValue, which
    // touches only the first.
    for (Iterator it = entries.iterator(); it.hasNext();) {
      IniEntry entry = (IniEntry) it.next();
      if (!entry.isComment() && sameKey(entry.getKey(), key))
        it.remove();
    }
  }

  private IniEntry find(String key) {
    for (Iterator it = entries.iterator(); it.hasNext();) {
      IniEntry entry = (IniEntry) it.next();
      if (!entry.isComment() && sameKey(entry.getKey(), key))
        return entry;
    }
    return null;
  }

  private static boolean sameKey(String a, String b) {
    // a is never null because comment lines are skipped before the call. caseSensitive is read on
    // each comparison.
    return IniFile.caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
  }
}
