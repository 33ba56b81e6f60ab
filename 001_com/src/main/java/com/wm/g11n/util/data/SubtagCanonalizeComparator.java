package com.wm.g11n.util.data;

import java.util.Comparator;

/**
 * Puts subtags into canonical order: by their order value, extensions among themselves by
 * singleton, ignoring case. Subtags of equal order (variants) keep their places, as the sort is
 * stable.
 */
public class SubtagCanonalizeComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		Subtag s1 = (Subtag) o1;
		Subtag s2 = (Subtag) o2;
		// Only two extensions are compared further. Any other pair of equal order compares 0,
		// which a stable sort keeps in input order.
		int c = s1.getOrder().compareTo(s2.getOrder());
		if (c == 0 && s1 instanceof SubtagExtension && s2 instanceof SubtagExtension)
			c = s1.getValue().compareToIgnoreCase(s2.getValue());
		return c;
	}
}
