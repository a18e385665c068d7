/*
 * How a server directory is cleaned: not at all, or by time since last modification.
 */
package com.esri.arcgis.discovery.admin.system;

public enum ServerDirectoryCleanupMode {
    NONE, TIME_ELAPSED_SINCE_LAST_MODIFIED
}
