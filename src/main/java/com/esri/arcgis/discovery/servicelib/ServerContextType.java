/*
 * Kinds of server context; high isolation is the only one defined.
 */
package com.esri.arcgis.discovery.servicelib;

public enum ServerContextType {
    HIGH_ISOLATION
}
