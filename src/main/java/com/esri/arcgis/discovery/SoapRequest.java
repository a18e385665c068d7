/*
 * Text counterpart of the binary request: holds the SOAP message, the request URL, the folder and
 * the caller's credential. It also keeps a map of environment properties that starts empty and
 * belongs to this request alone.
 */
package com.esri.arcgis.discovery;

import java.util.HashMap;
import java.util.Map;

public class SoapRequest extends Request {
    private final String soapRequest;
    private final String requestURL;
    private final String folderName;
    private final SecurityCredential securityCredential;
    private final Map<String, String> envProperties = new HashMap<String, String>();

    public SoapRequest(String soapRequest, String requestURL, String folderName, SecurityCredential securityCredential) {
        this.soapRequest = soapRequest;
        this.requestURL = requestURL;
        this.folderName = folderName;
        this.securityCredential = securityCredential;
    }

    public String getSoapRequest() {
        return this.soapRequest;
    }

    public String getRequestURL() {
        return this.requestURL;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public SecurityCredential getSecurityCredential() {
        return this.securityCredential;
    }

    /**
     * Hands out the live map rather than a copy, so entries put into it stay with this request and
     * are seen by every later reader.
     */
    public Map<String, String> getAllEnvProperties() {
        return this.envProperties;
    }
}
