/*
 * Static, non-instantiable helper that returns the logical AND of two booleans.
 */
package com.syvotec.woreply.utils;

public final class BoolUtils {

    private BoolUtils() {
    }

    public static boolean and(boolean a, boolean b) {
        return a && b;
    }
}
