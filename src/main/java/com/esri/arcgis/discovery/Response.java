/*
 * Base response whose exception stays null unless set; a set exception marks the request as
 * failed.
 */
package com.esri.arcgis.discovery;

public class Response {
    private Throwable exception;

    public Throwable getException() {
        return this.exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }
}
