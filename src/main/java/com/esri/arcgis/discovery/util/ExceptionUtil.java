/*
 * Tells whether the throwable or any cause down its chain is an instance of the type; a null
 * throwable gives false.
 */
package com.esri.arcgis.discovery.util;

public class ExceptionUtil {
    public static boolean contains(Throwable t, Class<?> type) {
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            if (type.isInstance(cause)) {
                return true;
            }
        }
        return false;
    }
}
