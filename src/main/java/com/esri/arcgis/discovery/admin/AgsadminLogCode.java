/*
 * Message templates for the admin log codes. Each is a format string whose '%s' slots take
 * arguments such as a machine name, a URL or a metric name, and codes without slots are logged
 * bare.
 */
package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.logging.LogCode;

public enum AgsadminLogCode implements LogCode {
    AGS_COMPONENT_CONNECTION_ERROR("Could not connect to the ArcGIS Server component at '%s'."),
    AGS_CONNECTION_ERROR("Could not connect to the ArcGIS Server machine '%s'."),
    AGS_HOST_RETURNED_ERROR("The ArcGIS Server at '%s' returned an error: %s"),
    CREATING_METRIC("Creating the metric '%s'."),
    FAILED_TO_RETURN_CLUSTER_CONFIGURATIONS("Failed to return the configurations."),
    FAILED_TO_RETURN_METRIC_CONFIGURATION("Failed to return the configuration of the metric '%s'."),
    FAILED_TO_UPDATE_LOG_SETTINGS("Failed to update the log settings on the machine '%s'."),
    LOGSETTING_SAVE_FAIL("Failed to save the log settings."),
    LOG_CONFIG_UDPATE_INTERRUPTED("The update of the log settings was interrupted."),
    LOG_SERVICE_INACCESSIBLE("The log service is not accessible."),
    METRIC_ALREADY_EXISTS("The metric '%s' already exists."),
    METRIC_CREATED("The metric '%s' was created."),
    METRIC_CREATION_FAILED("Failed to create the metric '%s'."),
    METRIC_DELETE_FAILED("Failed to delete the metric '%s'."),
    METRIC_DELETE_SUCCEEDED("The metric '%s' was deleted."),
    METRIC_DOES_NOT_EXIST("The metric '%s' does not exist."),
    METRIC_EDIT_FAILED("Failed to edit the metric '%s'."),
    METRIC_EDIT_SUCCEEDED("The metric '%s' was edited."),
    METRIC_GATHERING_FAILED("Failed to gather the usage report data: %s"),
    /**
     * Takes two arguments, the names of the two elements, in that order.
     */
    MISSING_XML_ELEMS("One of the required elements '%s' and '%s' is missing."),
    /**
     * Has no slots, so it is logged without arguments.
     */
    NULL_ADMSVCURL_ERROR("The admin URL of the server machine is null."),
    REMOTE_ADMIN_UNRESPONSIVE("The remote admin service did not respond."),
    SERVICE_NOT_FOUND("Service not found.");

    private final String message;

    AgsadminLogCode(String message) {
        this.message = message;
    }

    /**
     * Returns the template unformatted; the logging side fills its slots, for example one metric
     * name for METRIC_CREATED, and a URL and an error text for AGS_HOST_RETURNED_ERROR.
     */
    @Override
    public String message() {
        return this.message;
    }
}
