/*
 * Describes how a cluster's machines communicate: a fixed protocol type, plus a UDP multicast
 * address and port and a TCP cluster port that can each be set.
 */
package com.esri.arcgis.discovery.admin.cluster;

public class ClusterProtocol {
    private final ClusterProtocolType type;
    private String udpMcastAddress;
    /**
     * Both ports read 0 and the address reads null until their setters run; the setters accept any
     * value, whatever the type.
     */
    private int udpMcastPort;
    private int tcpClusterPort;

    public ClusterProtocol(ClusterProtocolType type) {
        this.type = type;
    }

    public ClusterProtocolType getType() {
        return type;
    }

    public String getUDPMcastAddress() {
        return udpMcastAddress;
    }

    public void setUDPMcastAddress(String udpMcastAddress) {
        this.udpMcastAddress = udpMcastAddress;
    }

    public int getUDPMcastPort() {
        return udpMcastPort;
    }

    public void setUDPMcastPort(int udpMcastPort) {
        this.udpMcastPort = udpMcastPort;
    }

    public int getTCPClusterPort() {
        return tcpClusterPort;
    }

    public void setTCPClusterPort(int tcpClusterPort) {
        this.tcpClusterPort = tcpClusterPort;
    }
}
