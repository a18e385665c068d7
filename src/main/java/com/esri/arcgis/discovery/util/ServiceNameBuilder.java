/*
 * Joins folder, service name and type: ("Maps", "World", "MapServer") gives
 * "Maps/World.MapServer", and a null or empty folder gives "World.MapServer".
 */
package com.esri.arcgis.discovery.util;

public class ServiceNameBuilder {
    public static String buildFQServiceName(String folderName, String serviceName, String serviceType) {
        String folder = folderName == null || folderName.isEmpty() ? "" : folderName + "/";
        return folder + serviceName + "." + serviceType;
    }
}
