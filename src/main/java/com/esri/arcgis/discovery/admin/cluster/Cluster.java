/*
 * Names a cluster through its info and collects its machines' names in the order they are added;
 * duplicates are kept.
 */
package com.esri.arcgis.discovery.admin.cluster;

import java.util.ArrayList;
import java.util.List;

public class Cluster {
    private final ClusterInfo clusterInfo;
    private final List<String> machines = new ArrayList<>();

    public Cluster(ClusterInfo clusterInfo) {
        this.clusterInfo = clusterInfo;
    }

    public ClusterInfo getClusterInfo() {
        return clusterInfo;
    }

    public void addMachine(String machineName) {
        machines.add(machineName);
    }

    /**
     * Builds a new array on each call, so changing the result does not alter the cluster.
     */
    public String[] getMachines() {
        return machines.toArray(new String[0]);
    }
}
