/*
 * Throws IllegalArgumentException naming the first null argument. The varargs form names it by
 * zero-based position, so checkForNull(a, null, c) reports "Argument 1 is null."
 */
package com.esri.arcgis.discovery.util;

public class Args {
    public static void checkForNull(Object... args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                throw new IllegalArgumentException("Argument " + i + " is null.");
            }
        }
    }

    public static void checkForNull(String name, Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument '" + name + "' is null.");
        }
    }
}
