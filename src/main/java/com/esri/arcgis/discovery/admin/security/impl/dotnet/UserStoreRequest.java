/*
 * A Request carrying one of two user-store actions, INITIALIZE or GET_CONFIG, fixed at
 * construction and read back through getUserStoreRequestType.
 */
package com.esri.arcgis.discovery.admin.security.impl.dotnet;

import com.esri.arcgis.discovery.Request;

public class UserStoreRequest extends Request {
    public enum UserStoreRequestType { INITIALIZE, GET_CONFIG }

    private final UserStoreRequestType type;

    public UserStoreRequest(UserStoreRequestType type) {
        this.type = type;
    }

    public UserStoreRequestType getUserStoreRequestType() {
        return type;
    }
}
