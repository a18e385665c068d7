/*
 * Holds the SOAP reply text; a failure is recorded through the inherited exception field.
 */
package com.esri.arcgis.discovery;

public class SoapResponse extends Response {
    private final String soapResponse;

    public SoapResponse(String soapResponse) {
        this.soapResponse = soapResponse;
    }

    public String getSoapResponse() {
        return this.soapResponse;
    }
}
