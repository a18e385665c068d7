// Stands in for the ArcSOC host's context factory: the context is created in this process.
package com.esri.arcgis.discovery.servicelib;

public class ServerContextFactory {
    public static ServerContext createContext(ServerContextType type, int count, EsriProductCode product, String contextId, Object options) {
        return new ServerContext();
    }
}
