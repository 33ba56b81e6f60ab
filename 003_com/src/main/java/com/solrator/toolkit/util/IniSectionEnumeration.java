package com.solrator.toolkit.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Enumerates the names of the named sections of an ini file, in file order.
 */
class IniSectionEnumeration implements Enumeration {

  private final Iterator names;

  /** @param sections the IniSection objects; a snapshot of their names is taken */
  IniSectionEnumeration(List sections) {
    // Names are copied now, so sections added or removed later neither change nor break the
    // enumeration.
    List list = new ArrayList();
    for (Iterator it = sections.iterator(); it.hasNext();) {
      String name = ((IniSection) it.next()).getName();
      // The unnamed section, holding the lines before the first [section], is left out.
      if (name != null)
        list.add(name);
    }
    names = list.iterator();
  }

  public boolean hasMoreElements() {
    return names.hasNext();
  }

  public Object nextElement() {
    if (!names.hasNext())
      throw new NoSuchElementException();
    return names.next();
  }
}
