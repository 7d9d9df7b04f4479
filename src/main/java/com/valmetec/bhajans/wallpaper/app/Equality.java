/*
 * Null-tolerant equality: two nulls are equal, a null and a non-null are not, and otherwise
 * o1.equals(o2) decides.
 */
package com.valmetec.bhajans.wallpaper.app;

/**
 * Value equality helper class.
 *
 */
public final class Equality {

    public static boolean areEqual(Object o1, Object o2) {
        if (o1 == null) {
            return o2 == null;
        } else {
            return o1.equals(o2);
        }
    }

    public static boolean areEqual(long o1, long o2) {
        return o1 == o2;
    }
}
