/*
 * Tracks the lowest registered level for each CertificateFormatter key and keeps minLevel equal to
 * the smallest level among the entries, or Integer.MAX_VALUE when none exist.
 */
package com.solrator.toolkit.x509.certstore;

import java.util.Enumeration;
import java.util.Hashtable;

class LevelTracker
{
  CertificateFormatter owner = null;

  int minLevel = 2147483647;

  Hashtable entries = new Hashtable(11);

  LevelTracker(CertificateFormatter owner) {
    this.owner = owner;
  }

  void register(CertificateFormatter formatter, int level)
  {
    LevelEntry entry = (LevelEntry)this.entries.get(formatter.key);

    if (entry == null)
    {
      entry = new LevelEntry(formatter, level);
      this.entries.put(formatter.key, entry);
    }
    else if (entry.level > level)
    {
      entry.level = level;
    }

    if (entry.level < this.minLevel)
      this.minLevel = entry.level;
  }

  // A level of -1 removes the entry; otherwise the entry's level is only raised.
  void unregister(CertificateFormatter formatter, int level)
  {
    LevelEntry entry = (LevelEntry)this.entries.get(formatter.key);

    if (entry == null)
    {
      return;
    }

    // Recorded before the change, since only a removed or raised minimum can move minLevel: with
    // A=2 and B=5, removing A rescans and gives 5, while raising B leaves 2.
    boolean wasMinimum = this.minLevel == entry.level;

    if (level == -1)
    {
      this.entries.remove(formatter.key);
    }
    else
    {
      // For example, unregister(B, 3) with B at 5 returns with nothing changed.
      if (entry.level >= level) {
        return;
      }
      entry.level = level;
    }

    if (wasMinimum)
    {
      Enumeration elements = this.entries.elements();
      this.minLevel = 2147483647;

      while (elements.hasMoreElements())
      {
        int entryLevel = ((LevelEntry)elements.nextElement()).level;

        if (this.minLevel > entryLevel)
          this.minLevel = entryLevel;
      }
    }
  }
}
