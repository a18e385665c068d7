/*
 * The outcome of a management request: a status, whose only value is SUCCEEDED, and free-form
 * details such as a JSON object of counters.
 */
package com.esri.arcgis.discovery.admin.rediscovery.util;

public class ManagementResponse {
    public enum ResponseStatus {
        SUCCEEDED
    }

    public final ResponseStatus status;
    public final Object details;

    public ManagementResponse(ResponseStatus status, Object details) {
        this.status = status;
        this.details = details;
    }
}
