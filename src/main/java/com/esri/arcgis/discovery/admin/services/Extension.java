/*
 * Holds one extension of a service: its parent service name and type are fixed at construction,
 * and the capabilities, an enabled flag (false until set) and named string properties can change
 * afterwards.
 */
package com.esri.arcgis.discovery.admin.services;

import java.util.LinkedHashMap;
import java.util.Map;

public class Extension {
    private final String parentServiceName;
    private final String type;
    private String capabilities;
    private boolean enabled;
    /**
     * Insertion-ordered, so setting an existing name replaces its value in place.
     * getExtensionProperties returns this live map, so changes made through it alter the
     * extension.
     */
    private final Map<String, String> properties = new LinkedHashMap<>();

    public Extension(String parentServiceName, String type) {
        this.parentServiceName = parentServiceName;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Map<String, String> getExtensionProperties() {
        return properties;
    }

    public void setExtensionProperty(String name, String value) {
        properties.put(name, value);
    }
}
