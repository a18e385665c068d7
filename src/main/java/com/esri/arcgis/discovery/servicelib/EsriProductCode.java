/*
 * Product codes as enum constants with an int value; SERVER carries 30, returned by toInt.
 */
package com.esri.arcgis.discovery.servicelib;

public enum EsriProductCode {
    SERVER(30);

    private final int code;

    EsriProductCode(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }
}
