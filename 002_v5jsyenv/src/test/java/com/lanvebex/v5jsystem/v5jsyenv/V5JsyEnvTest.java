package com.lanvebex.v5jsystem.v5jsyenv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class V5JsyEnvTest {

    @Test
    public void sortOrdersByTheComparableAndKeepsEqualElementsInTheirFirstOrder() {
        Object[] words = { "pear", "fig", "apple", "kiwi", "date", "plum" };
        // by length only: "kiwi", "date" and "plum" are equal and keep their order
        ArrayUtils.sort(words, new IComparable() {
            public int compare(Object o1, Object o2) {
                return ((String) o1).length() - ((String) o2).length();
            }
        });
        assertArrayEquals(new Object[] { "fig", "pear", "kiwi", "date", "plum", "apple" }, words);
    }

    @Test
    public void getOIDFillsTheWholeArrayWithANewIdOnEachCall() {
        byte[] first = new byte[20];
        byte[] second = new byte[20];
        OID.getOID(first);
        OID.getOID(second);
        // the last bytes are filled too, and the two ids differ
        assertFalse(Arrays.equals(new byte[8], Arrays.copyOfRange(first, 12, 20)));
        assertFalse(Arrays.equals(new byte[8], Arrays.copyOfRange(second, 12, 20)));
        assertFalse(Arrays.equals(first, second));
    }
}
