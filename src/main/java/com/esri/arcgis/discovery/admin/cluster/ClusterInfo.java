/*
 * A cluster's fixed name with a protocol that can be set later; the protocol is null until
 * setProtocol is called.
 */
package com.esri.arcgis.discovery.admin.cluster;

public class ClusterInfo {
    private final String clusterName;
    private ClusterProtocol protocol;

    public ClusterInfo(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getClusterName() {
        return clusterName;
    }

    public ClusterProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(ClusterProtocol protocol) {
        this.protocol = protocol;
    }
}
