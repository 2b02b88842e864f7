package com.lanvebex.v5jsystem.v5jsyenv;

/**
 * Orders two objects for ArrayUtils.sort: negative, zero or positive as the first is less than,
 * equal to or greater than the second.
 */
public interface IComparable {
    int compare(Object o1, Object o2);
}
