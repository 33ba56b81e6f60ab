package com.wm.util.sort;

/**
 * Something that can be ordered against another of its kind.
 */
public interface Sortable {

    /**
     * @param reverse whether the order is reversed.
     * @param sortBy which criterion to order by, where there are several.
     * @return below 0, 0 or above 0 as this comes before, with or after other.
     */
    int compare(Sortable other, boolean reverse, int sortBy);
}
