/*
 * A site machine's fixed name with its admin URL and configured state, both null until set.
 */
package com.esri.arcgis.discovery.admin.machine;

import com.esri.arcgis.discovery.admin.State;

public class ServerMachine {
    private final String machineName;
    private String adminURL;
    private State configuredState;

    public ServerMachine(String machineName) {
        this.machineName = machineName;
    }

    public String getMachineName() {
        return machineName;
    }

    public String getAdminURL() {
        return adminURL;
    }

    public void setAdminURL(String adminURL) {
        this.adminURL = adminURL;
    }

    public State getConfiguredState() {
        return configuredState;
    }

    /**
     * ServerMachineManager treats STOPPED as suspended and leaves such machines out of change
     * notification.
     */
    public void setConfiguredState(State configuredState) {
        this.configuredState = configuredState;
    }
}
