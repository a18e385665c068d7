// Stands in for a utility object of the ArcSOC host, which runs a provider class in its server context.
package com.esri.arcgis.discovery.servicelib;

import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.admin.security.impl.dotnet.RoleStoreResponse;
import com.esri.arcgis.discovery.admin.security.impl.dotnet.UserStoreRequest;
import com.esri.arcgis.discovery.admin.security.impl.dotnet.UserStoreResponse;

import java.net.ConnectException;
import java.util.Map;

public class UtilityObject {
    private static int drops;
    private final ServerContext context;
    private final String providerClassName;
    private final Map<String,String> properties;

    UtilityObject(ServerContext context, String providerClassName, Map<String,String> properties) {
        this.context = context;
        this.providerClassName = providerClassName;
        this.properties = properties;
    }

    // test hook: the host process of the next count requests goes away
    public static synchronized void dropConnections(int count) {
        drops = count;
    }

    public Response handleRequest(Request request) throws Exception {
        synchronized (UtilityObject.class) {
            if (drops > 0) {
                drops--;
                context.terminate();
            }
        }
        if (context.terminated) {
            throw new ConnectException("Connection to the server context was lost.");
        }
        if (request instanceof UserStoreRequest) {
            UserStoreResponse response = new UserStoreResponse();
            response.providerClassName = providerClassName;
            response.properties = properties;
            return response;
        }
        RoleStoreResponse response = new RoleStoreResponse();
        response.providerClassName = providerClassName;
        response.properties = properties;
        return response;
    }

    public void shutdown() {
    }
}
