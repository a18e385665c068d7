/*
 * Message templates for the catalog's log codes. Two of them take one '%s' argument and the rest
 * take none, and message() returns the template unformatted.
 */
package com.esri.arcgis.discovery.admin.rediscovery.util;

import com.esri.arcgis.discovery.logging.LogCode;

public enum CatalogLogCode implements LogCode {
    CATALOG_STARTUP_FAILED("The catalog could not be started."),
    /**
     * Takes one argument, placed after the colon.
     */
    ERROR_PROCESSING_CATALOG_REQUEST("Error processing the catalog request: %s"),
    INIT_ENGINE("Initializing the ArcObjects runtime for the catalog."),
    INIT_LICENSE("Initializing the licence for the catalog."),
    INPUT_MESSAGE_MUST_NOT_BE_NULL("The input message must not be null."),
    INTERNAL_SERVER_ERROR("Internal server error: %s"),
    PROCESSED_REQUEST("The catalog request was processed."),
    REQUEST_CANNOT_BE_NULL("The catalog request cannot be null."),
    REQUEST_RECEIVED("A catalog request was received."),
    SHUTTING_DOWN("The catalog is shutting down."),
    UNKNOWN_REQUEST_TYPE("Unknown catalog request type.");

    private final String message;

    CatalogLogCode(String message) {
        this.message = message;
    }

    @Override
    public String message() {
        return this.message;
    }
}
