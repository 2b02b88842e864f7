/*
 * Sorts an object array with an IComparable by wrapping it in a private Comparator adapter that
 * Arrays.sort calls.
 */
package com.lanvebex.v5jsystem.v5jsyenv;

import java.util.Arrays;
import java.util.Comparator;

public class ArrayUtils {
    private static final class Comparer implements Comparator {
        private final IComparable _cmp;
        
        Comparer(IComparable cmp) {
            _cmp = cmp;
        }
        
        public final int compare(Object f1, Object f2) {
            return _cmp.compare(f1, f2);
        }
    }
    
    /**
     * sort the array, rely on the comparable interface.
     */
    public static void sort(Object[] array, IComparable comparator) {
        // Sorting happens in place and keeps equal elements in their original order.
        Arrays.sort(array, new Comparer(comparator));
    }
}
