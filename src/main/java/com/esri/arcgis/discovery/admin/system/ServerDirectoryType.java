/*
 * The four kinds of server directory: cache, jobs, output and system.
 */
package com.esri.arcgis.discovery.admin.system;

public enum ServerDirectoryType {
    CACHE, JOBS, OUTPUT, SYSTEM
}
