/*
 * Pairs a request with the fully qualified name of the service it targets.
 */
package com.esri.arcgis.discovery.admin.rediscovery.util;

import com.esri.arcgis.discovery.Request;

public class ServiceRequest {
    public final String fqsn;
    public final Request request;

    public ServiceRequest(String fqsn, Request request) {
        this.fqsn = fqsn;
        this.request = request;
    }
}
