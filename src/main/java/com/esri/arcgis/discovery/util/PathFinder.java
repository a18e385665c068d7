/*
 * Builds paths for folders under the ArcGIS home, taken from the arcgis.home system property or
 * else <user.home>/arcgisserver. The home is re-read on every call, so with arcgis.home=/opt/ags
 * getEtcDir returns /opt/ags/etc on Unix. Nothing here touches the filesystem.
 */
package com.esri.arcgis.discovery.util;

import java.io.File;

public class PathFinder {
    private static String getHome() {
        return System.getProperty("arcgis.home", new File(System.getProperty("user.home"), "arcgisserver").getPath());
    }

    private static String underHome(String name) {
        return new File(getHome(), name).getPath();
    }

    public static String getDefaultLogHomeDir() {
        return underHome("logs");
    }

    public static String getEtcDir(boolean create) {
        return underHome("etc");
    }

    public static String getDefaultStatsDir() {
        return underHome("statistics");
    }

    public static String getArcGISLibDir(boolean create) {
        return underHome("lib");
    }

    public static String getWebServerHomeDir(boolean create) {
        return underHome("framework");
    }

    public static String getConfigStoreDir() {
        return underHome("config-store");
    }
}
