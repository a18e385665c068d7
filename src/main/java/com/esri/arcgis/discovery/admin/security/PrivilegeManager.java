/*
 * Lists the categories that admin privileges are grouped under.
 */
package com.esri.arcgis.discovery.admin.security;

public class PrivilegeManager {
    public enum AdminCategoryType {
        MACHINES, CLUSTERS, SERVICES, SECURITY, SYSTEM, LOGS, DATA, UPLOADS, USAGEREPORTS
    }
}
