/*
 * The two states a machine can be configured in: started or stopped.
 */
package com.esri.arcgis.discovery.admin;

public enum State {
    STARTED, STOPPED
}
