/*
 * A message source whose params returns a fixed-text LogCode, formatted once through
 * String.format.
 */
package com.esri.arcgis.discovery.logging;

public interface LogCode {
    String message();

    default LogCode params(Object... params) {
        String text = String.format(message(), params);
        return () -> text;
    }
}
