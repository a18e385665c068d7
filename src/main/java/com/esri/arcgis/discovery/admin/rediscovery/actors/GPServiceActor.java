/*
 * A service actor that adds nothing to the generic one; it only passes its names through.
 */
package com.esri.arcgis.discovery.admin.rediscovery.actors;

public class GPServiceActor extends GenericServiceActor {
    public GPServiceActor(String folderName, String serviceName, String serviceType) {
        super(folderName, serviceName, serviceType);
    }
}
