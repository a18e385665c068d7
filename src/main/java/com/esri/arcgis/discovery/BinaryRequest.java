/*
 * Carries one binary service request together with the URL it was sent to, its folder and the
 * caller's credential. It also holds a map of environment properties that starts empty.
 */
package com.esri.arcgis.discovery;

import java.util.HashMap;
import java.util.Map;

public class BinaryRequest extends Request {
    /**
     * The array is stored and returned as given, so later changes to it by any holder show
     * through.
     */
    private final byte[] binaryRequest;
    private final String requestURL;
    private final String folderName;
    private final SecurityCredential securityCredential;
    private final Map<String, String> envProperties = new HashMap<String, String>();

    public BinaryRequest(byte[] binaryRequest, String requestURL, String folderName, SecurityCredential securityCredential) {
        this.binaryRequest = binaryRequest;
        this.requestURL = requestURL;
        this.folderName = folderName;
        this.securityCredential = securityCredential;
    }

    public byte[] getBinaryRequest() {
        return this.binaryRequest;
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
     * Returns the live map rather than a copy, so properties put into it stay with this request.
     */
    public Map<String, String> getAllEnvProperties() {
        return this.envProperties;
    }
}
