// Stands in for a server context of the ArcSOC host process.
package com.esri.arcgis.discovery.servicelib;

import java.util.Map;

public class ServerContext {
    volatile boolean terminated;

    public UtilityObject createUtilityObject(String providerClassName, Map<String,String> properties) {
        return new UtilityObject(this, providerClassName, properties);
    }

    public void terminate() {
        terminated = true;
    }
}
