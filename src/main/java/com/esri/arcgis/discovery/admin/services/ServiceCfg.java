/*
 * Read-only view of a service, implemented by Service; ServiceManager returns stored services
 * through it.
 */
package com.esri.arcgis.discovery.admin.services;

import com.esri.arcgis.discovery.admin.State;
import java.util.Map;

public interface ServiceCfg {
    String getName();

    String getType();

    String getProvider();

    String getDescription();

    String getCapabilities();

    State getConfiguredState();

    boolean isDeprecated();

    Map<String, Extension> getAllExtensions();
}
