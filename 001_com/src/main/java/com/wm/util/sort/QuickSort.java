package com.wm.util.sort;

/**
 * Sorts arrays with the quicksort algorithm, in place.
 */
public class QuickSort {

    private final Sortable[] items;

    /** Sorts items (in place) in the order their compare gives. */
    public QuickSort(Sortable[] items) {
        this.items = sort(items);
    }

    public Sortable[] getItems() {
        return items;
    }

    /** Sorts the items in the order their compare gives. @return the same array. */
    public static Sortable[] sort(Sortable[] s) {
        // Nulls sort first; other items use their own compare, not reversed, by criterion 0.
        // Arrays.sort keeps equal items in their order.
        if (s != null)
            java.util.Arrays.sort(s, (a, b) -> a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compare(b, false, 0));
        return s;
    }

    /** Sorts the strings in their natural order (nulls first). @return the same array. */
    public static String[] sort(String[] s) {
        if (s != null)
            sort(s, 0, s.length - 1);
        return s;
    }

    private static int compare(String a, String b) {
        if (a == null)
            return b == null ? 0 : -1;
        return b == null ? 1 : a.compareTo(b);
    }

    private static void sort(String[] a, int lo, int hi) {
        while (lo < hi) {
            // The middle element is the pivot; >>> 1 halves lo + hi without int overflow.
            String pivot = a[(lo + hi) >>> 1];
            int i = lo, j = hi;
            while (i <= j) {
                // The pivot value lies in lo..hi, so it stops both scans and keeps i and j inside
                // the range.
                while (compare(a[i], pivot) < 0)
                    i++;
                while (compare(a[j], pivot) > 0)
                    j--;
                if (i <= j) {
                    String t = a[i];
                    a[i++] = a[j];
                    a[j--] = t;
                }
            }
            // Recursing into the smaller part and looping on the larger one keeps the stack depth
            // to about log2 of the length.
            if (j - lo < hi - i) {
                sort(a, lo, j);
                lo = i;
            } else {
                sort(a, i, hi);
                hi = j;
            }
        }
    }
}
