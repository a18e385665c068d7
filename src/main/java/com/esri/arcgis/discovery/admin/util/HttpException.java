/*
 * A checked exception that carries an int error code beside its message; getErrorCode reads it
 * back.
 */
package com.esri.arcgis.discovery.admin.util;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int errorCode;

    public HttpException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
