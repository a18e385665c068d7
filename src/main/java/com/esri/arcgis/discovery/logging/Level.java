/*
 * Four levels, each tied to the java.util.logging level of the same name; julLevel is
 * package-private so only this logging package can read it.
 */
package com.esri.arcgis.discovery.logging;

public enum Level {
    FINE(java.util.logging.Level.FINE),
    INFO(java.util.logging.Level.INFO),
    WARNING(java.util.logging.Level.WARNING),
    SEVERE(java.util.logging.Level.SEVERE);

    final java.util.logging.Level julLevel;

    Level(java.util.logging.Level julLevel) {
        this.julLevel = julLevel;
    }
}
