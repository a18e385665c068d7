/*
 * A Response whose three public fields start as false and null until a caller assigns them
 * directly.
 */
package com.esri.arcgis.discovery.admin.security.impl.dotnet;

import com.esri.arcgis.discovery.Response;

import java.util.Map;

public class UserStoreResponse extends Response {
    public boolean isConnected;
    public String providerClassName;
    public Map<String,String> properties;
}
