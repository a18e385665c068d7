// Stands in for a server context of the ArcSOC host process.
package com.esri.arcgis.discovery.servicelib;

import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.util.Args;

import java.net.ConnectException;
import java.util.Map;

public class ServerContext {
    volatile boolean terminated;

    public UtilityObject createUtilityObject(String providerClassName, Map<String,String> properties) {
        return new UtilityObject(this, providerClassName, properties);
    }

    // The service the context runs answers the request.
    public Response handleRequest(Request request) throws Exception {
        if (terminated) {
            throw new ConnectException("Connection to the server context was lost.");
        }
        Args.checkForNull("request", request);
        return new Response();
    }

    public void terminate() {
        terminated = true;
    }
}
