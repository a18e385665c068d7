/*
 * Wraps the raw bytes a binary request produced; failures go in the inherited exception field.
 */
package com.esri.arcgis.discovery;

public class BinaryResponse extends Response {
    private final byte[] binaryResponse;

    public BinaryResponse(byte[] binaryResponse) {
        this.binaryResponse = binaryResponse;
    }

    public byte[] getBinaryResponse() {
        return this.binaryResponse;
    }
}
