/*
 * A Request carrying one of two role-store actions, INITIALIZE or GET_CONFIG, fixed at
 * construction and read back through getRoleStoreRequestType.
 */
package com.esri.arcgis.discovery.admin.security.impl.dotnet;

import com.esri.arcgis.discovery.Request;

public class RoleStoreRequest extends Request {
    public enum RoleStoreRequestType { INITIALIZE, GET_CONFIG }

    private final RoleStoreRequestType type;

    public RoleStoreRequest(RoleStoreRequestType type) {
        this.type = type;
    }

    public RoleStoreRequestType getRoleStoreRequestType() {
        return type;
    }
}
