/*
 * A management command naming the target resource, the event, and the service by folder, name and
 * type; all fields are fixed except requestID.
 */
package com.esri.arcgis.discovery.admin.rediscovery.util;

public class ManagementRequest {
    public enum Resource {
        SERVICES_MANAGER, SERVICE
    }

    public enum Event {
        INITIALIZE, INITIALIZE_TEST, START, STOP, STATS
    }

    public final Resource resource;
    public final Event event;
    public final String folderName;
    public final String serviceName;
    public final String serviceType;
    /**
     * Not set by the constructor, so it stays null until assigned.
     */
    public String requestID;

    public ManagementRequest(Resource resource, Event event, String folderName, String serviceName,
            String serviceType) {
        this.resource = resource;
        this.event = event;
        this.folderName = folderName;
        this.serviceName = serviceName;
        this.serviceType = serviceType;
    }
}
