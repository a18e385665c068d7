/*
 * Supplies a fixed provider class name and property map to DotNetStoreBase through its two
 * overrides, each returned exactly as given at construction. handleRequest passes a
 * UserStoreRequest to the base and casts the reply, so a reply of another Response type throws
 * ClassCastException.
 */
package com.esri.arcgis.discovery.admin.security.impl.dotnet;

import java.util.Map;

public class DotNetUserStore extends DotNetStoreBase {
    private final String providerClassName;
    private final Map<String,String> properties;

    public DotNetUserStore(String providerClassName, Map<String,String> properties) {
        this.providerClassName = providerClassName;
        this.properties = properties;
    }

    @Override
    public String getProviderClassName() {
        return providerClassName;
    }

    @Override
    public Map<String,String> getProperties() {
        return properties;
    }

    public UserStoreResponse handleRequest(UserStoreRequest request) throws Exception {
        return (UserStoreResponse) super.handleRequest(request);
    }
}
